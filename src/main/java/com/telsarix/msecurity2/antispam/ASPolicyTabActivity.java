/*
 * Hosts the anti-spam screen as an ActivityGroup with three tabs, each running its own child
 * activity: number rules, keyword rules and the block log. The selected tab is stored in a static
 * field when the screen stops and reselected when it starts again, except that a launch with
 * V3MCommon.ACTION_LOGLIST opens the log tab once. ASTabLayout reaches the tab host through
 * TabHandler to move one tab forward or back. Resuming the screen cancels the spam notification.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

public class ASPolicyTabActivity extends ActivityGroup
{
    private static final boolean DEBUG = false;
    private static final String TAG = "ASPolicyTabActivity";
    
    /**
     * Index of the log tab, the third one added by setupTabs; it must follow the tab order there.
     */
    static final int TABINDEX_LOG = 2;
    
    /**
     * Static so the last tab survives this activity being finished and created again within the
     * same process; written in onStop, read in onStart.
     */
    private static int sTabIndex = 0;
    
    private TabHost mTabHost;
    private final String strNumberList = "NumberList";
    private final String strKeywordList = "KeywordList";
    private final String strLogList = "LogList";
    /**
     * Set in onCreate for a log-list launch and consumed by the first onStart, so later restarts
     * return to the remembered tab.
     */
    private boolean m_bInvokedFromNoti = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Set content view        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.antispam_tabcontent);
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Setting up with the local activity manager is needed before tabs whose content is an
        // Intent can be added.
        mTabHost.setup(getLocalActivityManager());
        
        setupTabs();
        
        // Passing the handler lets the content layout request tab changes; when the view is not
        // found, no handler is set and no such requests arrive.
        ASTabLayout tablayout = (ASTabLayout)findViewById( android.R.id.tabcontent );
        if ( null != tablayout )
        {
            tablayout.setHandler( new TabHandler() );
        }
        
        if ( V3MCommon.ACTION_LOGLIST.equals( getIntent().getAction() ) )
        {
            m_bInvokedFromNoti = true;
        }
        
        ASUtil.queryDisplayNameFromNumber(null, null);
    }
    
    private void setupTabs()
    {
        // set button event : home
        Button btn = (Button)findViewById(R.id.home_btn);
        btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                ASPolicyTabActivity.this.finish();
            }
        });
        
        // set title
        TextView tv = (TextView)findViewById(R.id.antispam_tabtitle_bar);
        if ( null != tv )
        {
            tv.setText(R.string.SPAM_NUMB_TTL01);
        }

        Resources res = getResources();
        
        // add 01 : number tab
        Intent intent = new Intent(this, ASNumberListActivity.class);
        // Each tab's localized title also serves as its tag in newTabSpec.
        String title = (String)res.getText( R.string.SPAM_NUMB_TAB01 );
        View indicator = createIndicator( title, mTabHost );
        mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(indicator)
                .setContent(intent));

        // add 02 : keyword tab
        intent = new Intent(this, ASKeywordListActivity.class);
        title = (String)res.getText( R.string.SPAM_KEYW_TAB01 );
        indicator = createIndicator( title, mTabHost );
        mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(indicator)
                .setContent(intent));
        
        // add 03 : Log tab
        intent = new Intent(this, ASLogListActivity.class);
        title = (String)res.getText( R.string.SPAM_LOGS_TAB01 );
        indicator = createIndicator( title, mTabHost );
        mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(indicator)
                .setContent(intent));
    }
    
    /**
     * Inflates the tab label without attaching it, since addTab attaches the indicator itself; the
     * title is set only when the inflated root is a TextView.
     */
    private View createIndicator( String title, TabHost tabHost )
    {
        LayoutInflater inflator = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        View v = inflator.inflate(R.layout.antispam_tabspec, tabHost.getTabWidget(), false);
        if ( v instanceof TextView )
        {
            ((TextView)v).setText( title );
        }
        
        return v;
    }

    protected void onStart() {
        super.onStart();
        
        if ( m_bInvokedFromNoti )
        {
            // invoked from notification bar
            m_bInvokedFromNoti = false;
            
            mTabHost.setCurrentTab( TABINDEX_LOG );
        }
        else
        {
            // Returns to the tab saved by the last onStop, or the number tab (index 0) on the
            // first start.
            mTabHost.setCurrentTab( sTabIndex );
        }
                
    }

    protected void onStop()
    {
        super.onStop();
        
        // Saves the current tab for the next onStart, including by a new instance.
        sTabIndex = mTabHost.getCurrentTab();        
    }

    protected void onResume()
    {
        super.onResume();
        
        ASSpamFilter.cancelNotification( this );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onRestoreInstanceState( Bundle savedState )
    {
        super.onRestoreInstanceState( savedState );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
    }
    
    /**
     * Handles tab switch requests from ASTabLayout: TAB_NEXT moves to the next tab and TAB_PREV to the
     * previous one. If msg.obj holds a Handler, it gets a reply with the same what.
     */
    private final class TabHandler extends Handler
    {
        TabHandler()
        {
            super();
        }
        
        @Override
        public void handleMessage( Message msg )
        {
            // The reply's arg1 is 1 when a neighbouring tab existed in that direction before the
            // move. Example with three tabs: TAB_NEXT at index 1 has 1 < 2, so arg1 = 1; at index
            // 2 it gets 0. For TAB_PREV, arg1 is 1 for any index above 0.
            switch ( msg.what )
            {
            case ASTabLayout.TAB_NEXT:
                int index = mTabHost.getCurrentTab();
                int number = mTabHost.getTabWidget().getTabCount();
                mTabHost.setCurrentTab(index+1);
                
                Handler handle = ((Handler)msg.obj);
                if ( null != handle )
                {
                    Message cb_msg = handle.obtainMessage( msg.what );
                    cb_msg.arg1 = (index < number-1) ? 1 : 0;
                    handle.sendMessage( cb_msg );
                }
                break;
                
            case ASTabLayout.TAB_PREV:
                index = mTabHost.getCurrentTab();
                mTabHost.setCurrentTab(index-1);
                
                handle = ((Handler)msg.obj);
                if ( null != handle )
                {
                    Message cb_msg = handle.obtainMessage( msg.what );
                    cb_msg.arg1 = (index > 0) ? 1 : 0;
                    handle.sendMessage( cb_msg );
                }
               break;
            }
        }
    }
}
