/*
 * Keeps the anti-spam block rules in a database through ASDBWrapper and mirrors them in an
 * in-memory PolicyCache that incoming calls and messages are matched against. The rules are phone
 * numbers with a call, SMS or both block type, plus SMS keywords. One shared instance is reached
 * through getInst. Each public write first makes sure the relevant cache list is loaded, then
 * changes the database, and changes the cache only when the database call reports success. Two
 * dirty flags decide when parts of the cache are reloaded: they start true, are set again by
 * setNumberPolicyDirty and setKeywordPolicyDirty, and are cleared by the next read or match, which
 * rebuilds that part.
 */
package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.telsarix.msecurity2.antispam.ASDBWrapper.PhoneNumberBlockItem;

import java.util.ArrayList;
import java.util.List;

public class ASPolicyManager
{
    private static final boolean DEBUG = false;
    private static final String TAG = "ASPolicyManager";
    private static final boolean TEST = false;
    
    /**
     * Context passed to every ASDBWrapper call and to PhoneNumberBlockItem.newItem; getInst
     * overwrites it on each call.
     */
    private Context mCxt = null;
    private PolicyCache mCache;
    private ManageHandler mHandler = null;
    
    /**
     * True means the number lists must be reloaded from the database before their next use; it
     * starts true so the first read loads them.
     */
    private boolean mNumberUpdateNeeded = true;
    /**
     * Same rule as the number flag, applied to the keyword list.
     */
    private boolean mKeywordUpdateNeeded = true;

    /**
     * The single shared instance, created on the first getInst call.
     */
    static ASPolicyManager inst = null;
    
    private ASPolicyManager(Context cxt)
    {
        mCxt = cxt;
        mCache = new PolicyCache();
    }
    
    /**
     * Returns the shared instance, creating it on first use; every call also swaps in the given
     * context, so later database access uses the context of the most recent caller.
     */
    public static ASPolicyManager getInst(Context cxt)
    {
        if (null == inst)
        {
            inst = new ASPolicyManager(cxt);
        }
        inst.mCxt = cxt;
        
        return inst;
    }
    
    private void initHandler()
    {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new ManageHandler(thread.getLooper());
    }
    
    /**
     * Adds or replaces a number rule: if the number already exists under any block type, its old
     * row is deleted first, so re-adding a number with a new type leaves a single entry. Returns
     * the database result.
     */
    public boolean addPhoneNumberPolicy( int infoType, String phoneNumber )
    {
        boolean bRes = false;
        
        // check duplicate policy
        if (isNumberDuplicate( mCxt, phoneNumber ) )
        {
            // BLOCKLISTTYPE_ALL makes the cache rebuild the number lists after the removal. It is
            // not a block type, so it is only used as a delete selector.
            deletePolicy( ASSpamFilter.BLOCKLISTTYPE_ALL, phoneNumber );
        }
        
        bRes = ASDBWrapper.addPhoneNumberPolicy( mCxt, infoType, phoneNumber );
        if ( bRes )
        {
            // The cache's addPolicy stores only the three number block types and the keyword
            // marker -1; any other infoType leaves the cache unchanged even when the database add
            // succeeded.
            mCache.addPolicy( infoType, phoneNumber );
        }
        
        return bRes;
    }

    /**
     * The cache's keyword list is created only by initKeywordPolicy, so each write loads the cache
     * first (if it has not been read yet) and then changes it with the database.
     */
    public boolean addKeywordPolicy( String spamKeyword )
    {
        boolean bRes = false;
        
        getKeywordPolicy();
        bRes = ASDBWrapper.addKeywordPolicy( mCxt, spamKeyword );
        if ( bRes )
        {
            mCache.addPolicy( -1, spamKeyword );
        }
        
        return bRes;
    }
    
    /**
     * Removes one rule, or clears a whole list when info is null (see PolicyCache.deletePolicy).
     * Loading the matching part of the cache first guarantees its lists exist before the cache
     * edit runs, since they stay null until first loaded.
     */
    public boolean deletePolicy( int infoType, String info )
    {
        boolean bRes = false;
        
        if ( ASSpamFilter.BLOCKLISTTYPE_KEYWORD == infoType ) getKeywordPolicy(); else getFullNumberPolicy();
        bRes = ASDBWrapper.deletePolicy( mCxt, infoType, info );
        if ( bRes )
        {
            mCache.deletePolicy( infoType, info );
        }
        
        return bRes;      
    }

