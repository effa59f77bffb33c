/*
 * Wraps DbWorker calls for the antispam feature: each static method picks a predefined SQL id from
 * V3MCommon by block or log type, passes positional string arguments to a new DbWorker, and either
 * returns its success flag or reads its result table. An unrecognised type leaves the id at
 * NONE_VALUE, and the method then returns false or null without touching the database. Query rows
 * come back as string arrays read by the column index constants, and policy and log rows are
 * turned into PhoneNumberBlockItem and SpamLogItem objects. addBlockedLog deletes an entry before
 * inserting once the log has reached ASSpamFilter.SPAM_LOG_MAXCOUNT.
 */
package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions used in Antispam for accessing local DB<br>
 * This interface is just a wrapper for DbWorker 
 */
class ASDBWrapper {
    private static final String TAG = "ASDBWrapper";
    private static final boolean DEBUG = false;
    
    /** Const used for NONE value for int field of DB */
    private static final int NONE_VALUE = -1;
    /** Const used for NONE value for String field of DB */
    static final String NONE_STRING = "N/A";
    
    /** Const value used for BlockType list query */
    private static final int PHONENUMER_COLUMN_INDEX = 0; 
    /**
     * Column positions in rows returned by the phone number select queries: the number first, its
     * block type second.
     */
    private static final int BLOCKTYPE_COLUMN_INDEX = 1;
    
    /** Const value used for keyword query */
    private static final int KEYWORD_COLUMN_INDEX = 0;
    
    /** Const value used for adding a log entry */
    private static final int ADD_LOGINDEX_TYPE    = 0; 
    /**
     * Positions in the argument array for the log insert; DbWorker arguments are positional, so
     * this order is the order the insert statement receives them in.
     */
    private static final int ADD_LOGINDEX_NUMBER  = 1; 
    private static final int ADD_LOGINDEX_MESSAGE = 2; 
    
    /** Const value use SpamLog query*/
    private static final int LOGINDEX_ID      = 0; 
    /**
     * Column positions in rows returned by the log select queries; here the type column comes
     * before the number, unlike the insert argument order.
     */
    private static final int LOGINDEX_TIME    = 1; 
    private static final int LOGINDEX_TYPE    = 2; 
    private static final int LOGINDEX_NUMBER  = 3;    
    private static final int LOGINDEX_MESSAGE = 4;
    
    /**
     * Returns false without opening the database for an empty item or for a block type other than
     * call, SMS or call plus SMS. Otherwise the arguments are {number, block type as a decimal
     * string}; for example "12345" with the SMS type becomes {"12345",
     * String.valueOf(PHONENUMBER_BLOCKTYPE_SMS)}.
     */
    public static boolean addPhoneNumberPolicy(Context cxt, int blockType, String item) {
        boolean bRes = false;
        if (TextUtils.isEmpty(item)) return bRes;
        
        DbWorker worker = new DbWorker();
        int sql_id = NONE_VALUE;
        switch(blockType) {
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS:
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL:
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS:
                sql_id = V3MCommon.SQLID_SPAM_INSERT_PHONENUMBER; break;
            default:
                break;
        }
        if (NONE_VALUE != sql_id) {
            String[] addItem = new String[] {item, String.valueOf(blockType)};
            if (worker.DbProcess(cxt, sql_id, addItem)) {
                bRes = true;
            }
        }
        return bRes;
    }
    
    /**
     * Unlike addPhoneNumberPolicy, the keyword is passed on with no empty check, so callers must
     * validate it; the result is DbWorker's success flag.
     */
    public static boolean addKeywordPolicy(Context cxt, String keyword) {
        DbWorker worker = new DbWorker();
        String[] addItem = new String[] {keyword};
        boolean bRes = worker.DbProcess(cxt, V3MCommon.SQLID_SPAM_INSERT_KEYWORD, addItem);

        return bRes;
    }
    
    /**
     * Returns null, not an empty list, when the query fails or yields no result table; otherwise
     * the list holds one keyword per row, in row order.
     */
    public static List<String> queryKeywordPolicy(Context cxt) {
        DbWorker worker = new DbWorker();
        List<String> resList = null;
        if (worker.DbProcess(cxt, V3MCommon.SQLID_SPAM_SELECT_KEYWORD, null)) {
            String[][] result = worker.getResultTable();
            if (result != null) {
                resList = new ArrayList<String>(result.length);
                for (String[] ss : result) {
                    resList.add(ss[KEYWORD_COLUMN_INDEX]);
                }
            }
        }
        
        return resList;
    }
    
