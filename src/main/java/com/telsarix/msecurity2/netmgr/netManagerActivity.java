/*
 * Shows a two-tab network screen. One tab lists the access points stored under one of two policy
 * lists and lets the user delete one entry or all of them. The other tab shows a seven-day up/down
 * traffic graph plus last-month, this-month, week and today totals for Wi-Fi or 3G. Tab changes
 * come from the tab texts, from swipe messages handled by TabHandler and from regaining window
 * focus, and each change reloads the shown tab. The list tab queries through mDb on the UI thread.
 * The monitor tab first paints cached arrays, then runs doBackgroundJob, which refills them
 * through mJobDb and repaints in onPostExecute.
 */
package com.telsarix.msecurity2.netmgr;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.antispam.ASTabLayout;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMenuLayoutFactory;
import com.telsarix.v3mobileforalj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class netManagerActivity extends ListActivity 
{
	/**
	 * Bytes per GB, MB and KB, tried largest first by calcFileSize2String; index i pairs with
	 * FILE_SIZE_UNITS[i], and unit index 3 is used only for values under 1024.
	 */
	final private long[] FILE_SIZE_DIVIDERS = {1073741824, 1048576, 1024};
	final private String[] FILE_SIZE_UNITS = {"GB", "MB", "KB", " Bytes"};
	
	/**
	 * Static, so the chosen tab outlives this activity instance and is reapplied on the next
	 * window-focus gain; true means the AP list tab, false the monitor tab.
	 */
	private static boolean sIsApListView = true;
	private itemsListAdapter mAdapter;
	private netManagerDrawGraph mDrawGraph;
	/**
	 * Backing list shared with mAdapter, whose mItems is this same object, so filling or clearing
	 * it and then calling notifyDataSetChanged updates the list view.
	 */
	private ArrayList<itemsList> mItemLists;
	/**
	 * Stays zero until the first focused pass measures mMntGraphView; onWindowFocusChanged treats
	 * zero as the sign that mDrawGraph still has to be created.
	 */
	private int mMntGraphViewWidth;
	private int mMntGraphViewHeight;
	/**
	 * Set when a select button opens the choice dialog and cleared on a choice or a cancel, so
	 * taps made in between open nothing.
	 */
	private boolean mIsClicked;
	/**
	 * Picks the AP list: true sends "1" as the policy argument to the list and delete-all queries,
	 * false sends "-1".
	 */
	private boolean mIsWhiteView;
	/**
	 * Picks the monitor data: true uses the Wi-Fi arrays and job type 1, false uses the 3G arrays
	 * and type 2.
	 */
	private boolean mIsWifiView;
	/**
	 * Seven daily Wi-Fi values in date order for the graph, like the three arrays below;
	 * reDrawGraph writes them on the background thread and preDrawGraph reads them on the UI
	 * thread.
	 */
	private long[] mPreDrawWifiUpData = {0,0,0,0,0,0,0};
	private long[] mPreDrawWifiDownData = {0,0,0,0,0,0,0};
	private long[] mPreDraw3GUpData = {0,0,0,0,0,0,0};
	private long[] mPreDraw3GDownData = {0,0,0,0,0,0,0};
	/**
	 * Twelve formatted values in groups of three (total, up, down) for last month, this month,
	 * this week and today, in that order; preSetWifiDbData copies them to the text views by these
	 * indexes.
	 */
	private String[] mPreSetWifiDbData = {" 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", 
										  " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte"};
	/**
	 * Same twelve-slot layout as mPreSetWifiDbData, filled from the 3G columns by set3GDbData.
	 */
	private String[] mPreSet3GDbData = {" 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", 
										" 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte", " 0 Byte"};
	private String[] mGraphSelectItems;
	private String[] mApSelectItems;
	private RelativeLayout mrlayout01;
	private RelativeLayout mrlayout02;
	private ScrollView mScrollView;
	private TextView mApListTabText;
	private TextView mMormitorTabText;
	private LinearLayout mMntGraphView;
	private Button mApListSelectBtn;
	private Button mGraphSelectBtn;
	private TextView mAPListText;
	private TextView mAPListCountText;
	private Button mAPListDelAllBtn;
	private ImageView mGrayLine;
	private ImageView mImg01;
	private ImageView mImg02;
	private ImageView mImg03;
	private TextView mEmptyViewText;
	private DbWorker mDb;
	// the background job's own worker, so that its results don't mix with the list's queries
	private DbWorker mJobDb;
	private int mDeviceType;
	private TextView mTodayTotalText;
	private TextView mTodayUpText;
	private TextView mTodayDownText;
	private TextView mWeekTotalText;
	private TextView mWeekUpText;
	private TextView mWeekDownText;
	private TextView mMonthTotalText;
	private TextView mMonthUpText;
	private TextView mMonthDownText;
	private TextView mLastMonthTotalText;
	private TextView mLastMonthUpText;
	private TextView mLastMonthDownText;
	private TextView mOffText;
	/**
	 * True while the delete-all confirmation is showing; the delete-all button checks it, and
	 * every exit from that dialog (yes, no, cancel) clears it.
	 */
	private boolean mDoubleCheck = false;
	private PreferenceMgr mSetMgr;
	private V3MMenuLayoutFactory factory = null;
		
	/* Menu */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    // The menu is rebuilt each time it is about to show, so the delete-all item appears only
	    // while the AP list tab is active and has entries.
	    menu.clear();

	    setMenuTextSize();
		
	    if ((true == sIsApListView) && (0 < mItemLists.size()))
	    	menu.add(0, 1, 0, getResources().getString(R.string.COMMON_BTN_DELETE_ALL)).setIcon(R.drawable.menu_all_delete);
	    	
	    return super.onPrepareOptionsMenu(menu);
	}
	
	private void setMenuTextSize() {
		// A LayoutInflater accepts a factory only once, so the first call installs it and later
		// calls rerun the one already set.
		if(factory == null) {
			factory = new V3MMenuLayoutFactory();
			getLayoutInflater().setFactory(factory);
		} else {
			factory.rerun();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every selected item opens the delete-all confirmation; item 1 is the only item this
		// activity adds, and deleteAllDialog does nothing when the list is empty.
		deleteAllDialog();
		return super.onOptionsItemSelected(item);
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netmonitormain);
        
        mSetMgr = new PreferenceMgr(this);
        // The stored device type decides below whether the graph selector can switch to 3G.
        mDeviceType = mSetMgr.getIntValue("devicetype", 0);
        
        mIsWhiteView = true;
        mIsWifiView = false;
    	// mDb serves the list queries and deletes on the UI thread; mJobDb is used only from
    	// doBackgroundJob.
    	mDb = new DbWorker();    	
    	mJobDb = new DbWorker();
    	mItemLists = new ArrayList<itemsList>();
        mAdapter = new itemsListAdapter(this, R.layout.netmonitorcell, mItemLists);
        getListView().setVerticalFadingEdgeEnabled(true);
        getListView().setFadingEdgeLength(6);
        getListView().setCacheColorHint(Color.GRAY);
        // The layout must give the list a TextView empty view, because setApListView writes the
        // explanatory text for the current list into it.
        mEmptyViewText = (TextView)getListView().getEmptyView();
        
        mIsClicked = false;
        
    	mrlayout01 = (RelativeLayout)findViewById(R.id.nmmainrlayout01);
    	mrlayout02 = (RelativeLayout)findViewById(R.id.nmmainrlayout02);
		
		mScrollView = (ScrollView)findViewById(R.id.nmstatsscr01);
		mScrollView.setVerticalFadingEdgeEnabled(true);
		mScrollView.setFadingEdgeLength(6);
		mScrollView.setBackgroundColor(Color.GRAY);
		
		mOffText = (TextView)findViewById(R.id.nmstatstext29);
		
		mImg01 = (ImageView)findViewById(R.id.nmmainimg01);
		mImg01.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mImg02 = (ImageView)findViewById(R.id.nmmainimg02);
		mImg03 = (ImageView)findViewById(R.id.nmmainimg03);
		
        mApListTabText = (TextView)findViewById(R.id.nmmaintext02);
        mApListTabText.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View v) 
    		{
    			// Tapping the tab that is already shown does nothing, so no reload happens.
    			if (false == sIsApListView)
    			{
    				sIsApListView = true;
    				mrlayout02.setVisibility(View.INVISIBLE);
    				mrlayout01.setVisibility(View.VISIBLE);
    				setApListView(mIsWhiteView);
    			}
    		}
    	});
        
        mMormitorTabText = (TextView)findViewById(R.id.nmmaintext03);
        mMormitorTabText.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View v) 
    		{
    		    if (true == sIsApListView)
    		    {
    		    	sIsApListView = false;
    		    	mrlayout01.setVisibility(View.INVISIBLE);
    		    	mrlayout02.setVisibility(View.VISIBLE);
    		    	setMornitorView(mIsWifiView);
    		    }
    		}
    	});
		
		// Order matters: in itemSelectDialog, choice 0 selects the "1" list and choice 1 selects
		// the "-1" list.
		mApSelectItems = new String[] {getResources().getString(R.string.NETW_WIFI_MANA_ALLO_TAB011), getResources().getString(R.string.NETW_WIFI_MANA_BLOC_TAB012)};
        mApListSelectBtn = (Button)findViewById(R.id.nmaplistdropbtn01);
    	mApListSelectBtn.setOnClickListener(new OnClickListener()
    	{ 
    		@Override
    		public void onClick(View v) 
    		{  
    			if (!mIsClicked)
    			{
    				mIsClicked = true;
    				itemSelectDialog();
    			}
    		}
    	});
    	
    	// Order matters: choice 0 selects the 3G graph and choice 1 selects the Wi-Fi graph.
    	mGraphSelectItems = new String[] {getResources().getString(R.string.NETW_3G_MONI_TAB012), getResources().getString(R.string.NETW_WIFI_MONI_TAB011)};
    	mGraphSelectBtn = (Button)findViewById(R.id.nmstatsdropbtn01);
    	
    	// A Wi-Fi-only device never gets a click listener here, so it stays on the Wi-Fi graph.
    	if (V3MCommon.AHN_DEVICE_TYPE_WIFI != mDeviceType)
    	{
	    	mGraphSelectBtn.setOnClickListener(new OnClickListener()
	    	{ 
	    		@Override
	    		public void onClick(View v) 
	    		{  
	    			if (!mIsClicked)
	    			{
	    				mIsClicked = true;
	    				itemSelectDialog();
	    			}
	    		}
	    	});
    	}
    	else
    	{
    		// This device type only shows the Wi-Fi monitor
    		mGraphSelectBtn.setBackgroundColor(Color.WHITE);
    		mIsWifiView = true;
    	}
    	
        mAPListText = (TextView)findViewById(R.id.nmaplisttext03);
    	mAPListCountText = (TextView)findViewById(R.id.nmaplisttext04);
    	mAPListDelAllBtn = (Button)findViewById(R.id.nmaplistbtn01);
        mAPListDelAllBtn.setOnClickListener(new OnClickListener()
        { 
    		@Override
    		public void onClick(View v) 
    		{  
    			// Skips opening a second confirmation while one is already showing.
    			if (!mDoubleCheck)
    				deleteAllDialog();
    		}
    	});
    	
    	mGrayLine = (ImageView)findViewById(R.id.nmaplistimg02);
    	
    	mTodayTotalText = (TextView)findViewById(R.id.nmstatstext04);
		mTodayUpText = (TextView)findViewById(R.id.nmstatstext06);
    	mTodayDownText = (TextView)findViewById(R.id.nmstatstext08);
    	mWeekTotalText = (TextView)findViewById(R.id.nmstatstext10);
		mWeekUpText = (TextView)findViewById(R.id.nmstatstext12);
    	mWeekDownText = (TextView)findViewById(R.id.nmstatstext14);
    	mMonthTotalText = (TextView)findViewById(R.id.nmstatstext16);
		mMonthUpText = (TextView)findViewById(R.id.nmstatstext18);
    	mMonthDownText = (TextView)findViewById(R.id.nmstatstext20);
    	mLastMonthTotalText = (TextView)findViewById(R.id.nmstatstext22);
		mLastMonthUpText = (TextView)findViewById(R.id.nmstatstext24);
    	mLastMonthDownText = (TextView)findViewById(R.id.nmstatstext26);
        
        mMntGraphView = (LinearLayout)findViewById(R.id.nmstatswv01);
        // Zero marks the graph view as not yet created.
        mMntGraphViewWidth = 0;
        mMntGraphViewHeight = 0;
        
        ASTabLayout tablayout = (ASTabLayout)findViewById(R.id.nmmaingestures01);
        if (null != tablayout)
        {
        	// Swipe gestures on the tab layout arrive as TAB_NEXT or TAB_PREV messages on
        	// TabHandler.
        	tablayout.setHandler(new TabHandler());
        }        
        
    	// Set last, after every view the adapter and its row callbacks use has been bound.
    	setListAdapter(mAdapter);
    }
    
    /**
     * TAB_NEXT switches to the monitor tab and TAB_PREV to the AP list. When a Handler is passed
     * in msg.obj, it gets a message with the same what and arg1 = 1, but only if the tab actually
     * changed.
     */
    final private class TabHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case ASTabLayout.TAB_NEXT:
                if (true == sIsApListView)
                {
                    sIsApListView = false;
                    mrlayout01.setVisibility(View.INVISIBLE);
                    mrlayout02.setVisibility(View.VISIBLE);
                    setMornitorView(mIsWifiView);
	                // obj is an optional reply Handler, told only when the tab switch really
	                // happened.
	                Handler cbHandler = (Handler)msg.obj;
	                if(null != cbHandler)
	                {
	                    Message cbMsg = cbHandler.obtainMessage(msg.what);
	                    cbMsg.arg1 = 1; // Complete
	                    cbHandler.sendMessage(cbMsg);
	                }
                }
                break;
            case ASTabLayout.TAB_PREV:
                if (false == sIsApListView)
                {
                    sIsApListView = true;
                    mrlayout02.setVisibility(View.INVISIBLE);
                    mrlayout01.setVisibility(View.VISIBLE);
                    setApListView(mIsWhiteView);
	                Handler cbHandler = (Handler)msg.obj;
	                if(null != cbHandler)
	                {
	                    Message cbMsg = cbHandler.obtainMessage(msg.what);
	                    cbMsg.arg1 = 1; // Complete
	                    cbHandler.sendMessage(cbMsg);
	                }
                }
                break;
            }
        }
    }

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Runs on every focus gain, including when a dialog closes, so the current tab is reloaded
        // from the database each time.
        if (true == hasFocus)
        {
        	// The graph view is created once the container has been laid out
        	if (0 == mMntGraphViewWidth)
        	{
	        	// Views have no size during onCreate, so the size is read here; if the container
	        	// still measures 0 wide, creation is tried again on the next focus gain.
	        	mMntGraphViewWidth = mMntGraphView.getWidth();
				mMntGraphViewHeight = mMntGraphView.getHeight();
			    mDrawGraph = new netManagerDrawGraph(this, mMntGraphViewWidth, mMntGraphViewHeight);		
			    mMntGraphView.addView(mDrawGraph);
        	}
			    
    		if (true == sIsApListView)
    		{
    			mrlayout02.setVisibility(View.INVISIBLE);
    			mrlayout01.setVisibility(View.VISIBLE);
    			setApListView(mIsWhiteView);
    		}
    		else 
    		{
    			mrlayout01.setVisibility(View.INVISIBLE);
    			mrlayout02.setVisibility(View.VISIBLE);
    			setMornitorView(mIsWifiView);
    		}
        }
    }
	
	/**
	 * One row of the AP list, holding columns 0 and 1 of a policy list row.
	 */
	private class itemsList
	{
	    public String mName;
	    public String mMac;
	    public itemsList(String name, String mac)
	    { 
	    	mName = name; 
	    	mMac = mac;
	    }
	}
	
	/**
	 * Binds itemsList entries to netmonitorcell rows; each row has a delete button that removes
	 * the entry from both the list and the database.
	 */
	private class itemsListAdapter extends ArrayAdapter<itemsList> 
	{
	    private ArrayList<itemsList> mItems;
	    private Context ctx;
	    
	    public itemsListAdapter(Context context, int textViewResourceId, ArrayList<itemsList> items) 
	    {
	            super(context, textViewResourceId, items);
	            ctx = context;
	            this.mItems = items;
	    }
	    
	    @Override
	    public int getCount() 
	    {
	    	// The count comes from the shared mItems list, so it follows mItemLists after any
	    	// clear or add.
	    	return mItems.size();
	    }
	
	    @Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The position is captured when the row is bound, and the delete listener below
			// removes the adapter item at that position.
			final int pos = position;
	    	View v = convertView;
	    	final itemsList itemslist = mItems.get(position);
	    	
	    	// Recycled rows are reused, and only missing ones are inflated.
	    	if (v == null) 
	    	{
	    		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		v = vi.inflate(R.layout.netmonitorcell, null);
	    	}
	    	
	    	if (itemslist != null)
	    	{
	    		TextView nameText = (TextView)v.findViewById(R.id.netmgrcelltext01);
	    		TextView macText = (TextView)v.findViewById(R.id.netmgrcelltext02);
	    		ImageView deleteBtn = (ImageView)v.findViewById(R.id.netmgrcellimg01);
	    		// A fresh listener replaces the old one on every bind, so a recycled row acts on
	    		// the item it currently shows.
	    		deleteBtn.setOnClickListener(new OnClickListener()
                { 
	        		 @Override
		             public void onClick(View v) 
		             {  
		                 mAdapter.remove(mAdapter.getItem(pos));
		                 // The entry's mName and mMac together are the arguments of the policy
		                 // delete query.
		                 mDb.DbProcess(ctx, V3MCommon.SQLID_NM_SELECT_POLICY_DEL, new String[]{itemslist.mName, itemslist.mMac});
		                 Toast.makeText(netManagerActivity.this, getResources().getString(R.string.COMM_MESG_DES01), Toast.LENGTH_SHORT).show();
		                 
		                 // After the removal, the count header is hidden when the list is empty;
		                 // otherwise the count text is redrawn, so deleting one of 3 rows shows 2.
		                 int count = mAdapter.getCount();
		                 if (0 == count)
		                 {
		                 	RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
		                 	rlayout.setVisibility(View.GONE);
		                 	mGrayLine.setVisibility(View.INVISIBLE);
		                 }
		                 else
		                 {
		                 	RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
		                 	rlayout.setVisibility(View.VISIBLE);
		                 	mGrayLine.setVisibility(View.VISIBLE);
		                 	
		                 	mAPListCountText.setText(String.format(getResources().getString(R.string.NETW_WIFI_MANA_ALLO_TXT011), count));
		                 }
		             }
            	});
	    		
	    		nameText.setText(itemslist.mName);
	    		macText.setText(itemslist.mMac);
	    	}
	    	return v;
		}
	}
	
	/**
	 * Opens a choice list for the active tab; callers set mIsClicked first, and both the choice
	 * path and the cancel path clear it.
	 */
	private void itemSelectDialog()
	{
	    String[] items = null;
	    // The same dialog serves both tabs; the active tab picks the choices and decides how the
	    // chosen index is applied.
	    if (true == sIsApListView)
	    	items = mApSelectItems;
	    else
	    	items = mGraphSelectItems;
	        
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setItems(items, new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	dialog.dismiss();
	        	// Cleared before the choice is applied, so the select button works again right
	        	// away.
	        	mIsClicked = false;

	        	if (true == sIsApListView)
	        	{
		        	// Choice 0 is the first entry of mApSelectItems and maps to the "1" list.
		        	if (0 == whichButton)
		        	{
		        		mIsWhiteView = true;
		        		setApListView(mIsWhiteView);
		        	}
		        	else
		        	{
		        		mIsWhiteView = false;
		        		setApListView(mIsWhiteView);
		        	}
	        	}
	        	else
	        	{
		        	// Choice 0 is the 3G entry of mGraphSelectItems, so it clears mIsWifiView.
		        	if (0 == whichButton)
		        	{
		        		mIsWifiView = false;
		        		setMornitorView(mIsWifiView);
		        	}
		        	else
		        	{
		        		mIsWifiView = true;
		        		setMornitorView(mIsWifiView);
		        	}
	        	}
	        }
        });
		
		ab.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
				mIsClicked = false;
			}
		});
		
		AlertDialog dialog = ab.create();
		// A touch outside does not close the dialog; the back key cancels it and runs the cancel
		// listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog .show() ;
	}
	
	/**
	 * Asks for confirmation before deleting every entry of the shown list; a yes hands the work to
	 * deleteAllOk.
	 */
	private void deleteAllDialog()
	{
		// An empty list shows no dialog and leaves mDoubleCheck unchanged.
		if (0 < mItemLists.size())
		{
			mDoubleCheck = true;
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.COMMON_TTL_ALERT));
			alert.setIcon(R.drawable.alert_icon);
			alert.setMessage(getResources().getString(R.string.COMM_MESG_DES05));
			alert.setPositiveButton(getResources().getString(R.string.COMMON_BTN_YES), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					mDoubleCheck = false;
					// The flag is cleared before the delete runs, so the button works again
					// afterward.
					deleteAllOk();
				}
			});
			alert.setNegativeButton(getResources().getString(R.string.COMMON_BTN_NO), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					mDoubleCheck = false;
				} 
			});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					mDoubleCheck = false;
				}
			});
			
			AlertDialog dialog = alert.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	private void deleteAllOk()
	{	
		// The count header is hidden up front because the list always ends empty here.
		RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
		rlayout.setVisibility(View.GONE);
		
		// Deletes only the entries of the list being shown, chosen by the same "1" or "-1"
		// argument that loadList uses.
		if (true == mIsWhiteView)
			mDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_POLICY_DELALL, new String[]{"1"});
		else
			mDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_POLICY_DELALL, new String[]{"-1"});
		
		// Clearing the shared list and notifying the adapter empties the view without running
		// another query.
		mItemLists.clear();
		mGrayLine.setVisibility(View.INVISIBLE);
		mAdapter.notifyDataSetChanged();
		
		Toast.makeText(this, getResources().getString(R.string.COMM_MESG_DES02), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Loads one AP list into mItemLists through mDb, updates the header and notifies the adapter;
	 * true asks for the "1" list, false for the "-1" list.
	 */
	private void loadList(boolean isFirstView)
	{
		String[][] queryTable = null;
		// Cleared first, so a failed or empty query leaves an empty list and the empty-view text
		// shows.
		mItemLists.clear();
		
		boolean ret = false;
		if (true == isFirstView)
			ret = mDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_POLICY_LIST, new String[]{"1"});
		else
			ret = mDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_POLICY_LIST, new String[]{"-1"});
    	
    	// The header and gray line are shown only when the query succeeds and returns a table;
    	// both failure cases hide them.
    	if (true == ret)
    	{
    		queryTable = mDb.getResultTable();
    		if (null != queryTable)
    		{
	    		RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
	        	rlayout.setVisibility(View.VISIBLE);
	        	mGrayLine.setVisibility(View.VISIBLE);
	        	
	        	int size = queryTable.length;
	    		// Rows are added in reverse, so the last result row becomes the first list entry;
	    		// rows A, B, C show as C, B, A.
	    		for (int i=size-1; i>=0; --i)
	    		{
	    			mItemLists.add(new itemsList(queryTable[i][0], queryTable[i][1]));
	    		}
	    		
	    		// The count text uses the number of result rows, which equals the list size after
	    		// filling.
	    		mAPListCountText.setText(String.format(getResources().getString(R.string.NETW_WIFI_MANA_ALLO_TXT011), size));
    		}
    		else
    		{
    			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
	        	rlayout.setVisibility(View.GONE);
	        	mGrayLine.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.nmaplistrlayout02);
        	rlayout.setVisibility(View.GONE);
        	mGrayLine.setVisibility(View.INVISIBLE);
    	}
    	
    	mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Restyles the tabs for the AP list, sets the button, header and empty text for the chosen
	 * list, then reloads that list.
	 */
	private void setApListView(boolean isWhiteView)
	{
		// The selected tab gets the selected image and color index0, the other tab the default
		// image and index13; setMornitorView does the reverse.
		mImg02.setImageResource(R.drawable.tab2_selected);
		mApListTabText.setTextColor(getResources().getColor(R.color.index0));
		mImg03.setImageResource(R.drawable.tab2_default);
		mMormitorTabText.setTextColor(getResources().getColor(R.color.index13));
		
		if (true == isWhiteView)
		{
			mApListSelectBtn.setText(getString(R.string.NETW_WIFI_MANA_ALLO_TAB011));
			mAPListText.setText(getResources().getString(R.string.NETW_WIFI_MANA_ALLO_TXT01));
			mEmptyViewText.setText(getString(R.string.NETW_WIFI_MANA_ALLO_DES01) + "\n\n" + getString(R.string.NETW_WIFI_MANA_ALLO_DES02));
		}
		else
		{
			mApListSelectBtn.setText(getString(R.string.NETW_WIFI_MANA_BLOC_TAB012));
			mAPListText.setText(getResources().getString(R.string.NETW_WIFI_MANA_BLOC_TXT01));
			mEmptyViewText.setText(getString(R.string.NETW_WIFI_MANA_BLOC_DES01) + "\n\n" + getString(R.string.NETW_WIFI_MANA_BLOC_DES02));
		}
		
		// The reload runs synchronously on the UI thread once the labels have changed.
		loadList(isWhiteView);
	}
	
	/**
	 * Restyles the tabs for the monitor, then either shows cached statistics and starts a refresh
	 * job or shows the off message.
	 */
	private void setMornitorView(boolean isWifiView)
	{
		mImg03.setImageResource(R.drawable.tab2_selected);
		mMormitorTabText.setTextColor(getResources().getColor(R.color.index0));
		mImg02.setImageResource(R.drawable.tab2_default);
		mApListTabText.setTextColor(getResources().getColor(R.color.index13));
		
		if (true == isWifiView)
		{
			mGraphSelectBtn.setText(getString(R.string.NETW_WIFI_MONI_TAB011));
			
			// When the "nmmonitoring" preference (default 0) is not NET_MONITORING_ON, the
			// statistics are hidden, only the off message shows, and no query or job runs.
			if (V3MCommon.NET_MONITORING_ON == mSetMgr.getIntValue("nmmonitoring", 0))
			{
				mScrollView.setEnabled(true);
				mScrollView.setVisibility(View.VISIBLE);
				mOffText.setText("");
				// Values from the previous load appear at once; the background job then refreshes
				// them and repaints in onPostExecute.
				preDrawGraph(1);
				preSetWifiDbData();
				// Argument 1 selects the Wi-Fi arrays in the job; a new task object is needed each
				// time because an AsyncTask instance can be executed only once.
				new doBackgroundJob().execute(1);
			}
			else
			{
				mScrollView.setEnabled(false);
				mScrollView.setVisibility(View.GONE);
				mOffText.setText(getResources().getString(R.string.NETW_WIFI_MONI_DES02));
				mOffText.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			mGraphSelectBtn.setText(getString(R.string.NETW_3G_MONI_TAB012));
			
			if (V3MCommon.NET_MONITORING_ON == mSetMgr.getIntValue("nmmonitoring", 0))
			{
				mScrollView.setEnabled(true);
				mScrollView.setVisibility(View.VISIBLE);
				mOffText.setVisibility(View.GONE);
				preDrawGraph(2);
				preSet3GDbData();
				new doBackgroundJob().execute(2);
			}
			else
			{
				mScrollView.setEnabled(false);
				mScrollView.setVisibility(View.GONE);
				mOffText.setText(getResources().getString(R.string.NETW_WIFI_MONI_DES02));
				mOffText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Refreshes the graph and summary arrays off the UI thread and paints them when done; the
	 * Integer parameter is the data type, 1 for Wi-Fi or 2 for 3G.
	 */
	protected class doBackgroundJob extends AsyncTask<Integer, Integer, Integer> 
	{
	    @Override
	    protected Integer doInBackground(Integer... params) 
	    {
	        // The type is returned unchanged so that onPostExecute knows which arrays to paint.
	        int result = params[0];
	        
	        // Both steps only fill the shared arrays; the views are touched only in onPostExecute.
	        reDrawGraph(result);
	        
	        if (1 == result)
	        	setWifiDbData();
	        else if (2 == result)
	        	set3GDbData();
	        
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) 
	    {
	        super.onPostExecute(result);
	        // Runs on the UI thread after doInBackground and copies the freshly filled arrays into
	        // the graph and text views.
	        preDrawGraph(result.intValue());
	        if (1 == result)
	        	preSetWifiDbData();
	        else if (2 == result)
	        	preSet3GDbData();
	    }
	}
	
	/**
	 * Fills one type's seven-day graph arrays from the week query through mJobDb; it is called on
	 * the background thread.
	 */
	private void reDrawGraph(int type)
	{
		Calendar currentCal = Calendar.getInstance();
		// Date keys from today (j=0) back to six days ago (j=6), in the same yyyyMMdd form as the
		// week query's first column.
		String[] week = {calcDate2String(currentCal, 0),
		                  calcDate2String(currentCal, -1),
		                  calcDate2String(currentCal, -2),
		                  calcDate2String(currentCal, -3),
		                  calcDate2String(currentCal, -4),
		                  calcDate2String(currentCal, -5),
		                  calcDate2String(currentCal, -6)};
		
		String[][] dbResult;				
		// The week query takes no arguments, and its rows are matched to days by their date
		// column.
		boolean result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_WEEK, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			// When the query fails or returns no table, every array keeps its previous values.
			if (null != dbResult)
			{
				// All four arrays are zeroed, not just those of the requested type, so days
				// without a row draw as 0.
				for (int k=0; k<7; ++k)
				{
					mPreDrawWifiUpData[k] = 0; mPreDrawWifiDownData[k] = 0;
					mPreDraw3GUpData[k] = 0; mPreDraw3GDownData[k] = 0;
				}
				
				// Oldest day goes to index 0, today to index 6
				for (int j=0; j<week.length; ++j)
				{
					for (int i=0; i<dbResult.length; ++i)
					{
						// Day j goes to index 6-j, so a row dated two days ago fills index 4; only
						// the first matching row for each day is used.
						if (true == week[j].equals(dbResult[i][0]))
						{
							if (1 == type)
							{
								// Column 2 is stored as Wi-Fi up and column 1 as Wi-Fi down; type
								// 2 uses columns 4 and 3 in the same way.
								mPreDrawWifiUpData[6-j] = Long.parseLong(dbResult[i][2]);
						    	mPreDrawWifiDownData[6-j] = Long.parseLong(dbResult[i][1]);
							}
							else if (2 == type)
							{
								mPreDraw3GUpData[6-j] = Long.parseLong(dbResult[i][4]);
						    	mPreDraw3GDownData[6-j] = Long.parseLong(dbResult[i][3]);
							}
							
							break;
						}
					}
				}
			}
		}
	}
	
	private void preDrawGraph(int type)
	{
		// Until onWindowFocusChanged has created the graph, mDrawGraph is null and this does
		// nothing.
		if (null != mDrawGraph)
		{
			if (1 == type)
				mDrawGraph.setDatas(mPreDrawWifiUpData, mPreDrawWifiDownData);
			else if (2 == type)
				mDrawGraph.setDatas(mPreDraw3GUpData, mPreDraw3GDownData);
			
			// invalidate schedules a redraw with the data just set.
			mDrawGraph.invalidate();
		}
	}
	
	private void preSetWifiDbData()
	{
		// Slots 0-2 go to the last-month views, and so on in groups of three up to slots 9-11 for
		// today.
		mLastMonthTotalText.setText(mPreSetWifiDbData[0]);
		mLastMonthUpText.setText(mPreSetWifiDbData[1]);
		mLastMonthDownText.setText(mPreSetWifiDbData[2]);
		mMonthTotalText.setText(mPreSetWifiDbData[3]);
		mMonthUpText.setText(mPreSetWifiDbData[4]);
		mMonthDownText.setText(mPreSetWifiDbData[5]);
		mWeekTotalText.setText(mPreSetWifiDbData[6]);
		mWeekUpText.setText(mPreSetWifiDbData[7]);
		mWeekDownText.setText(mPreSetWifiDbData[8]);
		mTodayTotalText.setText(mPreSetWifiDbData[9]);
		mTodayUpText.setText(mPreSetWifiDbData[10]);
		mTodayDownText.setText(mPreSetWifiDbData[11]);
	}
	
	private void preSet3GDbData()
	{
		mLastMonthTotalText.setText(mPreSet3GDbData[0]);
		mLastMonthUpText.setText(mPreSet3GDbData[1]);
		mLastMonthDownText.setText(mPreSet3GDbData[2]);
		mMonthTotalText.setText(mPreSet3GDbData[3]);
		mMonthUpText.setText(mPreSet3GDbData[4]);
		mMonthDownText.setText(mPreSet3GDbData[5]);
		mWeekTotalText.setText(mPreSet3GDbData[6]);
		mWeekUpText.setText(mPreSet3GDbData[7]);
		mWeekDownText.setText(mPreSet3GDbData[8]);
		mTodayTotalText.setText(mPreSet3GDbData[9]);
		mTodayUpText.setText(mPreSet3GDbData[10]);
		mTodayDownText.setText(mPreSet3GDbData[11]);
	}
	
	/**
	 * Fills mPreSetWifiDbData from four summary queries through mJobDb on the background thread;
	 * preSetWifiDbData later shows the result.
	 */
	private void setWifiDbData()
	{
		String[][] dbResult;
		
		// Each of the four queries follows one pattern: on failure or no table its three slots
		// become " 0 Byte"; otherwise row 0 column 1 is shown as up, column 0 as down, and their
		// sum as total.
		boolean result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_LASTMONTH, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				// Total is the sum of both columns; 1024 down and 2048 up give 3072, shown as "
				// 3.00 KB".
				long total = Long.parseLong(dbResult[0][0]) + Long.parseLong(dbResult[0][1]);
				mPreSetWifiDbData[0] = calcFileSize2String(total);
				mPreSetWifiDbData[1] = calcFileSize2String(Long.parseLong(dbResult[0][1]));
				mPreSetWifiDbData[2] = calcFileSize2String(Long.parseLong(dbResult[0][0]));
			}
			else
			{
				mPreSetWifiDbData[0] = " 0 Byte";
				mPreSetWifiDbData[1] = " 0 Byte";
				mPreSetWifiDbData[2] = " 0 Byte";
			}
		}
		else
		{
			mPreSetWifiDbData[0] = " 0 Byte";
			mPreSetWifiDbData[1] = " 0 Byte";
			mPreSetWifiDbData[2] = " 0 Byte";
		}
		
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_THISMONTH, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = Long.parseLong(dbResult[0][0]) + Long.parseLong(dbResult[0][1]);
				mPreSetWifiDbData[3] = calcFileSize2String(total);
				mPreSetWifiDbData[4] = calcFileSize2String(Long.parseLong(dbResult[0][1]));
				mPreSetWifiDbData[5] = calcFileSize2String(Long.parseLong(dbResult[0][0]));
			}
			else
			{
				mPreSetWifiDbData[3] = " 0 Byte";
				mPreSetWifiDbData[4] = " 0 Byte";
				mPreSetWifiDbData[5] = " 0 Byte";
			}
		}
		else
		{
			mPreSetWifiDbData[3] = " 0 Byte";
			mPreSetWifiDbData[4] = " 0 Byte";
			mPreSetWifiDbData[5] = " 0 Byte";
		}
		
		// Summed over every returned row: column 2 is added to up, column 1 to down, and both to
		// total.
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_WEEK, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = 0, up = 0, down = 0;
				for (int i=0; i<dbResult.length; ++i)
				{
					total += Long.parseLong(dbResult[i][1]) + Long.parseLong(dbResult[i][2]);
					up += Long.parseLong(dbResult[i][2]);
					down += Long.parseLong(dbResult[i][1]);
				}
				
				mPreSetWifiDbData[6] = calcFileSize2String(total);
				mPreSetWifiDbData[7] = calcFileSize2String(up);
				mPreSetWifiDbData[8] = calcFileSize2String(down);
			}
			else
			{
				mPreSetWifiDbData[6] = " 0 Byte";
				mPreSetWifiDbData[7] = " 0 Byte";
				mPreSetWifiDbData[8] = " 0 Byte";
			}
		}
		else
		{
			mPreSetWifiDbData[6] = " 0 Byte";
			mPreSetWifiDbData[7] = " 0 Byte";
			mPreSetWifiDbData[8] = " 0 Byte";
		}
		
		Calendar currentCal = Calendar.getInstance();
		// Today's query takes today's yyyyMMdd string as its only argument.
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_TODAY, new String[]{calcDate2String(currentCal, 0)});
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = Long.parseLong(dbResult[0][0]) + Long.parseLong(dbResult[0][1]);
				mPreSetWifiDbData[9] = calcFileSize2String(total);
				mPreSetWifiDbData[10] = calcFileSize2String(Long.parseLong(dbResult[0][1]));
				mPreSetWifiDbData[11] = calcFileSize2String(Long.parseLong(dbResult[0][0]));
			}
			else
			{
				mPreSetWifiDbData[9] = " 0 Byte";
				mPreSetWifiDbData[10] = " 0 Byte";
				mPreSetWifiDbData[11] = " 0 Byte";
			}
		}
		else
		{
			mPreSetWifiDbData[9] = " 0 Byte";
			mPreSetWifiDbData[10] = " 0 Byte";
			mPreSetWifiDbData[11] = " 0 Byte";
		}
	}
	
	/**
	 * Same layout as setWifiDbData, but uses the 3G columns: 2 and 3 for down and up in the
	 * summary queries, and 3 and 4 in the daily rows.
	 */
	private void set3GDbData()
	{
		String[][] dbResult;
		
		boolean result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_LASTMONTH, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = Long.parseLong(dbResult[0][2]) + Long.parseLong(dbResult[0][3]);
				mPreSet3GDbData[0] = calcFileSize2String(total);
				mPreSet3GDbData[1] = calcFileSize2String(Long.parseLong(dbResult[0][3]));
				mPreSet3GDbData[2] = calcFileSize2String(Long.parseLong(dbResult[0][2]));
			}
			else
			{
				mPreSet3GDbData[0] = " 0 Byte";
				mPreSet3GDbData[1] = " 0 Byte";
				mPreSet3GDbData[2] = " 0 Byte";
			}
		}
		else
		{
			mPreSet3GDbData[0] = " 0 Byte";
			mPreSet3GDbData[1] = " 0 Byte";
			mPreSet3GDbData[2] = " 0 Byte";
		}
		
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_THISMONTH, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = Long.parseLong(dbResult[0][2]) + Long.parseLong(dbResult[0][3]);
				mPreSet3GDbData[3] = calcFileSize2String(total);
				mPreSet3GDbData[4] = calcFileSize2String(Long.parseLong(dbResult[0][3]));
				mPreSet3GDbData[5] = calcFileSize2String(Long.parseLong(dbResult[0][2]));
			}
			else
			{
				mPreSet3GDbData[3] = " 0 Byte";
				mPreSet3GDbData[4] = " 0 Byte";
				mPreSet3GDbData[5] = " 0 Byte";
			}
		}
		else
		{
			mPreSet3GDbData[3] = " 0 Byte";
			mPreSet3GDbData[4] = " 0 Byte";
			mPreSet3GDbData[5] = " 0 Byte";
		}
		
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_WEEK, null);
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = 0, up = 0, down = 0;
				for (int i=0; i<dbResult.length; ++i)
				{
					// For two rows with down 100 and 200 and up 50 and 0, the result is down 300,
					// up 50 and total 350, shown as " 350 Bytes".
					total += Long.parseLong(dbResult[i][3]) + Long.parseLong(dbResult[i][4]);
					up += Long.parseLong(dbResult[i][4]);
					down += Long.parseLong(dbResult[i][3]);
				}
				
				mPreSet3GDbData[6] = calcFileSize2String(total);
				mPreSet3GDbData[7] = calcFileSize2String(up);
				mPreSet3GDbData[8] = calcFileSize2String(down);
			}
			else
			{
				mPreSet3GDbData[6] = " 0 Byte";
				mPreSet3GDbData[7] = " 0 Byte";
				mPreSet3GDbData[8] = " 0 Byte";
			}
		}
		else
		{
			mPreSet3GDbData[6] = " 0 Byte";
			mPreSet3GDbData[7] = " 0 Byte";
			mPreSet3GDbData[8] = " 0 Byte";
		}
		
		Calendar currentCal = Calendar.getInstance();
		// Uses the same date argument as the Wi-Fi today query.
		result = mJobDb.DbProcess(this, V3MCommon.SQLID_NM_SELECT_DATA_TODAY, new String[]{calcDate2String(currentCal, 0)});
		if (true == result)
		{
			dbResult = mJobDb.getResultTable();
			if (null != dbResult)
			{
				long total = Long.parseLong(dbResult[0][2]) + Long.parseLong(dbResult[0][3]);
				mPreSet3GDbData[9] = calcFileSize2String(total);
				mPreSet3GDbData[10] = calcFileSize2String(Long.parseLong(dbResult[0][3]));
				mPreSet3GDbData[11] = calcFileSize2String(Long.parseLong(dbResult[0][2]));
			}
			else
			{
				mPreSet3GDbData[9] = " 0 Byte";
				mPreSet3GDbData[10] = " 0 Byte";
				mPreSet3GDbData[11] = " 0 Byte";
			}
		}
		else
		{
			mPreSet3GDbData[9] = " 0 Byte";
			mPreSet3GDbData[10] = " 0 Byte";
			mPreSet3GDbData[11] = " 0 Byte";
		}
	}
	
	private String calcDate2String(Calendar date, int calc)
	{
		Date calcdate = new Date();
		// A new formatter is made on each call, using the default time zone and locale.
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
		// Moves the time by calc whole 24-hour days in milliseconds, so calc -1 gives yesterday's
		// date; the int product stays in range for the calc values 0 to -6 used here, at most
		// -518400000.
		calcdate.setTime(date.getTimeInMillis() + 86400000 * calc);
		return simple.format(calcdate);
	}
	
	/**
	 * Formats a byte count with two decimals in GB, MB or KB, or as a plain byte count below 1024.
	 */
	private String calcFileSize2String(long value)
	{
		String ret = null;
		// Values of 0 and 1, and negative values, skip scaling and take the singular " Byte"
		// suffix, as in " 0 Byte".
		if (value > 1)
		{
			for (int i=0; i<3; ++i) 
			{
				final long divider = FILE_SIZE_DIVIDERS[i];
				// The largest divisor is tried first; 1572864 is below 1073741824 but at least
				// 1048576, so it becomes " 1.50 MB".
				if (value >= divider) 
				{
					// Two decimals from a float division; String.format uses the default locale,
					// so the decimal separator can vary.
					ret = String.format(" %.2f %s", (float)value / divider, FILE_SIZE_UNITS[i]);
					break;
	            }
	            else
	            {
	            	// Only after the KB test fails is the value printed unscaled, so 500 gives "
	            	// 500 Bytes".
	            	if (2 == i)
	            		ret = " " + value + FILE_SIZE_UNITS[3];
	            }
			}
		}
		else
		{
			ret = " " + value + " Byte";
		}
		return ret;
	}
}
