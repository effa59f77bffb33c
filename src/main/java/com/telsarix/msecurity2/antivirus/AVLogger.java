package com.telsarix.msecurity2.antivirus;

import android.content.Context;

import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;

/**
 * Writes the event log (scans, updates) shown in the settings' log screen; at most
 * AV_LOGS_LITMIT_COUNT rows are kept, the oldest going first.
 */
public class AVLogger {
	/** An event with a result only, such as an update. */
	public static void setEventLog(Context aCtx, int aEventType, int aResult) {
		setEventLog(aCtx, aEventType, 0, 0, 0, aResult);
	}

	public static synchronized void setEventLog(Context aCtx, int aEventType, int aScanned, int aInfected, int aRemoved, int aResult) {
		DbWorker db = new DbWorker();
		if (db.DbProcess(aCtx, V3MCommon.SQLID_AV_SELECT_EVENTLOG_COUNT, null) && db.getResultTable() != null) {
			int count = Integer.valueOf(db.getResultTable()[0][0]);
			for (; count >= V3MCommon.AV_LOGS_LITMIT_COUNT; count--) {
				db.DbProcess(aCtx, V3MCommon.SQLID_AV_UPDATE_EVENTLOG_OLD, null);
			}
		}
		db.DbProcess(aCtx, V3MCommon.SQLID_AV_INSERT_EVENTLOG, new String[] {
				String.valueOf(aEventType), String.valueOf(aScanned), String.valueOf(aInfected),
				String.valueOf(aRemoved), "0", String.valueOf(aResult) });
	}
}