    /**
     * Changes a number rule, possibly both its number and its block type. Any type other than
     * PHONENUMBER_BLOCKTYPE_CALL_SMS, _CALL or _SMS returns false before the database is touched.
     */
    public boolean modifyPhoneNumberPolicy(String orgNumber, String newNumber, int newBlockType)
    {
        boolean bRes = false;
    
        // check valid block type
        if (!checkPhoneNumberPolicyType(newBlockType))
        {
            return bRes;
        }
        
        // Ensures the number lists are loaded, so the cache edit after a successful update has
        // lists to work on.
        getFullNumberPolicy();
        bRes = ASDBWrapper.updatePhoneNumberPolicy(mCxt, orgNumber, newNumber, newBlockType);
        if ( bRes )
        {
            mCache.modifyPolicy( orgNumber, newNumber, newBlockType );
        }
        
        return bRes;        
    }

    /**
     * Renames a keyword; type -1 selects the keyword branch of PolicyCache.modifyPolicy, which
     * keeps the keyword at its old position.
     */
    public boolean modifyKeywordPolicy( String orgKeyword, String newKeyword )
    {
        boolean bRes = false;
        
        getKeywordPolicy();
        bRes = ASDBWrapper.updateKeywordPolicy( mCxt, orgKeyword, newKeyword );
        if ( bRes )
        {
            mCache.modifyPolicy( orgKeyword, newKeyword, -1 );            
        }
        
        return bRes;        
    }

    /**
     * Reloads any dirty part of the cache, then tests info against the list chosen by blockType:
     * exact number match for the call and SMS-number policies, substring match for SMS text. An
     * unknown blockType returns false.
     */
    public boolean matchPolicy(String info, int blockType)
    {
        boolean bRes = false;

        // Both parts are refreshed here, whichever policy is being matched.
        if (mNumberUpdateNeeded)
        {
            mNumberUpdateNeeded = false;
            mCache.initNumberPolicy();
        }

        if (mKeywordUpdateNeeded)
        {
            mKeywordUpdateNeeded = false;
            mCache.initKeywordPolicy();
        }
        
        switch (blockType)
        {
        case ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER:
            bRes = mCache.matchCallBlock(info);
            break;
            
        case ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER:
            bRes = mCache.matchSmsNumberBlock(info);
            break;
            
        case ASSpamFilter.BLOCKPOLICY_SMS_TEXT:
            bRes = mCache.matchSmsKeywordBlock(info);
            break;
        }

        return bRes;
    }

    /**
     * Marks the number rules stale so the next read or match reloads them from the database.
     */
    public void setNumberPolicyDirty()
    {
        mNumberUpdateNeeded = true;
    }
    
    public void setKeywordPolicyDirty()
    {
        mKeywordUpdateNeeded = true;
    }
    
    
    /**
     * Returns the cache's own list, not a copy, so its contents follow later edits to the cache.
     */
    public List<PhoneNumberBlockItem> getFullNumberPolicy()
    {
        if (mNumberUpdateNeeded)
        {
            mNumberUpdateNeeded = false;
            mCache.initNumberPolicy();
        }        
        return mCache.getFullNumberPolicy();
    }
    
    public List<String> getKeywordPolicy()
    {
        if (mKeywordUpdateNeeded)
        {
            mKeywordUpdateNeeded = false;
            mCache.initKeywordPolicy();
        }        
        return mCache.getKeywordPolicy();
    }
    
    /**
     * True when any stored rule has exactly this number, whatever its block type. The comparison
     * is plain String.equals with no normalisation, and number must not be null. Goes through the
     * shared instance, so it may trigger a reload.
     */
    public static boolean isNumberDuplicate( Context cxt, String number )
    {
        boolean bDuplicate = false;

        ASPolicyManager pm = getInst(cxt);
        List<PhoneNumberBlockItem> list = pm.getFullNumberPolicy();
        for ( PhoneNumberBlockItem item : list )
        {
            if ( number.equals(item.getPhoneNumber()) )
            {
                bDuplicate = true;
            }
        }
        
        return bDuplicate;
    }