    /**
     * Only CALL and SMS have their own select query; CALL_SMS or any other type returns null
     * before a DbWorker is created. The list holds only the number column of each row.
     */
    public static List<String> queryPhoneNumberPolicy(Context cxt, int blockType) {
        int sql_ID = NONE_VALUE;
        switch(blockType) {
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL:
                sql_ID = V3MCommon.SQLID_SPAM_SELECT_PHONENUMBER_CALL; break;
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS:
                sql_ID = V3MCommon.SQLID_SPAM_SELECT_PHONENUMBER_SMS; break;
        }
        
        if (NONE_VALUE == sql_ID) { 
            return null;
        }
        
        DbWorker worker = new DbWorker();
        List<String> resList = null;
        if (worker.DbProcess(cxt, sql_ID, null)) {
             String[][] result = worker.getResultTable();
             if (result != null) {
                 resList = new ArrayList<String>(result.length);
                 for (String[] ss : result) {
                     resList.add(ss[PHONENUMER_COLUMN_INDEX]);
                 }
             }
        }
        
        return resList;
    }
    
    /**
     * Reads every phone number policy together with its type. The type column is parsed with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException out of this method, and
     * a row with a null number makes newItem throw NullPointerException.
     */
    public static List<PhoneNumberBlockItem> queryFullPhoneNumberPolicy(Context cxt) {
        int sql_ID = V3MCommon.SQLID_SPAM_SELECT_PHONENUMBER;
        DbWorker worker = new DbWorker();
        List<PhoneNumberBlockItem> resList = null;
        
        if (worker.DbProcess(cxt, sql_ID, null)) {
             String[][] result = worker.getResultTable();
             if (result != null) {
                 resList = new ArrayList<PhoneNumberBlockItem>(result.length);
                 for (String[] arItem : result) {
                     String number = arItem[PHONENUMER_COLUMN_INDEX];
                     int    type   = Integer.valueOf(arItem[BLOCKTYPE_COLUMN_INDEX]);
                     resList.add(PhoneNumberBlockItem.newItem(cxt, number, type));
                 }
             }
        }
        
        return resList;
    }
    
    /**
     * Returns false if the count query, the trimming delete or the insert fails. The order is
     * count, then delete one entry when the count is at or above SPAM_LOG_MAXCOUNT, then insert;
     * with a maximum of 100 and 100 stored rows, one row is removed and the new one brings the
     * total back to 100.
     */
    public static boolean addBlockedLog(Context cxt, int blockType, String number, String message) {
        DbWorker worker = new DbWorker();
        
        // first check spam log capacity
        boolean bRes = worker.DbProcess(cxt, V3MCommon.SQLID_SPAM_SELECT_LOG_COUNT, null);
        if (bRes) {
            String[][] result = worker.getResultTable();
            // A missing result table counts as an empty log, so no deletion happens.
            int logCount = 0;
            if (result != null) {
                // The count is taken from the first column of the first row.
                logCount = Integer.valueOf(result[0][0]);
            }
            
            if (logCount >= ASSpamFilter.SPAM_LOG_MAXCOUNT) {
                bRes = worker.DbProcess(cxt, V3MCommon.SQLID_SPAM_DELETE_LAST_LOG, null);
                if (!bRes) return bRes;
            }
            
            // Empty or null number and message are stored as NONE_STRING rather than as empty
            // values.
            number = TextUtils.isEmpty(number) ? NONE_STRING : number;
            message = TextUtils.isEmpty(message) ? NONE_STRING : message;
            
            String[] addItem = new String[3];
            addItem[ADD_LOGINDEX_TYPE] = String.valueOf(blockType);
            addItem[ADD_LOGINDEX_NUMBER] = number;
            addItem[ADD_LOGINDEX_MESSAGE] = message;
            bRes = worker.DbProcess(cxt, V3MCommon.SQLID_SPAM_INSERT_LOG, addItem);
        }
        
        return bRes;
    }
    
