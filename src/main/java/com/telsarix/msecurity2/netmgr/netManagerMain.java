package com.telsarix.msecurity2.netmgr;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Samples mobile and Wi-Fi byte counters, keeps the last sample in preferences as
 * "time:netSend:netRecv:wifiSend:wifiRecv", and writes the per-interval increments into the daily
 * and monthly DB rows.
 */
public class netManagerMain {
	private netManagerParser 	mParser = null;
	private DbWorker			mDb = null;
	
	private Context mCtx = null;
	private PreferenceMgr mSetMgr = null;
	
	public netManagerMain(Context ctx)
	{
		this.mCtx = ctx;
		this.mSetMgr = new PreferenceMgr(this.mCtx);
		this.mParser = new netManagerParser(mCtx);
		this.mDb = new DbWorker();
	}
	
	/**
	 * With isShutDown true, only a snapshot is saved to "nmShutDownData" so counters lost over a
	 * reboot can be recovered on the next normal run; with false, the delta since the last sample
	 * is computed and stored.
	 */
	public void updateData(boolean isShutDown)
	{
		/**
		 * nmNormalData : 현재시간 : 모바일송신 : 모바일수신 : 와이파이송신 : 와이파이수신
		 * nmShutDowndData : 현재시간 : 모바일송신 : 모바일수신 : 와이파이송신 : 와이파이수신
		 */
		if(true == isShutDown) // shut down 일 경우
		{
			if(V3MCommon.NET_MONITORING_ON == this.mSetMgr.getIntValue("nmmonitoring", 0)) // shut down 에서 모니터링 중이면
			{
				if(true == this.mParser.doAnalysis()) // 정보를 가져온다.
				{
					String tempdata = this.mParser.getPrefFormString();
					// The stored string is the time followed by the parser's text, so
					// getPrefFormString must start with ':' and hold four ':'-separated numbers or
					// getPrefData2Long will throw.
					this.mSetMgr.setStringValue("nmShutDownData", ""+new Date().getTime()+tempdata);
				}
			}
			else // shut down 되기전에 모니터링 중이지 않으면
			{
				// An empty snapshot tells the next normal run that no shutdown value can be used
				// for correction.
				this.mSetMgr.setStringValue("nmShutDownData", "");
			}
		}
		else // shut down 이 아닌경우
		{
			// 이전값에 대한 처리를 한다
			String prevalue = this.mSetMgr.getStringValue("nmNormalData", null);
			
			// First run: store a baseline and open today's row with zero usage instead of counting
			// the whole counter as today's traffic.
			if(null == prevalue) // 이전값이 null 이면 이전값을 새로 한다.
			{
				if(true == this.mParser.doAnalysis()) 
				{
					String tempdata = this.mParser.getPrefFormString();
					this.mSetMgr.setStringValue("nmNormalData", ""+new Date().getTime()+tempdata);
					
					Calendar crtCal = Calendar.getInstance();
					this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_TODAY, new String[] { calcDate2String(crtCal, 0) , "0", "0", "0", "0" } ); // DB Update
					this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_THISMONTH, null); // history 시간 업데이트
				}
			}
			else // 정상적인 경우 계산해서 DB 에 업데이트 할것이 있으면 업데이트 한다.
			{
				// 이전값들을 가져온다.
				long[] prevaluetemp = getPrefData2Long(prevalue);
				long prevaluetime = prevaluetemp[0];					long prevaluenetsend = prevaluetemp[1];
				long prevaluenetrecv = prevaluetemp[2];					long prevaluewifisend = prevaluetemp[3];
				long prevaluewifirecv = prevaluetemp[4];
				
				// 현재 데이터를 가져와서 Long 형을 만든다.
				long[] currentdata = getCurrentData2Long();
				// a failed read is no sample: the last one stays the baseline
				if(null == currentdata) return;
				long crtime = currentdata[0];							long crnetsend = currentdata[1];
				long crnetrecv = currentdata[2];						long crwifisend = currentdata[3];
				long crwifirecv = currentdata[4];
				
				// 이전값과 새로 가져온 값이 다른 날짜인지 확인한다.
				boolean isanotherday = isAnotherDay(prevaluetime, crtime);

				// 리프래쉬정보가 설정되었다면
				if(V3MCommon.NETMONITOR_ONOFF_HISTORY_YES == this.mSetMgr.getIntValue("nmonoffhistory", 0))
				{
					this.mSetMgr.setStringValue("nmNormalData", ""+crtime+":"+crnetsend+":"+crnetrecv+":"+crwifisend+":"+crwifirecv);
					this.mSetMgr.setIntValue("nmonoffhistory", V3MCommon.NETMONITOR_ONOFF_HISTORY_NO);
					
					if(true == isanotherday) // 새로 가져온 값의 날이 다르다면 새로운 DB 에 넣기
					{
						Calendar crtCal = Calendar.getInstance();
						this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_TODAY, new String[] { calcDate2String(crtCal, 0) , "0", "0", "0", "0" } ); // DB Update
					}
				}
				else // 논 리프래쉬정보 이고
				{
					long netallPref = prevaluenetsend + prevaluenetrecv; // 이전 모바일 토탈
					long netallCurr = crnetsend + crnetrecv; // 현재 모바일 토탈
					
					long wifiallPref = prevaluewifisend + prevaluewifirecv; // 이전 와이파이 토탈
					long wifiallCurr = crwifisend + crwifirecv; // 현재 와이파이 토탈

					long dbnetsend = 0; long dbnetrecv = 0; // DB 저장용
					long dbwifisend = 0; long dbwifirecv = 0; // DB 저장용
					
					// The new baseline is built in pieces so it matches the format
					// getPrefData2Long parses: ":ns:nr" now, ":ws:wr" added later.
					String newBaseline = ":"+crnetsend+":"+crnetrecv;
					// the shutdown snapshot: both the mobile and the Wi-Fi corrections read it
					String shutdowndata = this.mSetMgr.getStringValue("nmShutDownData", null);
					
					if(0 < netallCurr - netallPref) // 1. 현재 모바일값이 더 큰경우 Diff 해서 업데이트(정상 갱신)
					{
						dbnetsend = crnetsend - prevaluenetsend;
						dbnetrecv = crnetrecv - prevaluenetrecv;
					}
					else if(0 > netallCurr - netallPref) // 2. 현재 모바일값이 작은 경우(shutdown 등에 인해 갱신이 안되어 있었다면.)
					{
						if(null != shutdowndata && !shutdowndata.equals("")) // shut down 에서 모니터링중이였다면
						{
							// 이전데이터와 위 사이에서
							// shutdown 에서 없데이트 된 값을 가져와서 보정계산해서 업데이트 해야함.
							long[] shutdowndatal = getPrefData2Long(shutdowndata);
							long shutdnnetsend = shutdowndatal[1];
							long shutdnnetrecv = shutdowndatal[2];

							if(shutdnnetsend < prevaluenetsend) // shutdown 값이 이전값보다 작으면 현재값만 사용한다.
							{
								dbnetsend = crnetsend;
							}
							else // 이전값이(shutdown)이 같거나 클 경우는 그 차이만큼 보정해준다.
							{
								// Example: baseline send 100, shutdown snapshot 150, current 30
								// after reboot gives 150 - 100 + 30 = 80.
								dbnetsend = shutdnnetsend - prevaluenetsend + crnetsend;
							}
							
							if(shutdnnetrecv < prevaluenetrecv)
							{
								dbnetrecv = crnetrecv;
							}
							else
							{
								dbnetrecv = shutdnnetrecv - prevaluenetrecv + crnetrecv;
							}
							
							// 계산이 끝나면 다시 shutdown 시 값은 초기화한다.
							this.mSetMgr.setStringValue("nmShutDownData", "");
						}
						else // shut down 모니터링 중이지 않았다면 그냥 현재값을 업데이트 한다.
						{
							dbnetsend = crnetsend;
							dbnetrecv = crnetrecv;
						}
					}
					else // 3. 현재 모바일값과 이전값이 같다면 증가분은 0 으로 둔다.
					{
					}
					newBaseline = newBaseline + ":"+crwifisend+":"+crwifirecv;
					
					if(0 < wifiallCurr - wifiallPref)
					{
						dbwifisend = crwifisend - prevaluewifisend;
						dbwifirecv = crwifirecv - prevaluewifirecv;
					}
					else if(0 > wifiallCurr - wifiallPref)
					{
						dbwifisend = crwifisend;
						dbwifirecv = crwifirecv;
						// the traffic between the last sample and the shutdown snapshot is added, as for mobile
						if(null != shutdowndata && !shutdowndata.equals(""))
						{
							long[] shutdowndatal = getPrefData2Long(shutdowndata);
							if(shutdowndatal[3] >= prevaluewifisend) dbwifisend += shutdowndatal[3] - prevaluewifisend;
							if(shutdowndatal[4] >= prevaluewifirecv) dbwifirecv += shutdowndatal[4] - prevaluewifirecv;
							this.mSetMgr.setStringValue("nmShutDownData", "");
						}
					}
					
					this.mSetMgr.setStringValue("nmNormalData", ""+crtime+newBaseline);
					
					// isAnotherDay has already run its day, month or year rollover DB work by this
					// point, so this only picks between updating the existing row and inserting a
					// new one.
					if(false == isanotherday) // 새로 가져온 값의 날이 이전값의 날과 같다면 이전 DB 를 업데이트해준다.
					{
						Calendar crtCal = Calendar.getInstance();
						
						crtCal.setTimeInMillis(crtime);

						this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_TODAY, new String[] { ""+dbwifirecv, ""+dbwifisend, ""+dbnetrecv, ""+dbnetsend, calcDate2String(crtCal, 0)});
						this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_THISMONTH, new String[] { ""+dbwifirecv, ""+dbwifisend, ""+dbnetrecv, ""+dbnetsend});
						