    /**
     * The three number block types that PolicyCache.addPolicy and updateNumberPolicy act on.
     */
    private boolean checkPhoneNumberPolicyType(int type)
    {
        return  type == ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS ||
                type == ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL ||
                type == ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS;
    }
    
    /**
     * Carries the arguments of one queued database change for ManageHandler; fields left unset by
     * a makeInfo variant keep their defaults (type 0, null oldItem).
     */
    private static class PolicyInfo
    {
        int type;
        String item;
        String oldItem;

        static PolicyInfo makeInfo( String item )
        {
            PolicyInfo info = new PolicyInfo();
            info.item = item;
            return info;
        }
        static PolicyInfo makeInfo( int type, String item )
        {
            PolicyInfo info = new PolicyInfo();

            info.type = type;
            info.item = item;
            
            return info;
        }
        
        static PolicyInfo makeInfo( int type, String item, String oldItem )
        {
            PolicyInfo info = new PolicyInfo();

            info.type = type;
            info.item = item;
            info.oldItem = oldItem;
            
            return info;
        }
    }
    
    /**
     * Runs queued database changes on the looper it is built with; msg.what selects the operation
     * and msg.obj must be a PolicyInfo. It writes only to the database and leaves the cache alone.
     * Messages without a PolicyInfo are dropped.
     */
    private final class ManageHandler extends Handler
    {
        final static int TOKEN_ADD_NUMBER_POLICY = 0;
        final static int TOKEN_ADD_KEYWORD_POLICY = 1;
        final static int TOKEN_DELETE_POLICY = 2;
        final static int TOKEN_MODIFY_NUMBER_POLICY = 3;
        final static int TOKEN_MODIFY_KEYWORD_POLICY = 4;
        
        ManageHandler(Looper looper)
        {
            super( looper );
        }

        @Override
        public void handleMessage( Message msg )
        {
            PolicyInfo info = (PolicyInfo)msg.obj;
            
            if ( null == info )
            {
                return;
            }
                        
            switch ( msg.what )
            {
            case TOKEN_ADD_NUMBER_POLICY:
                ASDBWrapper.addPhoneNumberPolicy( mCxt, info.type, info.item );
                break;
                
            case TOKEN_ADD_KEYWORD_POLICY:
                ASDBWrapper.addKeywordPolicy( mCxt, info.item );
                break;
                
            case TOKEN_MODIFY_NUMBER_POLICY:                
                ASDBWrapper.updatePhoneNumberPolicy( mCxt, info.oldItem, info.item, info.type );
                break;
                
            case TOKEN_MODIFY_KEYWORD_POLICY:
                ASDBWrapper.updateKeywordPolicy( mCxt, info.oldItem, info.item );
                break;
                
            case TOKEN_DELETE_POLICY:
                ASDBWrapper.deletePolicy( mCxt, info.type, info.item );
                break;
            }        
        }
    }
    
    /**
     * In-memory copy of the rules. m_listFullPhoneNumberBlock is the source list for numbers; the
     * call and SMS number lists are derived from it by updateNumberPolicy and are rebuilt after
     * each change to it. All lists stay null until initNumberPolicy or initKeywordPolicy runs, so
     * callers load them first, as the manager's write methods do. Every public method is
     * synchronized on the cache.
     */
    private class PolicyCache
    {
        List<String> m_listCallNumberBlock = null;
        List<String> m_listSmsNumberBlock = null;
        List<String> m_listSmsKeywordBlock = null;
        
        List<PhoneNumberBlockItem> m_listFullPhoneNumberBlock = null;
        
        ASTestSpamPolicy mTestSpamPolicy;
        
        PolicyCache()
        {
        }
        