    /**
     * PHONENUMBER selects the call-log query and KEYWORD the SMS-log query, while ALL reads every
     * entry; any other type returns null. Id and type are parsed outside the try, so a non-numeric
     * value there ends the whole method with an exception, whereas a row that makeItem rejects is
     * only printed and left out of the list.
     */
    public static List<SpamLogItem> queryBlockedLog(Context cxt, int logType) {
        int sql_ID = NONE_VALUE;
        switch(logType) {
            case ASSpamFilter.BLOCKLISTTYPE_ALL:
                sql_ID = V3MCommon.SQLID_SPAM_SELECT_LOG; break;
            case ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER:
                sql_ID = V3MCommon.SQLID_SPAM_SELECT_LOG_CALL; break;
            case ASSpamFilter.BLOCKLISTTYPE_KEYWORD:
                sql_ID = V3MCommon.SQLID_SPAM_SELECT_LOG_SMS; break;
        }
        
        if (NONE_VALUE == sql_ID) {
            return null;
        }
        
        DbWorker worker = new DbWorker();
        List<SpamLogItem> resList = null;
        if (worker.DbProcess(cxt, sql_ID, null)) {
             String[][] result = worker.getResultTable();
             if (result != null) {
                 resList = new ArrayList<SpamLogItem>(result.length);
                 for (String[] arItem : result) {
                     int id = Integer.valueOf(arItem[LOGINDEX_ID]);
                     String time = arItem[LOGINDEX_TIME];
                     String number = arItem[LOGINDEX_NUMBER];
                     String msg = arItem[LOGINDEX_MESSAGE];
                     int blockType = Integer.valueOf(arItem[LOGINDEX_TYPE]);
                     try {
                         resList.add(SpamLogItem.makeItem(cxt, id, time, number, blockType, msg));
                     } catch(Exception e) {
                         e.printStackTrace();
                     }
                 }
             }
        }
        
        return resList;
    }
    
    /**
     * A logID equal to NONE_VALUE means a bulk delete chosen by logType, and an unknown type
     * returns false; any other id deletes that one entry. In both cases the id is passed as the
     * only argument, for example "-1" for the bulk queries.
     */
    public static boolean deleteBlockedLog(Context cxt, int logType, int logID) {
        int sql_id = NONE_VALUE;
        boolean bRes = false;
        DbWorker worker = new DbWorker();
        if (NONE_VALUE == logID) {
            switch(logType) {
                case ASSpamFilter.BLOCKLISTTYPE_ALL:
                    sql_id = V3MCommon.SQLID_SPAM_DELETE_LOG_ALL; break;
                case ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER:
                    sql_id = V3MCommon.SQLID_SPAM_DELETE_PHONENUMBER_LOG; break;
                case ASSpamFilter.BLOCKLISTTYPE_KEYWORD:
                    sql_id = V3MCommon.SQLID_SPAM_DELETE_KEYWORD_LOG; break;
                default:
                    return bRes; 
            }
        } else {
            sql_id = V3MCommon.SQLID_SPAM_DELETE_LOG;
        }
        
        String[] addItem = new String[] {String.valueOf(logID)};
        bRes = worker.DbProcess(cxt, sql_id, addItem);
        
        return bRes;
    }
    
    
    /**
     * ALL and PHONENUMBER both act on the phone number policies only; keyword policies are removed
     * only through KEYWORD. A non-null number selects the delete-by-value query and null selects
     * delete-all, while arguments are attached only when number is non-empty.
     */
    public static boolean deletePolicy(Context cxt, int type, String number) {
        boolean bRes = false;
        int sql_ID = NONE_VALUE;
        switch(type) {
            case ASSpamFilter.BLOCKLISTTYPE_ALL:
            case ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER:
                sql_ID = (number != null ? V3MCommon.SQLID_SPAM_DELETE_PHONENUMBER_BY_NUMBER : V3MCommon.SQLID_SPAM_DELETE_PHONENUMBER_ALL); break;
            case ASSpamFilter.BLOCKLISTTYPE_KEYWORD:
                sql_ID = (number != null ? V3MCommon.SQLID_SPAM_DELETE_KEYWORD : V3MCommon.SQLID_SPAM_DELETE_KEYWORD_ALL); break;
            default: 
                break;
        }
        
        if (NONE_VALUE != sql_ID) {
            DbWorker worker = new DbWorker();
            String[] addItem = null;
            if (!TextUtils.isEmpty(number)) {
                addItem = new String[] {number};
            }
            
            if (worker.DbProcess(cxt, sql_ID, addItem)) {
                bRes = true;
            }
        }
        
        return bRes;
    }
    
    /**
     * Arguments go in as new number, new block type, then old number, so oldNum identifies the row
     * being changed; the result is DbWorker's success flag.
     */
    public static boolean updatePhoneNumberPolicy(Context cxt, String oldNum, String newNum, int newBlockType) {
        boolean bRes = false;
        int sql_ID = V3MCommon.SQLID_SPAM_UPDATE_PHONENUMBER;
        if (NONE_VALUE != sql_ID) {
            DbWorker worker = new DbWorker();
            String[] addItem = new String[] {newNum, String.valueOf(newBlockType), oldNum};
            if (worker.DbProcess(cxt, sql_ID, addItem)) {
                bRes = true;
            }
        }
        
        return bRes;
    }
    
