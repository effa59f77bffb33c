/*
 * Gathers helper routines around one Context: copying assets into app-private storage with size
 * and CRC reporting, reading device and package facts, parsing and formatting times, classifying
 * characters by Unicode block, opening device-admin and uninstall screens, and locating secondary
 * external storage roots. Many instance methods report failure through a return value such as -1,
 * null, false or 0 instead of throwing. Detection results make a round trip through a private text
 * file: saveArrayToFile writes one semicolon-separated line per item, and getArrayFromFile reads
 * those lines back and then deletes the file. Secondary storage roots are computed once and cached
 * per instance. The static character checks and LoadingDialog need no instance.
 */
package com.telsarix.msecurity2.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Etc.StrTok;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileforalj.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class V3MMainUtils
{
	/**
	 * Every instance method reaches assets, system services, resources and package data through
	 * this context, so it must be set before any call.
	 */
	private Context mCtx = null;
	/**
	 * Result codes of deleteMalwareFile; DELETE_FAIL is also what it returns when an exception
	 * interrupts the check.
	 */
	public static final int DELETE_FAIL=-1;
	public static final int DELETE_SUCCESS=0;
	public static final int DELETE_NO_EXIST=1;
	
	public V3MMainUtils(Context ctx)
	{
		mCtx = ctx;
	}
	
	/**
	 * Returns 0 when the asset was copied into a private file with the given name, replacing any
	 * earlier content, and -1 on any IOException.
	 */
	public int copyAssetFile2internal(String readFileName,String writeFileName)
	{
		InputStream afd = null;	
		BufferedInputStream buffIS = null;
		DataInputStream dataIS = null;
		FileOutputStream fOut = null;
		
		int bRet = -1;
		try 
		{
			afd = mCtx.getAssets().open(readFileName);
			buffIS = new BufferedInputStream(afd);
			dataIS = new DataInputStream(buffIS);

			int asize = dataIS.available();
			// available() is taken as the whole asset size, and a single read fills the buffer;
			// the asset must be small enough for that. A failure closes the streams in the catch.
			dataIS.mark(asize);		
			byte[] engData = new byte[asize];		
			dataIS.read(engData, 0, asize);
			fOut = mCtx.openFileOutput(writeFileName, Context.MODE_PRIVATE);
			fOut.write(engData);
			
			dataIS.close();
			buffIS.close();		
			afd.close();
			fOut.close();	
			bRet =0;
		} 
		catch (IOException e) 
		{
			try { if (null != afd) afd.close(); if (null != fOut) fOut.close(); } catch (IOException ce) { }
			bRet = -1;
		}

		return bRet;
	}
	
	/**
	 * Does the same copy and also hands back the byte count in aFileSize[0] and the CRC of those
	 * bytes in aFileCRC[0]; both arrays need at least one slot. When a failure comes after the
	 * size is read, aFileSize[0] may already be set even though -1 is returned.
	 */
	public int copyAssetFile2internalAndFileInfo(String readFileName,String writeFileName,long[] aFileSize, long[] aFileCRC)
	{
		InputStream afd = null;	
		BufferedInputStream buffIS = null;
		DataInputStream dataIS = null;
		FileOutputStream fOut = null;
		
		int bRet = -1;
		try 
		{
			afd = mCtx.getAssets().open(readFileName);
			buffIS = new BufferedInputStream(afd);
			dataIS = new DataInputStream(buffIS);

			int asize = dataIS.available();
			aFileSize[0] = asize;
			dataIS.mark(asize);		
			byte[] engData = new byte[asize];		
			dataIS.read(engData, 0, asize);
			fOut = mCtx.openFileOutput(writeFileName, Context.MODE_PRIVATE);
			fOut.write(engData);				
			// The CRC is computed over the same buffer that was written, so it matches the private
			// copy.
			V3MEnDeManager  crcmanager = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_CRC, null);
			long[] crcLong = new long[1];
			crcLong[0] = crcmanager.getAhnCRCFromByte2Long(engData);		
			aFileCRC[0] =	crcLong[0]	;
			dataIS.close();
			buffIS.close();		
			afd.close();
			fOut.close();	
			bRet =0;			
		} 
		catch (IOException e) 
		{
			try { if (null != afd) afd.close(); if (null != fOut) fOut.close(); } catch (IOException ce) { }
			bRet = -1;
		}
		return bRet;
	}
	
	/**
	 * Returns null when the asset can't be opened; otherwise the caller owns the stream and must
	 * close it.
	 */
	public InputStream getAssetFileInputStream(String aReadFileName)
	{
		InputStream afd = null;

		try 
		{
			afd = mCtx.getAssets().open(aReadFileName);
		} 
		catch (IOException e) 
		{
		}
		return afd;
	}
	
	/**
	 * Like the copy methods, this takes available() as the asset size. It returns 0 on success and
	 * -1 on failure, and leaves aFileSize untouched on failure.
	 */
	public int getAssetFileSize(String aReadFileName, long[] aFileSize)
	{
		InputStream afd = null;	
		BufferedInputStream buffIS = null;
		DataInputStream dataIS = null;
		
		int bRet = -1;
		try 
		{
			afd = mCtx.getAssets().open(aReadFileName);
			buffIS = new BufferedInputStream(afd);
			dataIS = new DataInputStream(buffIS);
			aFileSize[0] = dataIS.available();			
			dataIS.close();
			buffIS.close();		
			afd.close();
			bRet =0;			
		} 
		catch (IOException e) 
		{
			bRet = -1;
		}
		return bRet;
	}
	
	public String getDeviceIdImei()
	{
		String IMEI="";
		TelephonyManager telMgr =(TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telMgr.getDeviceId();
		return IMEI;
	}
	
	public String getWifiMacAddress()
	{
		WifiManager wifiManage = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManage.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	public String getPhoneNumber()
	{
		String PhoneNumber="";
		TelephonyManager telMgr =(TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneNumber = telMgr.getLine1Number();
		
		return PhoneNumber;
	}
	
	public String getOperator()
	{
		String networkOperator="";
		TelephonyManager telMgr =(TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		
		networkOperator = telMgr.getNetworkOperator();
		return networkOperator;
	}
 
	public String getReleaseOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public long getAhnCRC32FromByte(byte[] data)
	{
		V3MEnDeManager  crcmanager = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_CRC, null);
		long[] crcLong = new long[1];
		crcLong[0] = crcmanager.getAhnCRCFromByte2Long(data);
		return crcLong[0];
	}
	
	public String getModelNameWithFix(boolean fixName) 
	{
		// With fixName true, each space becomes a hyphen, so "Model X 2" becomes "Model-X-2".
		return true == fixName ? Build.MODEL.replaceAll(" ", "-") : Build.MODEL;
	}
	
	/**
	 * Formats the current moment with the pattern held in the COMMON_INFO_DATE string resource, so
	 * the output follows the app's localized resources.
	 */
	public String getDateAndTime2String()
	{
		long temp = System.currentTimeMillis();
		String dateFormat =	mCtx.getResources().getString(R.string.COMMON_INFO_DATE);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new java.util.Date(temp));
	}
	
	/**
	 * Stores the current epoch milliseconds as decimal text under the "lastescan" preference key.
	 * There is no failure path, so the result is always true.
	 */
	public boolean updateLastScanTime()
	{
		long time = System.currentTimeMillis();
		PreferenceMgr setMgr = new PreferenceMgr(mCtx);
		setMgr.setStringValue("lastescan", String.valueOf(time));			
		return true;
	}
	
	/**
	 * Same resource-driven pattern as getDateAndTime2String(), applied to a given epoch time.
	 */
	public String getDateAndTimeLocaleString(long aTime)
	{
		long temp = aTime;
		String dateFormat =	mCtx.getResources().getString(R.string.COMMON_INFO_DATE);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new java.util.Date(temp));
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm" text in the default time zone and returns epoch milliseconds, or 0
	 * when it can't be parsed, so 0 can't be told apart from a real epoch-zero time.
	 */
	public long getTime2Long(String stringTime)
	{
		long timeToLong = 0;
		try 
		{
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			java.util.Date date = null;      
			date = (java.util.Date)formatter.parse(stringTime);
			timeToLong = date.getTime();
			return timeToLong;	
		} 
		catch (ParseException e) 
		{
			return timeToLong;
		} 
		catch (java.text.ParseException e) 
		{
			return timeToLong;
		}	
	}
	
	/**
	 * Same as above with a caller-supplied SimpleDateFormat pattern; an invalid pattern makes the
	 * SimpleDateFormat constructor throw, which isn't caught here.
	 */
	public long getTime2Long(String stringTime,String aFormat)
	{
		long timeToLong=0;
		try 
		{
			DateFormat formatter = new SimpleDateFormat(aFormat);
			java.util.Date date = null;      
			date = (java.util.Date)formatter.parse(stringTime);
			timeToLong = date.getTime();
			return timeToLong;
		} 
		catch (ParseException e) 
		{
			return timeToLong;
		} 
		catch (java.text.ParseException e) 
		{
			return timeToLong;
		}		
	}
	
	/**
	 * Seconds-precision variant; text without the ":ss" part fails to parse and yields 0.
	 */
	public long getTime3Long(String stringTime)
	{
		long timeToLong=0;
		try 
		{
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date date = null;      
			date = (java.util.Date)formatter.parse(stringTime);
			timeToLong = date.getTime();
			return timeToLong;		
		} 
		catch (ParseException e) 
		{
			return timeToLong;
		} 
		catch (java.text.ParseException e) 
		{
			return timeToLong;
		}		
	}	
	
	/**
	 * The time of the "yyyy-MM-dd HH:mm" text; the current time when it can't be parsed.
	 */
	public Calendar getTimeCalendarTime(String stringTime)
	{
		// The calendar starts at "now", so on parse failure the current time comes back, and on
		// success the milliseconds field still holds the current milliseconds.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		
		try 
		{
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			java.util.Date date = null;      
			date = (java.util.Date)formatter.parse(stringTime);
			Calendar sCalendar = cal;
			// Date.getYear() counts from 1900, hence the offset; month is zero-based in both APIs,
			// so it copies across unchanged.
			sCalendar.set(Calendar.YEAR, date.getYear() + 1900);
			sCalendar.set(Calendar.MONTH, date.getMonth());
			sCalendar.set(Calendar.DATE, date.getDate());		
			sCalendar.set(Calendar.HOUR_OF_DAY, date.getHours());
			sCalendar.set(Calendar.MINUTE, date.getMinutes());
			sCalendar.set(Calendar.SECOND, date.getSeconds());
		} 
		catch (ParseException e) 
		{
			
		} 
		catch (java.text.ParseException e) 
		{
			
		}
		return cal;
	}
	
	/**
	 * Builds today's date in the default zone at aHour:aMinutes with seconds zeroed; milliseconds
	 * keep the current value. For example, aHour 3 and aMinutes 30 give today at 03:30:00 plus the
	 * current milliseconds.
	 */
	public long getTimeChange(String aTime, int aHour, int aMinutes)
	{
		long ret=0;
		try 
		{
			java.util.Calendar cal = java.util.Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH); 
			int day = cal.get(Calendar.DAY_OF_MONTH);		
			// 업데이트 시간을 설정한다.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);		
			cal.set(Calendar.HOUR_OF_DAY, aHour);
			cal.set(Calendar.MINUTE, aMinutes);
			cal.set(Calendar.SECOND, 0);
			ret = cal.getTimeInMillis();
		} 
		catch (Exception e) 
		{
			ret = 0;			
		}
		return ret;
	}
	
	public String getDateAndTime2String(long aTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = sdf.format(new java.util.Date(aTime));
		return time;
	}
	
	/**
	 * Reads little-endian integers: bytes {0x34, 0x12} at the 16-bit length give 0x1234 = 4660.
	 * Any other length returns 0.
	 */
	public int byteArray2Int(byte[] b, int offset,int length)
	{
		int val = 0;
		if(V3MCommon.INT16_SIZE == length)
		{
			val = ((b[offset+1] & 0xff) << 8) 
				+ (b[offset] & 0xff);
		}
		else if(V3MCommon.INT32_SIZE == length)
		{
			// The top byte is left unmasked, which is harmless because the shift by 24 discards
			// its sign-extended bits; bytes {0x01, 0x00, 0x00, 0x80} give 0x80000001 =
			// -2147483647.
			val= ((b[offset+3]) << 24)
				+ ((b[offset+2] & 0XFF) << 16)
				+ ((b[offset+1] & 0xff) << 8) 
				+ (b[offset] & 0xff);
		}				
		return val;
	}
	
	/**
	 * Returns 0 only when the file exists and the timestamp change succeeds, and -1 otherwise.
	 */
	public int changeinternalFileTime(String aFilePath, long aFileTime )
	{
		File file = null;
		int ret = -1;
		file = new File(aFilePath);
		if(file.exists())
		{
			if(true == file.setLastModified(aFileTime))
				ret = 0;
		}
		else
			ret = -1;		
		return ret;
	}
	
	/**
	 * Returns the versionCode of an installed package, or -1 when the package isn't found.
	 */
	public int getManifestVersionCode(String pkgName)
	{

		int ret = -1;
		try 
		{
			PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			ret = pInfo.versionCode;		
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		return ret;
	}
	
	/**
	 * Returns null when the package isn't found.
	 */
	public String getManifestVersionName(String pkgName)
	{
		String version = null;
		try 
		{
			PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			version = pInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) 
		{
		}
		
		return version;
	}
	
	/**
	 * Returns 0 when a running service's class name equals aService, and -1 otherwise. Only the
	 * class name is compared, not the package, and at most 10000 running services are examined.
	 */
	public int getCheckServiceState(String aService)
	{
		int result=-1;
		ActivityManager manager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(10000);
        for(int i=0; i<rs.size (); i++)
        {
        	ActivityManager.RunningServiceInfo rsi = rs.get(i);
        	if( rsi.service.getClassName().equals(aService) )
            {
            	result=0;
            	break;
            }
        }					
		return result;
	}
	
	public boolean installAppList(String processName)
	{
		boolean ret=false;
		PackageManager packMgr = mCtx.getPackageManager();
		try
		{	
			// A missing package reports false.
			PackageInfo info = packMgr.getPackageInfo(processName, PackageManager.GET_CONFIGURATIONS);
			if(info != null)
				ret =true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			ret =false;			
		}	
		
		return ret;
	}
	
	/**
	 * Delegates the installed check to ApplicationInfoManager, unlike installAppList, which
	 * queries PackageManager directly.
	 */
	public boolean install3rdAppList(String processName)
	{
		return ApplicationInfoManager.isInstalledApplication(mCtx, processName);
	}
	
	/**
	 * Returns the installed package's APK path (sourceDir), or null when it isn't installed.
	 */
	public String getPackageNameFilePath(String processName)
	{
		String ret=null;
		PackageManager packMgr = mCtx.getPackageManager();
		try
		{	
			PackageInfo info = packMgr.getPackageInfo(processName, PackageManager.GET_CONFIGURATIONS);
			if(info != null)
				ret =info.applicationInfo.sourceDir; 
		}
		catch(PackageManager.NameNotFoundException e)
		{	
		}		
		return ret;
	}
	
	/**
	 * Opens the system uninstall screen for the package through an ACTION_DELETE intent with a
	 * "package:" URI; removal happens only if the user confirms.
	 */
	public void uninstallApp(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_DELETE);
	    Uri data = Uri.fromParts("package", packageName, null);

	    intent.setData(data);
	    mCtx.startActivity(intent);
	}
	
	/**
	 * Returns DELETE_SUCCESS, DELETE_FAIL or DELETE_NO_EXIST; an exception thrown during the check
	 * leaves the initial -1, which equals DELETE_FAIL.
	 */
	public int deleteMalwareFile(String fullPath)
	{
		int ret =-1;
		try
		{
			File file = new File(fullPath);
			if(file.exists())
			{
				if(true == file.delete())
					ret = DELETE_SUCCESS;
				else
					ret = DELETE_FAIL;
			}
			else
				ret = DELETE_NO_EXIST;
		}
		catch(Exception e)
		{
			
		}
		return ret;
	}
	
	public void showToastMessage(String aMessage)
	{
		Toast toast = Toast.makeText(mCtx, aMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * The activity's decor view serves as the anchor for both showing and hiding the keyboard;
	 * hiding uses its window token.
	 */
	public void showSoftInput(boolean bShow,Activity activity)
	{
		InputMethodManager mgr = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View view = activity.getWindow().getDecorView(); 
		if(view != null) 
		{
			if(bShow) 
				mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			else
				mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Reads the private file written by saveArrayToFile and returns one item per well-formed line.
	 * When the file is missing, the result is empty and nothing is deleted.
	 */
	public ArrayList<AVDetectedItem> getArrayFromFile(Context aContext, String fileName)
	{
		ArrayList<AVDetectedItem> returnArray = new ArrayList<AVDetectedItem>();
		
		BufferedReader bufferedReader = null;
		String filePath = new File(aContext.getFilesDir(), fileName).getAbsolutePath();
		try 
		{
			bufferedReader = new BufferedReader(new FileReader(filePath));
			
			String line = null;
			
			AVDetectedItem data;
			while((line = bufferedReader.readLine()) != null)
			{
				data = new AVDetectedItem();
				int i=0;
				try
				{
					// Lines are trimmed before splitting on ';', so surrounding whitespace doesn't
					// end up in the first or last field.
					StrTok mStrTok = new StrTok(line.trim(), ";");
					while(i < 8)
					{
						String mToken;
						if (i ==7 )
							mToken = mStrTok.rest();
						else
							mToken = mStrTok.next();
						// A missing token leaves i below 8, so a short line is dropped by the
						// check after the loop.
						if(mToken == null)
							break;
						
						switch(i)
						{
							case 0: data.mMalState = Integer.parseInt(mToken); break;
							case 1: data.mMalType = Integer.parseInt(mToken); break;
							case 2: data.mFileType = Integer.parseInt(mToken); break;
							case 3: data.mMalwareID = Integer.parseInt(mToken); break;
							case 4: data.mScanMode = Integer.parseInt(mToken); break;
							case 5: data.mMalwareName = mToken; break;
							// An empty sixth token becomes null, undoing getStringFromClass, which
							// writes nothing between the semicolons for a null package name.
							case 6: if (mToken.length()>0) data.mPackageName = mToken; else data.mPackageName = null; break;
							case 7: data.mFilePath = mToken; break;
						} 
						i++;
					}
				}
				catch(Exception e)
				{
					// A non-numeric value in any of the first five fields skips only this line;
					// reading goes on with the next one.
					continue;
				}
				if (i==8)
					returnArray.add(data);
			}	
		} 
		catch (FileNotFoundException e) 
		{
			return returnArray;
		} 
		catch (IOException e) 
		{
			return returnArray;
		}
		finally
		{
			if (bufferedReader != null)
			{
				try 
				{
					bufferedReader.close();
				
					// The file is consumed by reading: once it has been opened, it is deleted even
					// when an IOException stops the read partway through.
					new File(filePath).delete();
		        } 
				catch (IOException e) { }
			}
			
		}
		
		return returnArray;
	}
	
	//arrayList에 저장되어 있은 값들을 String으로 변환해서 파일로 저장한다.
	public Boolean saveArrayToFile(Context aContext, ArrayList<AVDetectedItem> List, String fileName)
	{
		BufferedWriter bufferedWriter = null;
		
		Boolean returnValue = true;
		
		String filePath = new File(aContext.getFilesDir(), fileName).getAbsolutePath();
		try 
		{
			bufferedWriter = new BufferedWriter(new FileWriter(filePath));
			
			for(AVDetectedItem a : List)
			{
				String line = getStringFromClass(a);
				// Null items produce no line, so they are simply absent when the file is read
				// back.
				if (line != null)
				{
					bufferedWriter.write(line);
					bufferedWriter.newLine();
				}
			}
		} 
		catch (ConcurrentModificationException e) 
		{
			returnValue = false;
		} 
		catch (FileNotFoundException e) 
		{
			returnValue = false;
		} 
		catch (IOException e) 
		{
			returnValue = false;
		}
		finally
		{
			if (bufferedWriter != null)
			{
				try 
				{
					// Flushing in finally keeps the lines already buffered even when a later write
					// failed; a failing close also turns the result to false.
					bufferedWriter.flush();
					bufferedWriter.close();
		        } 
				catch (IOException e) { returnValue = false; }
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Joins the eight fields in the order getArrayFromFile expects. For example, state 1, type 2,
	 * fileType 3, ID 4, mode 5, name "X", null package and path "/a" give "1;2;3;4;5;X;;/a". The
	 * path comes last, so any ';' inside it stays within that final field.
	 */
	private String getStringFromClass(AVDetectedItem d)
	{
		if (d==null)
			return null;
		
		String retString = d.mMalState + ";"
								+ d.mMalType + ";"
								+ d.mFileType + ";"
								+ d.mMalwareID + ";"
								+ d.mScanMode + ";"
								+ d.mMalwareName + ";";
		if (d.mPackageName != null)
			retString += d.mPackageName;
		retString += ";" + d.mFilePath;		
		
		return retString;
	}
	
	/**
	 * Cancels any alarm whose PendingIntent matches an explicit intent for cls with request code
	 * 0. Intent equality ignores extras, so this cancels alarms scheduled that way whatever extras
	 * they carried.
	 */
	public void removeAlarmReceiver(Class<?> cls)
	{
		Intent intent = new Intent(mCtx, cls);
        PendingIntent sender = PendingIntent.getBroadcast(mCtx, 0, intent, 0);
        AlarmManager am = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
	}
	
	/**
	 * the given char is a member of the halfwidth
	 * and fullwidth forms Unicode block or not.
	 * @param c A char.
	 * @return True if the given char is a halfwidth
	 *         character.
	 */
	private static boolean isHalfWidthChar(char c) 
	{
		boolean bRes = false;
	
		final char[] arSpecialFullWidthChars = 
		{
			'\uFF00',
			'\uFF01',// ！
			'\uFF02',// ＂
			'\uFF03',// ＃
			'\uFF04',// ＄
			'\uFF05',// ％
			'\uFF06',// ＆
			'\uFF07',// ＇
			'\uFF08',// （ 
			'\uFF09',// ）
			'\uFF0A',// ＊
			'\uFF0B',// ＋
			'\uFF0C',// ，
			'\uFF0D',// －
			'\uFF0E',// ．
			'\uFF0F',// ／
			'\uFF1A',// ：
			'\uFF1B',// ；
			'\uFF1C',// ＜
			'\uFF1D',// ＝
			'\uFF1E',// ＞
			'\uFF1F',// ？
			'\uFF20',// ＠
			'\uFF3B',// ［
			'\uFF3C',// ＼
			'\uFF3D',// ］
			'\uFF3E',// ＾
			'\uFF3F',// ＿
			'\uFF40',// ｀
			'\uFF5B',// ｛
			'\uFF5C',// ｜
			'\uFF5D',// ｝
			'\uFF5E',// ～
			'\uFF5F',// leftwhite parenthesis
			'\uFF60',// rightwhite parenthesis
			'\uFF61',// halfwidth ideographic full
			'\uFF62',// halfwidth left corner bracket 
			'\uFF63',// halfwidth right corner bracket
			'\uFF64',// halfwidth ideographic comma
			'\uFF65',// halfwidth katakana middle dot 
			'\uFF9E',// halfwidth voiced sound mark 
			'\uFF9F',// halfwidth semi-voiced sound 
			'\uFFE0',// fullwidth cent
			'\uFFE1',// fullwidth pound
			'\uFFE2',// fullwidth not 
			'\uFFE3',// fullwidth macron 
			'\uFFE4',// fullwidth broken bar 
			'\uFFE5',// fullwidth yen
			'\uFFE6',// fullwidth won sign 
			'\uFFE7',
			'\uFFE8',// halfwidth forms light vertical 
			'\uFFE9',// halfwidth leftwards arrow 
			'\uFFEA',// halfwidth upwards arrow
			'\uFFEB',// halfwidth rightwards arrow
			'\uFFEC',// halfwidth downwards arrow
			'\uFFED',// halfwidth black square
			'\uFFEE',// halfwidth white circle
			'\uFFEF',
		};
		
		// Block membership comes first; the loop below can only turn a true result back to false.
		if (Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS == Character.UnicodeBlock.of(c))
			bRes = true;
		
		for(char p : arSpecialFullWidthChars)
		{
			if(c == p)
			{
				bRes = false;
				break;
			}
		}		
		return bRes;
	}
	
	/**
	 * the given char is a member of the Hirakana
	 * Unicode block or not.
	 * @param c A char.
	 * @return True if the given char is a Hirakana
	 *         character.
	 */
	private static boolean isHirakana(char c) 
	{
		boolean bRes = false;
		
		// Hirakana block include rarely used full-width characters
		// allow Hirakana except those rarely used characters
		final char[] hirakanaEception = 
		{"゛".charAt(0),// ゛
		"゜".charAt(0),// ゜
		"ゝ".charAt(0),// ゝ
		"ゞ".charAt(0),// ゞ
		};
		
		if (Character.UnicodeBlock.HIRAGANA == Character.UnicodeBlock.of(c))
			bRes = true;
		
		for(char p : hirakanaEception)
		{
			if(c == p)
			{
				bRes = false;
				break;
			}
		}
		
		return bRes;
	}
	
	/**
	 * the given char is a member of the Katakana
	 * Unicode block or not.
	 * @param c A char.
	 * @return True if the given char is a Katakana
	 *         character.
	 */
	private static boolean isKatakana(char c) 
	{
		boolean bRes = false;
		
		// Katakana block include rarely used full-width characters
		// allow Katakana except those rarely used characters
		final char[] katakanaEception = 
		{"・".charAt(0),// ・ 
		"ヽ".charAt(0),// ヽ 
		"ヾ".charAt(0),// ヾ 
		"ー".charAt(0),// ー
		};
		
		if (Character.UnicodeBlock.KATAKANA == Character.UnicodeBlock.of(c))
			bRes = true;
		
		for(char p : katakanaEception)
		{
			if(c == p)
			{
				bRes = false;
				break;
			}
		}
		
		return bRes;
	}

	/**
	 * the given char is a member of the CJK
	 * Unicode block or not.
	 * @param c A char.
	 * @return True if the given char is a CJK
	 *         character.
	 */
	private static boolean isCjk(char c) 
	{
		boolean bRes = false;
		
		final char[] cjkEception = 
		{"仝".charAt(0),// 仝
		};
		
		if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS == Character.UnicodeBlock.of(c))
			bRes = true;
		
		for(char p : cjkEception)
		{
			if(c == p)
			{
				bRes = false;
				break;
			}
		}
		
		return bRes;
	}
	
	/**
	 * Accepts space, ASCII letters and digits, and characters from halfwidth/fullwidth forms,
	 * Hangul, Hiragana, Katakana and CJK ideograph blocks, each within its helper's exclusions.
	 * Everything else, ASCII punctuation included, is rejected.
	 */
	public static boolean isCharNormal(char c)
	{
		boolean bRes = false;		

		if(c == ' ')
			bRes = true;
		else if(c >= 'A' && c <= 'Z')
			bRes = true;
		else if(c >= 'a' && c <= 'z')
			bRes = true;
		else if(c >= '0' && c <= '9')
			bRes = true;
		else if(isHalfWidthChar(c))
			bRes = true;
		else if (Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO == Character.UnicodeBlock.of(c))
			bRes = true;
		else if (Character.UnicodeBlock.HANGUL_JAMO == Character.UnicodeBlock.of(c))
			bRes = true;
		else if (Character.UnicodeBlock.HANGUL_SYLLABLES == Character.UnicodeBlock.of(c))
			bRes = true;
		else if(isHirakana(c))
			bRes = true;
		else if(isKatakana(c))
			bRes = true;
		else if (Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS == Character.UnicodeBlock.of(c))
			bRes = true;
		else if(isCjk(c))
			bRes = true;
		else if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A == Character.UnicodeBlock.of(c))
			bRes = true;
		else if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B == Character.UnicodeBlock.of(c))
			bRes = true;
		else if (Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS == Character.UnicodeBlock.of(c))
			bRes = true;
		else if (Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT == Character.UnicodeBlock.of(c))
			bRes = true;
		else if('々' == c)
			bRes = true;		
		else if('ー' == c)
			bRes = true;
		
		return bRes;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public boolean isRegisterDevicePolicyManager(String pkgname)
	{
		boolean bRet = false;
		DevicePolicyManager dpmMgr = (DevicePolicyManager) mCtx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> lists = dpmMgr.getActiveAdmins();
		if(lists == null || lists.size() == 0 || pkgname == null)
			return false;
		
		for(ComponentName item : lists)
		{
			if(true == item.getPackageName().equals(pkgname))
			{
				return true;
			}
		}
		return bRet;
	}
	
	/**
	 * Returns true only for an installed package whose flags include FLAG_SYSTEM, and false when
	 * the package isn't found.
	 */
	public boolean isSystemApp(String processName)
	{
			boolean ret =false;
		    
		    PackageInfo packageInfo;
		    try 
		    {
		        packageInfo = mCtx.getPackageManager().getPackageInfo(processName, PackageManager.GET_CONFIGURATIONS);
		    } 
		    catch (PackageManager.NameNotFoundException e) 
		    {
		       	return false;
		    }
		    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) 
		    {
		        ret = true;
		    }
		    else
		    {
		    	ret = false;
		    }
		        return ret;
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public ComponentName getComponentName(String aPackageName)
	{
		DevicePolicyManager dpmMgr = (DevicePolicyManager) mCtx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> lists = dpmMgr.getActiveAdmins();
		if(lists == null || lists.size() == 0)
			return null;
		
		if(aPackageName != null)
		{
			for(ComponentName item : lists)
			{
				if(true == item.getPackageName().equals(aPackageName))
					return item;
			}			
		}
		return null;
	}	
	
	/**
	 * Opens the first of three Settings activities that can be resolved on this device, falling
	 * back to the general security settings. Only the DeviceAdminAdd screen receives the
	 * component, so only that path can prompt for this particular admin.
	 */
	public void startDeviceAdminSettingActivity(ComponentName name)
	{
		Intent intent = new Intent();
		if(true == hasClass("com.android.settings", "com.android.settings.DeviceAdminAdd"))
		{
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
			intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, name);			
		}
		else if(true == hasClass("com.android.settings", "com.android.settings.DeviceAdminSettings"))
		{
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
		}
		else if(true == hasClass("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity"))
		{
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity"));
		}
		else
			intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);		
		mCtx.startActivity(intent);		
	}
	
	/**
	 * Checks that an explicit activity resolves, so the caller can start it without triggering
	 * ActivityNotFoundException.
	 */
	public boolean hasClass(String pkgname, String classname)
	{
		Intent intent = new Intent();
		intent.setClassName(pkgname, classname);          
		PackageManager pm = mCtx.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size()>0)
			return true;
		else
			return false;
	}		

	/**
	 * Caches the secondary storage roots after the first successful computation. Null results,
	 * from older platforms or a null directory array, are not cached, so they are computed again
	 * on the next call.
	 */
	private String[] mSecExtStorageList = null;
	@SuppressLint("NewApi")
	public String[] getSecondaryExternalStoragePathList()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return null;
		
		if(mSecExtStorageList == null)
		{		
			File[] dirs = mCtx.getExternalFilesDirs(null);			
			if(dirs == null)
				return null;
			
				HashSet<String> set = new HashSet<String>();
				// Index 0 of getExternalFilesDirs is the primary storage, so the loop starts at 1.
				// The set drops duplicate roots, and its order is not kept in the array.
				for (int i = 1; i < dirs.length; i++) 
				{
					String storagePath = getSecondaryExternalStoragePath(dirs[i]);
					if (storagePath != null)
						set.add(storagePath);
				}	
				mSecExtStorageList = set.toArray(new String[set.size()]);
		}
		return mSecExtStorageList;
	}
	
	/**
	 * Plain prefix test against each cached root; it returns false before KitKat or when no roots
	 * are known.
	 */
	public boolean isInSecondaryExternalStorage(String path) {
		String[] list = getSecondaryExternalStoragePathList();
		if (list == null) {
			return false;
		}

		for (String dir : list) {
			if (path.startsWith(dir)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Strips this app's "/Android/data/<package>" suffix, so
	 * ".../storage/ABCD-1234/Android/data/<package>/files" gives "/storage/ABCD-1234". A null
	 * entry, or a path where the suffix is absent or starts at index 0, gives null.
	 */
	private String getSecondaryExternalStoragePath(File path) {
		String retval = null;
		if (path != null) {
			String p = String.format(Locale.US, "/Android/data/%s", mCtx.getPackageName());
			String absolutePath = path.getAbsolutePath();
			int idx = absolutePath.lastIndexOf(p);
			if (idx > 0) {
				retval = absolutePath.substring(0, idx);
			}
		}
		return retval;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableHardwareAccelerated(Window w) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
	        		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	    }
	  }
	
	/**
	 * Shows an indeterminate progress dialog that can't be cancelled, with an empty title. The
	 * private constructor makes start() the only way to create one, and stop() must be called to
	 * dismiss it.
	 */
	public static final class LoadingDialog {
    ProgressDialog mProgDlg = null;

    private LoadingDialog(Context cxt, String msg) {
      mProgDlg = ProgressDialog.show(cxt, "", msg, true, false);
    }

    /**
     * Dismisses the dialog at most once; later calls do nothing, and exceptions from dismiss are
     * ignored so the dialog is still treated as gone.
     */
    public void stop() {
      if (mProgDlg != null) {
        try {
          mProgDlg.dismiss();
        } catch (Exception e) {
          // ignore
        }

        mProgDlg = null;
      }
    }

    /**
     * Remains true from start() until the first stop().
     */
    public boolean isLocked() {
      return mProgDlg != null;
    }

    public static LoadingDialog start(Context cxt, String msg) {
      return new LoadingDialog(cxt, msg);
    }
  }
}
