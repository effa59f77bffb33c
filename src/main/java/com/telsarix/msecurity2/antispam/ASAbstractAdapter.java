/*
 * Base list adapter whose loading, filtering, name lookup and clearing run on a background thread
 * shared by all instances. Each public request posts a message to UpdateHandler on that thread;
 * the worker computes and posts its result, under the same token, to ReplyHandler, which runs on
 * the thread that built the adapter and changes the shown items. mLock guards the item list and
 * mOrigValues, an unfiltered copy taken by the first filter and dropped after each full update.
 */
package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.List;

abstract class ASAbstractAdapter<T> extends ArrayAdapter<T> {
    private static final String      TAG                   = "ASAbstractAdapter";
    private static final boolean     DEBUG                = false;
    
    private static final String      DELIM                 = ":";
    /**
     * These tokens serve as message codes on both handlers, so a request and its reply share one
     * value.
     */
    private static final int         UPDATE_START_TOKEN    = 0;
    private static final int         FILTER_TOKEN          = 1;
    private static final int         QUERYNAME_TOKEN       = 2;
    private static final int         CLEAR_TOKEN           = 3;
    private static final int         CLEAR_ORIGDATA_TOKEN  = 4;
    
    private static HandlerThread     sThread                         = null;
    private ASAbstractAdapter<T>.UpdateHandler mHandler              = null;
    private Context                  mContext                        = null;
    private List<T>                  mValues                         = null;
    private Object                   mLock                           = new Object();
    /**
     * Unfiltered items, null until the first filter, so that later filters start from the full
     * list rather than from the filtered one.
     */
    private List<T>                  mOrigValues                     = null;
    protected LayoutInflater         mInflater                       = null;
    protected UpdateListener<T>      mListener                       = null;

    /**
     * In this class only onUpdateComplete is called, on the reply thread, with the loaded list.
     */
    interface UpdateListener<U> {
        void onItemDeleted(final U item);
        void onItemModified(final ASUtil.DoubleProofClickListener listener, final U item);
        void onUpdateComplete(final List<U> data);
    }
    
    protected abstract View createView(int position, View convertView, ViewGroup parent);
    /**
     * Called on the background thread; a null result counts as an empty list.
     */
    protected abstract List<T> queryData(Context cxt);
    
    ASAbstractAdapter(final Context cxt, final UpdateListener<T> listener) {
        super(cxt, 0);
        
        mContext     = cxt;
        mInflater    = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // All adapters share one HandlerThread, started by the first; it lives as long as the
        // process and holds no adapter once its messages are handled.
        initHandler();
        
        mListener = listener;
    }

    /**
     * Also removes the item from the unfiltered copy, so a later filter cannot bring it back.
     */
    @Override
    public void remove(final T item) {
        synchronized (mLock) {
            super.remove(item);

            if (null != mOrigValues) {
                mOrigValues.remove(item);
            }
        }
    }

    /**
     * Start updating with a seperate thread.<br />
     * If data loading is completed, {@link UpdateListener} is called.
     */
    public void asyncUpdate() {
        mHandler.startUpdate();
    }
    
    /**
     * Start filtering with seperate thread.
     * 
     */
    public void setFilter(final String filterType, final String filterValue) {
        Message msg = mHandler.obtainMessage(FILTER_TOKEN);
        // Type and value are joined with DELIM, and filtering() splits them again.
        msg.obj = filterType + DELIM + filterValue;
        mHandler.sendMessage(msg);
    }
    
    public void startQueryName() {
        Message msg = mHandler.obtainMessage(QUERYNAME_TOKEN);
        msg.obj = mContext;
        mHandler.sendMessage(msg);
    }
    
    /**
     * The worker first drops the shown items from the unfiltered copy, then the reply empties the
     * shown list.
     */
    public void clearItems()
    {
		Message msg = mHandler.obtainMessage(CLEAR_TOKEN);
		mHandler.sendMessage(msg);
    }
    
    /**
     * True keeps the item; this default keeps every item, so filtering has no effect unless a
     * subclass overrides it.
     */
    protected boolean isFiltered(final T item, 
                                 final String filterType, 
                                 final String filterValue)
    {
        return true;
    }
    
