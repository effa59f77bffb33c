/*
 * Keeps one SQLite database with tables for phone-number and keyword lists, event and scan logs,
 * Wi-Fi entries and traffic counters, and runs caller-supplied SQL against it. getInstance hands
 * out the single object and records the context that DbOpen uses to build DatabaseHelper.
 * executeSQL and executeQuerySQL are synchronized on that object. Each opens a new writable
 * connection with DbOpen and, once the open succeeds, closes it through DbClose in a finally block
 * before returning.
 */
package com.telsarix.msecurity2.dbmgr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class DbManagerSingleton {
    private static DbManagerSingleton instance;

    /**
     * Replaced by every getInstance call, even when the instance already exists, so DbOpen builds
     * its helper from the most recent caller's context.
     */
    private static Context sCtx;
    private DatabaseHelper mDbHelper = null;
    private SQLiteDatabase mDb = null;

    private static final String DATABASE_NAME = "v3m20.db";

    private static final int DATABASE_VERSION = 1;

    // SQLite queries
    private static final String SQL_CREATE_ANTISPAM_PHONENUMBER =
            "create table tbl_antispam_phonenumber ( phone_number text primary key, block_type int not null );";
    private static final String SQL_CREATE_ANTISPAM_KEYWORD =
            "create table tbl_antispam_keyword ( keyword text primary key );";
    private static final String SQL_CREATE_ANTISPAM_LOG =
            "create table tbl_antispam_log ( id integer primary key autoincrement, time text not null, block_type integer not null, phone_number text, message text );";
    private static final String SQL_CREATE_AV_EVENTLOG =
            "create table tbl_av_eventlog ( id integer primary key autoincrement, time text not null, event_type integer not null, scanned_count integer, infected_count integer, removed_count integer, cured_count integer, result_code integer );";
    private static final String SQL_CREATE_AV_SCANOG =
            "create table tbl_av_scanlog ( id integer primary key autoincrement, time text not null, scan_type integer not null, mal_name text not null, mal_file text not null, mal_level integer, mal_status integer );";
    private static final String SQL_CREATE_WIFI_POLICY =
            "create table tbl_wifi_policy ( ssid text not null, mac text not null, action integer, primary key (ssid, mac));";
    private static final String SQL_CREATE_NETMON_LASTMONTH =
            "create table tbl_netmon_lastmonth ( wifi_recv text, wifi_sent text, mobile_recv text, mobile_sent text );";
    private static final String SQL_CREATE_NETMON_THISMONTH =
            "create table tbl_netmon_thismonth ( wifi_recv text, wifi_sent text, mobile_recv text, mobile_sent text );";
    private static final String SQL_CREATE_NETMON_WEEK =
            "create table tbl_netmon_week ( date text primary key, wifi_recv text, wifi_sent text, mobile_recv text, mobile_sent text );";

    /**
     * Opens v3m20.db at version 1, so SQLiteOpenHelper calls onCreate only when the database is
     * first created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is created in its own try block, so a failing statement is skipped
            // silently and the remaining tables are still created.
            try {
                db.execSQL(SQL_CREATE_ANTISPAM_PHONENUMBER);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_ANTISPAM_KEYWORD);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_ANTISPAM_LOG);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_AV_EVENTLOG);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_AV_SCANOG);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_WIFI_POLICY);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_NETMON_LASTMONTH);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_NETMON_THISMONTH);
            } catch (SQLException e) {
            }
            try {
                db.execSQL(SQL_CREATE_NETMON_WEEK);
            } catch (SQLException e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Double-checked locking builds the object on the first call only; later calls return the same
     * object but still overwrite sCtx.
     */
    public static DbManagerSingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManagerSingleton.class) {
                if (instance == null) {
                    instance = new DbManagerSingleton();
                }
            }
        }
        sCtx = context;
        return instance;
    }

    private void DBManagerSingleton(Context context) {
    }

    /**
     * Any helper or connection left from an earlier call is closed first, so every open starts
     * from a new DatabaseHelper. If getWritableDatabase throws one of the caught exceptions, mDb
     * stays null and false is returned, which each caller checks before using mDb.
     */
    private boolean DbOpen() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }

        if (mDb != null) {
            mDb.close();
            mDb = null;
        }

        mDbHelper = new DatabaseHelper(sCtx);

        boolean result = true;
        try {
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            result = false;
            e.printStackTrace();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private void DbClose() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * An SQLException is swallowed and reported only as false; a failed open returns false without
     * running the statement.
     */
    synchronized public boolean executeSQL(String sql) {
        boolean result = true;

        if (!DbOpen()) {
            return false;
        }

        try {
            mDb.execSQL(sql);
        } catch (SQLException e) {
            result = false;
        } finally {
            DbClose();
        }

        return result;
    }

    /**
     * The statements run in list order on one connection without a transaction. If the third of
     * five fails, the first two stay applied, the last two never run and false is returned. An
     * empty list returns true.
     */
    synchronized public boolean executeSQL(ArrayList<String> sqls) {
        boolean result = true;

        if (!DbOpen()) {
            return false;
        }

        try {
            for (String sql : sqls) {
                mDb.execSQL(sql);
            }
        } catch (SQLException e) {
            result = false;
        } finally {
            DbClose();
        }

        return result;
    }

    /**
     * retQuery needs at least one element. Its first element becomes -1 when the open fails or the
     * query throws SQLException, and 0 otherwise. Null is returned both for an empty result and
     * for an error, so callers tell the two apart by that flag.
     */
    synchronized public String[][] executeQuerySQL(String sql, int[] retQuery) {
        String[][] resultTable = null;
        int rowInx, colInx;
        Cursor cur = null;

        if (!DbOpen()) {
            retQuery[0] = -1;
            return null;
        }
        retQuery[0] = 0;
        try {
            cur = mDb.rawQuery(sql, null);

            int colCnt = cur.getColumnCount();
            int rowCnt = cur.getCount();

            // A result with no rows or no columns counts as success and yields null, not an empty
            // array.
            if (rowCnt == 0 || colCnt == 0) {
                retQuery[0] = 0;
                resultTable = null;
            } else {
                int[] dims = {rowCnt, colCnt};
                // For a query returning 3 rows of 2 columns, dims is {3, 2} and this builds a
                // String[3][2].
                resultTable = (String[][]) Array.newInstance(String.class, dims);

                cur.moveToFirst();
                for (rowInx = 0; rowInx < rowCnt; rowInx++) {
                    for (colInx = 0; colInx < colCnt; colInx++) {
                        // Every cell is read with getString whatever its column type; the cursor
                        // advances one row after each inner loop.
                        resultTable[rowInx][colInx] = cur.getString(colInx);
                    }
                    cur.moveToNext();
                }

                cur.close();
                retQuery[0] = 0;
            }
        } catch (SQLException e) {
            retQuery[0] = -1;
            resultTable = null;
        } finally {
            // Closes the cursor on the error path too, ignoring any close failure, and closes the
            // database once the open has succeeded.
            if (cur != null)
                try {
                    cur.close();
                } catch (Exception e) {
                }

            DbClose();
        }
        return resultTable;
    }
}