						// checkOverUsage sets a flag after it first returns true, so the dialog
						// shows at most once until a month rollover clears the flag.
						if(true == checkOverUsage())
						{
							notiOverUsageDialog();
						}
					}
					else // 새로 업데이트된 날과 이전값의 날이 다르다면 새로운 DB 에 업데이트 해야한다.
					{
						Calendar crtCal = Calendar.getInstance();
						
						crtCal.setTimeInMillis(crtime);
						
						this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_TODAY, new String[] { calcDate2String(crtCal, 0) , ""+dbwifirecv, ""+dbwifisend, ""+dbnetrecv, ""+dbnetsend} );
						this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_THISMONTH, new String[] { ""+dbwifirecv, ""+dbwifisend, ""+dbnetrecv, ""+dbnetsend});
						
						if(true == checkOverUsage())
						{
							notiOverUsageDialog();
						}
					}
				}
			}
		}
	}
	
	private void notiOverUsageDialog()
	{
		// The threshold is stored as a string; non-numeric text makes parseInt throw.
		int userSetData = Integer.parseInt(this.mSetMgr.getStringValue("nm3gnotidata", "0"));
		
		Intent i = new Intent(this.mCtx, netManagerNotiDialog.class);
		i.putExtra("nmnotidialogtype", V3MCommon.AHN_NM_3G_NOTIFICATION_3G);
		i.putExtra("usersetdata", userSetData);
		
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once; a new one is made each call.
		PendingIntent pi = PendingIntent.getActivity(this.mCtx, 0, i, PendingIntent.FLAG_ONE_SHOT);

		try {
			pi.send();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkOverUsage()
	{
		boolean result = false;
		
		// 3g/wifi 사용량 초과 설정은 사용한다면
		int isOn = this.mSetMgr.getIntValue("nm3gnoti", 0);
		if(V3MCommon.AHN_NM_3G_NOTIFICATION_ON == isOn)
		{
			// 사용량 초과가 아직 안되었다고 설정되어있다면
			int isNotied = this.mSetMgr.getIntValue("nm3gnotidisp", 0) ;
			if(V3MCommon.AHN_NM_3G_NOTI_DISPLAYED_NO == isNotied)
			{
				// 현재 사용량 값을 알아낸다.
				long userSetData = Long.parseLong(this.mSetMgr.getStringValue("nm3gnotidata", "0")) * 1024 * 1024;
				boolean dbresult = this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_SELECT_DATA_THISMONTH, null);
				if(true == dbresult)
				{
					String[][] dbTableResult = this.mDb.getResultTable();
					if(null != dbTableResult)
					{
						// Only the first result row is read, adding columns 2 and 3; an empty
						// table throws here.
						long usageData = Long.parseLong(dbTableResult[0][2]) + Long.parseLong(dbTableResult[0][3]);
						if(userSetData < usageData)
						{
							result = true;
							
							this.mSetMgr.setIntValue("nm3gnotidisp", V3MCommon.AHN_NM_3G_NOTI_DISPLAYED_YES); // 한달에 한번만 팝업이 뜨도록
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true when the two times fall on different calendar days. It also does the rollover
	 * DB work as a side effect: same month, the month directly before, or anything older.
	 */
	private boolean isAnotherDay(long prev, long curr)
	{
		boolean result = false;
		
		Calendar prevCal = Calendar.getInstance();
		prevCal.setTimeInMillis(prev);
		Calendar crtCal = Calendar.getInstance();
		crtCal.setTimeInMillis(curr);
		
		if(prevCal.get(Calendar.DAY_OF_MONTH) != crtCal.get(Calendar.DAY_OF_MONTH)
				|| prevCal.get(Calendar.MONTH) != crtCal.get(Calendar.MONTH)
				|| prevCal.get(Calendar.YEAR) != crtCal.get(Calendar.YEAR))
		{
			// 새로운 데이터로 갱신을 해야한다, 새로운 날이거나 달이거나 년도가 다르다
			
			Calendar prevMonthCal = Calendar.getInstance();
			prevMonthCal.setTimeInMillis(curr);
			// Subtracting a month through Calendar wraps January to December, so a December
			// baseline read in January counts as the previous month.
			prevMonthCal.add(Calendar.MONTH, -1);
			int crtMonth = crtCal.get(Calendar.MONTH);
			int prevMonth = prevMonthCal.get(Calendar.MONTH);
			int prefMonth = prevCal.get(Calendar.MONTH);
			
			if(crtMonth == prefMonth) // 갱신하려는 월이 예전값의 월과 같다면 history 만 갱신해준다.
			{
				updateDb(3, crtCal);
			}
			else if(prevMonth == prefMonth) // 새로 갱신하려는 월(이전달)의 값이 예전의 월(이전달)과 같다면 history 정리하고
			{
				updateDb(2, crtCal);
				
				// A new month re-arms the over-usage popup.
				this.mSetMgr.setIntValue("nm3gnotidisp", V3MCommon.AHN_NM_3G_NOTI_DISPLAYED_NO);
			}
			else // 그게 아니라면 모든 데이터를 초기화한다, 다른년도에서의 값으로 판단 - 12월의 데이터로 예를 들어서 년이 하나 지난경우를 대비해서
			{
				updateDb(1, null);
				
				// a new month re-arms the over-usage popup here too
				this.mSetMgr.setIntValue("nm3gnotidisp", V3MCommon.AHN_NM_3G_NOTI_DISPLAYED_NO);
			}
			
			result = true;
		}
		
		return result;
	}
	
	private int updateDb(int type, Calendar cal)
	{
		int result = 0;
		
		if(1 == type) // inital type(다른년도일수가 이전날짜와 비교했을때)
		{
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_DELETE_DATA_LASTMONTH, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_DELETE_DATA_THISMONTH, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_DELETE_DATA_WEEK, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_THISMONTH, null);
		}
		else if(2 == type) // 바로 이전 달에서 넘어온 경우
		{
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_DELETE_DATA_LASTMONTH, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_LASTMONTH, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_DELETE_DATA_THISMONTH, null);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_INSERT_DATA_THISMONTH, null);
			
			// Builds the current day and the six days before it as yyyyMMdd keys.
			String[] week = new String[7];
			week[0] = calcDate2String(cal, 0);	week[1] = calcDate2String(cal, -1);
			week[2] = calcDate2String(cal, -2);	week[3] = calcDate2String(cal, -3);
			week[4] = calcDate2String(cal, -4);	week[5] = calcDate2String(cal, -5);
			week[6] = calcDate2String(cal, -6);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_WEEK, week);
		}
		else if(3 == type) //  달이 같은경우 ... 즉 날짜만 변경된 경우
		{
			String[] week = new String[7];
			week[0] = calcDate2String(cal, 0);	week[1] = calcDate2String(cal, -1);
			week[2] = calcDate2String(cal, -2);	week[3] = calcDate2String(cal, -3);
			week[4] = calcDate2String(cal, -4);	week[5] = calcDate2String(cal, -5);
			week[6] = calcDate2String(cal, -6);
			this.mDb.DbProcess(this.mCtx, V3MCommon.SQLID_NM_UPDATE_DATA_WEEK, week);
		}
		
		return result;
	}
	
	private String calcDate2String(Calendar date, int calc)
	{
		Date calcdate = new Date();
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");

		// Day steps are fixed 24-hour offsets, so across a DST change the date can land on a
		// neighbouring day near midnight. The int product stays in range for small calc values: -6
		// gives -518400000.
		calcdate.setTime(date.getTimeInMillis()+(86400000*calc));
		
		return simple.format(calcdate);
	}
	
	/**
	 * Expects exactly five ':'-separated longs in the order time, netSend, netRecv, wifiSend,
	 * wifiRecv. Anything else throws.
	 */
	private long[] getPrefData2Long(String data)
	{
		long prevaluetime = Long.parseLong(data.substring(0, data.indexOf(":")));
		data = data.substring(data.indexOf(":")+1);
		long prevaluenetsend = Long.parseLong(data.substring(0, data.indexOf(":")));
		data = data.substring(data.indexOf(":")+1);
		long prevaluenetrecv = Long.parseLong(data.substring(0, data.indexOf(":")));
		data = data.substring(data.indexOf(":")+1);
		long prevaluewifisend = Long.parseLong(data.substring(0, data.indexOf(":")));
		long prevaluewifirecv = Long.parseLong(data.substring(data.indexOf(":")+1));
		
		return new long[] { prevaluetime, prevaluenetsend, prevaluenetrecv, prevaluewifisend, prevaluewifirecv };
	}
	
	/**
	 * If parsing fails, null comes back and updateData skips the sample.
	 */
	private long[] getCurrentData2Long()
	{
		long crtime = new Date().getTime();
		long crnetsend = 0; long crnetrecv = 0; long crwifisend = 0; long crwifirecv = 0;
		
		if(true == this.mParser.doAnalysis()) 
		{
			crnetsend = Long.parseLong(this.mParser.getMobileSend());
			crnetrecv = Long.parseLong(this.mParser.getMobileRecv());
			crwifisend = Long.parseLong(this.mParser.getWifiSend());
			crwifirecv = Long.parseLong(this.mParser.getWifiRecv());
		}
		else
		{
			return null;
		}
		
		return new long[] { crtime, crnetsend, crnetrecv, crwifisend, crwifirecv };
	}
}