    /**
     * Arguments go in as new keyword, then old keyword, which identifies the row to change.
     */
    public static boolean updateKeywordPolicy(Context cxt, String oldKeyword, String newKeyword) {
        boolean bRes = false;
        int sql_ID = V3MCommon.SQLID_SPAM_UPDATE_KEYWORD;
        if (NONE_VALUE != sql_ID) {
            DbWorker worker = new DbWorker();
            String[] addItem = new String[] {newKeyword, oldKeyword};
            if (worker.DbProcess(cxt, sql_ID, addItem)) {
                bRes = true;
            }
        }
        
        return bRes;
    }
    
    /**
     * One blocked-log entry for display: the database id, the display-formatted time, the block
     * type and the message, with the number and name held in the inherited ContactInfo fields.
     */
    public static final class SpamLogItem extends ASUtil.ContactInfo {
        
        private final int mID;
        private final String mTime;             // formatted time for being used display
        private final int mBlockType;
        private final String mMessage;

        /**
         * Note the argument order differs from makeItem: time comes first here.
         */
        private SpamLogItem(String time, int id, String number, int type, String msg, String contactName) {
            mID = id;
            mTime = time;
            mBlockType = type;
            mMessage = msg;
            name = contactName;
            this.number = number;
        }
        
        /**
         * Validates a raw log row and formats its time through ASUtil.TimeMaker. Throws
         * NullPointerException when an SMS-text entry has no message or when time or number is
         * null, and IllegalStateException when TimeMaker returns null for the time string;
         * queryBlockedLog catches these and skips the row. The contact name passed on is always
         * null.
         */
        public static SpamLogItem makeItem(Context cxt, int id, String time, String number, int type, String msg) {
            if (ASSpamFilter.BLOCKPOLICY_SMS_TEXT == type && null == msg) {
                throw new NullPointerException("SpamLogItem err: TextMessage NULL");
            }
            
            if (null == time) {
                throw new NullPointerException("SpamLogItem err: PhoneNumber Null");
            }
            
            ASUtil.TimeMaker tm = ASUtil.TimeMaker.getInst(cxt);
            String timeForDisplay = tm.make(time);
            if (null == timeForDisplay) { 
                throw new IllegalStateException("SpamLogItem err: Wrong time format");
            }
            
            String name = null;
            if (null == number) {
                throw new NullPointerException("SpamLogItem err: PhoneNumber Null");
            }

            return new SpamLogItem(timeForDisplay, id, number, type, msg, name);

        }
        
        String getTime() {
            return mTime;
        }
        
        int getBlockType() {
            return mBlockType;
        }
        
        String getPhoneNumber() {
            return number;
        }
        
        String getMessage() {
            return mMessage;
        }
        
        String getName() {
            return name;
        }
        
        int getID() {
            return mID;
        }
        
        /**
         * Two log items are equal when their database ids match; time, number, type and message
         * are ignored.
         */
        @Override
        public boolean equals(Object o) {
            boolean bRes = false;
            if (o instanceof SpamLogItem) {
                SpamLogItem item = ((SpamLogItem)o);
                if (item.mID == mID) {
                    bRes = true;
                }
            }
            
            return bRes;
        }
        
        @Override
        public String toString() {
            return "SpamLogItem, num(" +  number + "), type(" + mBlockType + ")), id(" + mID + ")), time(" + mTime + 
                            ")), msg(" + mMessage + ")";
        }
    }
    
    /**
     * A phone number policy entry: the number and its block type, with the inherited name left
     * null by newItem.
     */
    public static final class PhoneNumberBlockItem extends ASUtil.ContactInfo {
        
        private final int mBlockType;

        private PhoneNumberBlockItem(String number, int type, String contactName) {
            mBlockType = type;
            name = contactName;
            this.number = number;
        }
        
        /**
         * Rejects a null number with NullPointerException; the Context argument is not used.
         */
        public static PhoneNumberBlockItem newItem(Context cxt, String number, int type) {
            if (null == number) {
                throw new NullPointerException("PhoneNumberBlockItem err");
            }
            
            String name = null;
            return new PhoneNumberBlockItem(number, type, name);
        }
        
        int getBlockType() {
            return mBlockType;
        }
        
        String getPhoneNumber() {
            return number;
        }
        
        String getName() {
            return name;
        }
        
        /**
         * Equality is by number alone, so two entries with the same number and different block
         * types are equal. The other item's number is dereferenced directly; newItem, the only
         * path to the private constructor, never lets it be null.
         */
        @Override
        public boolean equals(Object o) {
            boolean bRes = false;
            if (o instanceof PhoneNumberBlockItem) {
                PhoneNumberBlockItem item = ((PhoneNumberBlockItem)o);
                if (item.number.equals(number)) {
                    bRes = true;
                }
            }
            
            return bRes;
        }
    }
}
