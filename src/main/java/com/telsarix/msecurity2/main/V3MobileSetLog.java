/*
 * Writes antivirus scan-log and event-log rows through one shared DbWorker and keeps each log
 * table near the limit V3MCommon.AV_LOGS_LITMIT_COUNT. Each write method runs a count query and
 * reads the count from the first cell of the worker's result table. It then removes or updates old
 * rows when the new rows would not fit, and inserts last. The write methods are synchronized on
 * the single instance, so one caller's count, trim and insert steps never interleave with
 * another's, and the worker's result table is not overwritten while it is being read.
 */
package com.telsarix.msecurity2.main;

import android.content.Context;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.msecurity2.dbmgr.DbWorker;

import java.util.ArrayList;

public class V3MobileSetLog 
{
	/**
	 * volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile V3MobileSetLog instance = null;
	private DbWorker mDBWorker = null;	
	private Context mContext = null;			
		
	private V3MobileSetLog(Context aCtx) 
	{				
		mContext = aCtx;	
		mDBWorker = new DbWorker();
	}
	
	/**
	 * Only the Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static V3MobileSetLog getInstance(Context aCtx)
	{
		if (instance == null)
		{
			synchronized (V3MobileSetLog.class)
			{
				// Checked again under the lock so two threads that both passed the first check
				// create only one instance.
				if (instance == null)
				{
					instance = new V3MobileSetLog(aCtx);
				}
			}
		}			
		return instance;		
	}
	
	/**
	 * Batch insert that makes room before writing. Example with a limit of 200: 190 stored rows
	 * and 30 results give to_write 30 and remain_space 10, so the 20 oldest rows are deleted and
	 * then 30 are inserted.
	 */
	public synchronized void setScanLogs(ArrayList<AVDetectedItem> aMalResults)
	{			
		int logCount = 0;					
		ArrayList <String[]> aScanLogList = null; 
		
		aScanLogList = new ArrayList<String[]>();
				
		boolean ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_SELECT_SCANLOG_COUNT, null);		
		if (true == ret)
		{				
			String[][] result = mDBWorker.getResultTable();
			if (result != null)
			{
				// If the count query fails or returns no table, logCount stays 0 and no trimming
				// is done.
				logCount = Integer.valueOf(result[0][0]);				
			}				
		}
		
		
		int to_write = 0;
		int remain_space = 0;
		int to_remove = 0;

		// at most 200 scan logs are kept
		if(aMalResults.size() > V3MCommon.AV_LOGS_LITMIT_COUNT)
		{
			to_write = V3MCommon.AV_LOGS_LITMIT_COUNT;
		}
		else
		{
			to_write = aMalResults.size();
		}
		
		// Goes negative if the table already holds more than the limit, which makes to_remove
		// larger and also clears the excess.
		remain_space = V3MCommon.AV_LOGS_LITMIT_COUNT - logCount;
	