        public synchronized boolean matchCallBlock(String phoneNumber)
        {
            boolean bRes = false;
            
            if ((null != phoneNumber) && (null != m_listCallNumberBlock))
            {
                for (String item : m_listCallNumberBlock)
                {
                    if (phoneNumber.equals(item))
                    {
                        bRes = true;
                        break;
                    }
                }            
            }

            return bRes;
        }

        public synchronized boolean matchSmsNumberBlock(String phoneNumber)
        {
            boolean bRes = false;
            
            if ((null != phoneNumber) && (null != m_listSmsNumberBlock))
            {
                for (String item : m_listSmsNumberBlock)
                {
                    if (phoneNumber.equals(item))
                    {
                        bRes = true;
                        break;
                    }
                }            
            }
            
            return bRes;        
        }

        /**
         * First checks whether any keyword occurs as a substring of the raw body. Only if none
         * does and the special-character setting is on, it repeats the check on the body returned
         * by ASUtil.trimSpamText. An empty keyword matches any body, since contains("") is true.
         */
        public synchronized boolean matchSmsKeywordBlock(String body)
        {
            boolean bRes = false;
            
            if ( (null != body) && (null != m_listSmsKeywordBlock) )
            {
                for (String item : m_listSmsKeywordBlock)
                {
                    // test with contains
                    if ( body.contains( item ) )
                    {
                        bRes = true;
                        break;
                    }                    
                }
                
                if (!bRes)
                {
                	String strFilterBody = null;
                	
                	if (ASUtil.getSpecialCharacterSetting())
                    {
                    	strFilterBody = ASUtil.trimSpamText(body);
                    }
                	
                	if ( null != strFilterBody )
                	{
                		for (String item : m_listSmsKeywordBlock)
                		{
                    		if (strFilterBody.contains(item))
                    		{
                    			bRes = true;
                    			break;
                    		}
                		}
                	}
                }
            }
            
            return bRes;        
        }
        
        /**
         * Type -1 is the keyword marker used by addKeywordPolicy. A number item is inserted at the
         * front only if no equal item (by its equals) is already present, and the derived lists
         * are then rebuilt; any other type does nothing.
         */
        public synchronized void addPolicy(int type, String info)
        {
            switch ( type )
            {
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS:
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL:
            case ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS:
                // create new data
                PhoneNumberBlockItem item = PhoneNumberBlockItem.newItem(mCxt, info, type);
                if (-1 == m_listFullPhoneNumberBlock.indexOf(item) )
                {
                    m_listFullPhoneNumberBlock.add(0, item);
                    
                    // update entire policy
                    updateNumberPolicy();
                }
                break;
                
            case -1:
                // Keywords are inserted at the front without a duplicate check.
                m_listSmsKeywordBlock.add(0, info);
                break;
            }
        }
        
        /**
         * With info null, BLOCKLISTTYPE_ALL and BLOCKLISTTYPE_PHONENUMBER clear the whole number
         * list, leaving keywords untouched, and BLOCKLISTTYPE_KEYWORD clears the keyword list.
         * Otherwise one entry is removed by equals. Number deletions always rebuild the derived
         * call and SMS lists.
         */
        public synchronized void deletePolicy(int type, String info)
        {
            switch ( type )
            {
            case ASSpamFilter.BLOCKLISTTYPE_ALL:
            case ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER:
            	if ( null != info )
            	{
                    // create new data for delete compare
                    PhoneNumberBlockItem item = PhoneNumberBlockItem.newItem(mCxt, info, type);                    	
                    m_listFullPhoneNumberBlock.remove(item);
            	}
            	else
            	{
            		m_listFullPhoneNumberBlock.clear();
            	}
                
                // update entire policy
                updateNumberPolicy();
                break;
                
            case ASSpamFilter.BLOCKLISTTYPE_KEYWORD:
            	if ( null != info )
            	{
                    m_listSmsKeywordBlock.remove( info );
            	}
            	else
            	{
            		m_listSmsKeywordBlock.clear();
            	}
                break;
            }
        }
        
        
        /**
         * Replaces oldInfo in place. Example for keywords [a, b, c], changing b to x: index 1,
         * removing b gives [a, c], inserting x at 1 gives [a, x, c]. A negative type selects the
         * keyword list; otherwise a number item is rebuilt with the given type and the derived
         * lists are refreshed. Nothing happens if oldInfo is not found.
         */
        public synchronized void modifyPolicy( String oldInfo, String info, int type )
        {
            if ( type < 0 )  // keyword
            {
                int index = m_listSmsKeywordBlock.indexOf( oldInfo );
                if ( index >= 0 )
                {
                    m_listSmsKeywordBlock.remove( oldInfo );
                    m_listSmsKeywordBlock.add( index, info );
                }
            }
            else
            {
                // create old data
                PhoneNumberBlockItem old_item = PhoneNumberBlockItem.newItem(mCxt, oldInfo, type);
                int index = m_listFullPhoneNumberBlock.indexOf(old_item);
                if (index >= 0 )
                {
                    PhoneNumberBlockItem item = PhoneNumberBlockItem.newItem(mCxt, info, type);
                    m_listFullPhoneNumberBlock.remove(old_item);
                    m_listFullPhoneNumberBlock.add(index, item);
                    
                    updateNumberPolicy();
                }
            }
        }