    /**
     * Runs on the reply thread, and null is ignored. Notifying is switched off while the list is
     * rebuilt item by item; notifyDataSetChanged() turns it back on, while an empty list leaves it
     * off after notifyDataSetInvalidated().
     */
    private void setData(final List<T> list) {
        if ((null != list)) {
            setNotifyOnChange(false);
            // The worker reads the items under the same lock.
            synchronized (mLock) {
                clear();
                for (T item : list) {
                    add(item);
                }
            }
            
            if (0 < list.size()) {            	
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return createView(pos, convertView, parent);
    }
    
    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        return createView(pos, convertView, parent);
    }
    
    
    protected String formatNumber(final String number) {
        String formattedNum = PhoneNumberUtils.formatNumber(number);
        if ("N/A".equals(formattedNum)
            || TextUtils.isEmpty(formattedNum))
        {
            // Both the text N/A and an empty result show the placeholder string instead.
            formattedNum = mContext.getString(R.string.SPAM_LOGS_TXT02);
        }
        
        return formattedNum;
    }
    
    /**
     * The shared thread is started once, by the first adapter; each adapter gets its own handler
     * on it, so requests from all adapters run one at a time in posting order.
     */
    private void initHandler() {
        if (null == sThread) {
            sThread = new HandlerThread(TAG);
            sThread.start();
        }
        mHandler = new UpdateHandler(sThread.getLooper());
    }
    
    private final class UpdateHandler extends Handler {
        /**
         * Made with no Looper argument while the adapter is built, so replies go to the
         * constructing thread, which must have a Looper.
         */
        private ReplyHandler mReplyHandler = new ReplyHandler();
        
        UpdateHandler(Looper looper) {
            super(looper);
        }
        
        public void startUpdate() {
            Message msg = obtainMessage(UPDATE_START_TOKEN);
            sendMessage(msg);
        }
        
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case UPDATE_START_TOKEN:
                    getData();
                    break;
                case FILTER_TOKEN:
                    filtering((String)(msg.obj));
                    break;
                case QUERYNAME_TOKEN:
                	queryName((Context)(msg.obj));
                	break;
                case CLEAR_TOKEN:
                	// Removes the shown items from the unfiltered copy: with copy [A, B, C] and
                	// [B] shown after a filter, the copy becomes [A, C] and the reply then clears
                	// [B].
                	synchronized (mLock) 
                	{
                        if (null != mOrigValues) 
                        {                        	
                            for (int i = 0; i < getCount(); i++) 
                            {
                                T item = getItem(i);
                                mOrigValues.remove(item);
                            }                            
                        }
                    }
                    
                    Message replyMsg = mReplyHandler.obtainMessage(CLEAR_TOKEN);
                    replyMsg.sendToTarget();
                	break;
                // Sent after each full update so the next filter snapshots the fresh items.
                case CLEAR_ORIGDATA_TOKEN:
                	synchronized (mLock)
                	{
                		if (null != mOrigValues) 
                		{
                			mOrigValues.clear();
                			mOrigValues = null;
                		}
                	}
                	break;
            };            
        }
        
        private void getData() {
            List<T> resList = queryData(mContext);
            if (null == resList) {//if query-result is null..
                resList = new ArrayList<T>();
            }
            
            Message replyMsg = mReplyHandler.obtainMessage(UPDATE_START_TOKEN);
            replyMsg.obj = resList;
            replyMsg.sendToTarget();
        }
        
        private void filtering(final String constraint) {
            // -1 keeps an empty value, so that clearing the filter text shows every item again.
            String[] arStr = constraint.split(DELIM, -1);
            // Exactly two parts are needed: type:value gives two and type: gives type plus an
            // empty value, but a colon inside the type or value gives three, and the request is
            // dropped without a reply.
            if (2 == arStr.length) {
                final String filterType = arStr[0];
                final String filterValue = arStr[1];
                final List<T> newList = new ArrayList<T>();

                synchronized (mLock) {                    
                    final int itemCount = getCount();
                    // The snapshot is taken only when none exists, which means on the first filter
                    // since the last full update.
                    if (null == mOrigValues) {
                        mOrigValues = new ArrayList<T>();
                        for(int i = 0; i < itemCount; i++) {
                            final T item = getItem(i);
                            mOrigValues.add(item);
                        }
                    }
                    
                    for(T item : mOrigValues) {
                        if (isFiltered(item, filterType, filterValue)) {
                            newList.add(item);
                        }
                    }
                }
                
                Message replyMsg = mReplyHandler.obtainMessage(FILTER_TOKEN);
                replyMsg.obj = newList;
                replyMsg.sendToTarget();
            }
        }

        /**
         * Fills in names in place on the worker thread; the reply only asks views to redraw.
         */
        private void queryName(Context cxt) {
        	synchronized (mLock) {
        		final int itemCount = getCount();
        		if (itemCount > 0) {
        			Object firstObj = getItem(0);
        			// Only the first item's type is checked; if it is not ContactInfo, the method
        			// returns without sending a reply.
        			if (!(firstObj instanceof ASUtil.ContactInfo)) return;
        		}
        		for (int i = 0; i < itemCount; i++) {
        			ASUtil.ContactInfo info = (ASUtil.ContactInfo)getItem(i);
        			String number = info.number;
        			if (number != null) {
        				info.name = ASUtil.queryDisplayNameFromNumber(cxt, number);
        			}
        		}
        	}
        	Message replyMsg = mReplyHandler.obtainMessage(QUERYNAME_TOKEN);
        	replyMsg.sendToTarget();
        }
    }
    
    private final class ReplyHandler extends Handler {
        ReplyHandler() {
            super();
        }
          
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case UPDATE_START_TOKEN:
                    onUpdateComplete(msg.obj);

                    break;
                case FILTER_TOKEN: 
                    onFiltered(msg.obj);
                    break;
                case QUERYNAME_TOKEN:
                	ASAbstractAdapter.this.notifyDataSetChanged();
                	break;
                case CLEAR_TOKEN:
                	// Cleared under the lock so the worker never reads the list half changed.
                	synchronized (mLock) {
                		ASAbstractAdapter.this.clear();
                	}
                	break;
            }
        }
        
        private void onFiltered(Object obj) {
            List<T> filteredList =  (List<T>)(obj);
			setData(filteredList);
        }

        /**
         * Shows the new list, tells the listener, then asks the worker to drop the unfiltered
         * copy.
         */
        private void onUpdateComplete(Object obj) {
            List<T> resList = (List<T>)(obj);
            setData(resList);
            if (null != mListener) {
                mListener.onUpdateComplete(resList);
            }
            
            // release ref - original data
            Message msg = mHandler.obtainMessage(CLEAR_ORIGDATA_TOKEN);
            mHandler.sendMessage(msg);
        }
    }
}