		if(to_write > remain_space)
		{
			to_remove = to_write - remain_space;
			String[] numof_remove = new String[1];
			numof_remove[0] = Integer.toString(to_remove);
			// The delete count is passed as a string argument; if the delete fails, nothing is
			// inserted.
			ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_DELETE_SCANLOG_OLDS, numof_remove);
			if (ret == false)
			{
				return;
			}			
		}
		
		AVDetectedItem parserResult;
		String [] malInfo;
		
		// Only the first to_write results are logged, and any beyond the limit are dropped.
		for (int i=0; i<to_write; i++)
		{
			parserResult = aMalResults.get(i);
			
			malInfo = new String[5];
			
			malInfo[0] = String.valueOf(parserResult.mMalType);	//type
			malInfo[1] = parserResult.mMalwareName;				//mal name
			malInfo[2] = parserResult.mFilePath;				//mal file path
			malInfo[3] = String.valueOf(0);						//timestamp
			
			// Column 4 becomes 0 only for a running-file item that has a package name, otherwise
			// 2.
			if((parserResult.mFileType == AVCommonValue.AV_SCAN_RUN_FILE)&&(parserResult.mPackageName != null))
			{
				malInfo[4] = String.valueOf(0);
			}
			else
			{
				malInfo[4] = String.valueOf(2);
			}
				
			aScanLogList.add(malInfo);					
		}
		
		// The bulk insert's result is not checked.
		mDBWorker.DbProcessBulk(mContext, V3MCommon.SQLID_AV_INSERT_SCANLOG, aScanLogList);
	}
	
	/**
	 * Single-row variant. When the count reaches the limit, it runs one argument-less delete
	 * before inserting, so the number of rows removed per call is decided by that query.
	 */
	public synchronized void setScanLog(int aMalType, String aMalName, String aFilePath, String aPackageName, int aFileType)
	{			
		int logCount = 0;					
		String [] malInfo;							
		
		malInfo = new String[5];
		
		malInfo[0] = String.valueOf(aMalType);
		malInfo[1] = aMalName;						   			
		malInfo[2] = aFilePath;
		malInfo[3] = String.valueOf(0);
				
		boolean ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_SELECT_SCANLOG_COUNT, null);
		if (true == ret)
		{				
			String[][] result = mDBWorker.getResultTable();
			if (result != null)
			{
				logCount = Integer.valueOf(result[0][0]);				
			}				
		}
		
		if (logCount >= V3MCommon.AV_LOGS_LITMIT_COUNT )
		{
			ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_DELETE_SCANLOG_OLD, null);
			if (ret == false)
			{
				return;
			}			
		}
		
		if((aFileType == AVCommonValue.AV_SCAN_RUN_FILE)&&(aPackageName != null))
		{
			malInfo[4] = String.valueOf(0);
		}
		else
		{
			malInfo[4] = String.valueOf(2);
		}
				
		ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_INSERT_SCANLOG, malInfo);
		if(ret == false)
		{
			return;
		}
	}
	
	/**
	 * Unlike the other overload, columns 3 and 4 take the caller's level and status rather than
	 * fixed values.
	 */
	public synchronized void setScanLog(int aMalType, String aMalName, String aFilePath, int aMalLevel, int aMalStaus, 
								  		int aScanType, String aRequestCode)
	{
		int logCount = 0;					
		String [] malInfo;							
		
		malInfo = new String[5];
		
		malInfo[0] = String.valueOf(aMalType);	//type
		malInfo[1] = aMalName;					//mal name 			   			
		malInfo[2] = aFilePath;					//file path
		malInfo[3] = String.valueOf(aMalLevel);	//mal level
		malInfo[4] = String.valueOf(aMalStaus);							
				
		boolean ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_SELECT_SCANLOG_COUNT, null);
		if (true == ret)
		{				
			String[][] result = mDBWorker.getResultTable();
			if (result != null)
			{
				logCount = Integer.valueOf(result[0][0]);				
			}				
		}
		
		if (logCount >= V3MCommon.AV_LOGS_LITMIT_COUNT )
		{
			ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_DELETE_SCANLOG_OLD, null);
			if (ret == false)
			{
				return;
			}			
		}
				
		ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_INSERT_SCANLOG, malInfo);
		if(ret == false)
		{
			return;
		}
		
	}
	
	/**
	 * Passes the remove count together with a fixed 2 as the two parameters of the event-log
	 * update query.
	 */
	public synchronized void updateEventLog(int aRemoveCount)
	{						
		String[] dbInfo = new String[2];
		
		dbInfo[0] = String.valueOf(aRemoveCount);
		dbInfo[1] = String.valueOf(2);
		
		boolean ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_UPDATE_EVENT_LOG, dbInfo);
		if (ret == false)
		{
			return;
		}			
	}

	/**
	 * Records a heuristic detection as one scan-log row with fixed type 9 and level 3, followed by
	 * one event-log row, and trims each table separately before its insert.
	 */
	public synchronized void setHeuScanLogs(String aAppName, String aFilePath)
	{			
		int logCount = 0;					
		String [] eventLogInfo = null;
		String [] scanLogInfo;
				
		eventLogInfo = new String[6];
		scanLogInfo = new String[5];

		scanLogInfo[0] = String.valueOf(9);			//type
		scanLogInfo[1] = aAppName;					//mal name
		scanLogInfo[2] = aFilePath;					//mal file path
		scanLogInfo[3] = String.valueOf(3);			//mal level
		scanLogInfo[4] = String.valueOf(0);								
				
		boolean ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_SELECT_SCANLOG_COUNT, null);
		if (true == ret)
		{				
			String[][] result = mDBWorker.getResultTable();
			if (result != null)
			{
				logCount = Integer.valueOf(result[0][0]);				
			}				
		}
		
		if (logCount >= V3MCommon.AV_LOGS_LITMIT_COUNT )
		{
			ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_DELETE_SCANLOG_OLD, null);
			if (ret == false)
			{
				return;
			}			
		}
				
		// the event log is written even if the scan log insert fails
		mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_INSERT_SCANLOG, scanLogInfo);

		eventLogInfo[0] = String.valueOf(2);	//type
		eventLogInfo[1] = String.valueOf(1);	//uninstall
		eventLogInfo[2] = String.valueOf(1);	//mal level						   						
		eventLogInfo[3] = String.valueOf(0);	//mal status
		eventLogInfo[4] = String.valueOf(1);	//noti on/off 
		eventLogInfo[5] = String.valueOf(0);	//read
												
		ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_SELECT_EVENTLOG_COUNT, null);
		if (true == ret)
		{				
			String[][] result = mDBWorker.getResultTable();
			if (result != null)
			{
				// If the event count query fails or returns no table, logCount still holds the
				// scan-log count read above, and that value decides the trim.
				logCount = Integer.valueOf(result[0][0]);				
			}				
		}
		
		if (logCount >= V3MCommon.AV_LOGS_LITMIT_COUNT )
		{
			// The event log is trimmed with an update query rather than a delete, and a failure
			// here skips the event insert.
			ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_UPDATE_EVENTLOG_OLD, null);
			if (ret == false)
			{
				return;
			}			
		}
				
		ret = mDBWorker.DbProcess(mContext, V3MCommon.SQLID_AV_INSERT_EVENTLOG, eventLogInfo);
		if(ret == false)
		{
			return;
		}
	}
}