        public synchronized List<PhoneNumberBlockItem> getFullNumberPolicy()
        {
            return m_listFullPhoneNumberBlock;
        }
        
        public synchronized List<String> getKeywordPolicy()
        {
            return m_listSmsKeywordBlock;
        }
        
        /**
         * Rebuilds the call and SMS lists from the full list: CALL_SMS numbers go into both, CALL
         * only into the call list, SMS only into the SMS list. It is not synchronized itself but
         * runs only from synchronized methods of this class, and it relies on initNumberPolicy
         * having created both derived lists.
         */
        private void updateNumberPolicy()
        {
            // update entire policy
            m_listCallNumberBlock.clear();
            m_listSmsNumberBlock.clear();
            
            for (PhoneNumberBlockItem item : m_listFullPhoneNumberBlock)
            {
                int type = item.getBlockType();
                String info = item.getPhoneNumber();
                
                switch ( type )
                {
                case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS:
                    m_listCallNumberBlock.add(info);
                    m_listSmsNumberBlock.add(info);
                    break;
                    
                case ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL:
                    m_listCallNumberBlock.add(info);
                    break;
                    
                case ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS:
                    m_listSmsNumberBlock.add(info);                    
                    break;
                }
            }        	
        }
        
        /**
         * Reloads numbers from the database, reusing existing list objects. The query result is
         * copied in reverse, so [a, b, c] from the database becomes [c, b, a] here. A null result
         * leaves the list empty, and the derived lists are rebuilt either way.
         */
        public synchronized void initNumberPolicy()
        {
            if (null == m_listCallNumberBlock)
            {
                m_listCallNumberBlock = new ArrayList<String>();
            }
            
            if (null == m_listSmsNumberBlock)
            {
                m_listSmsNumberBlock = new ArrayList<String>();
            }
            
            if (null != m_listFullPhoneNumberBlock)
            {
                m_listFullPhoneNumberBlock.clear();
            }
            else
            {
                m_listFullPhoneNumberBlock = new ArrayList<PhoneNumberBlockItem>();
            }
            
            List<PhoneNumberBlockItem> list = ASDBWrapper.queryFullPhoneNumberPolicy( mCxt );
            if ( null != list )
            {
                for (int i = list.size()-1; i >= 0; --i)
                {
                    m_listFullPhoneNumberBlock.add(list.get(i));
                }
            }
            
            updateNumberPolicy();
        }
        
        /**
         * Copies keywords in the same reversed order; a null query result leaves an empty list.
         */
        public synchronized void initKeywordPolicy()
        {
            if (null != m_listSmsKeywordBlock)
            {
                m_listSmsKeywordBlock.clear();
            }
            else
            {
                m_listSmsKeywordBlock = new ArrayList<String>();
            }
            
            // read keyword spam policy
            List<String> list = ASDBWrapper.queryKeywordPolicy(mCxt);
            if (null != list)
            {
                for (int i = list.size() - 1; i >= 0; --i)
                {
                    m_listSmsKeywordBlock.add(list.get(i));
                }
            }
       }
    }    
}
