/*
 * Lets the user pick phone numbers from recent calls, recent SMS or contacts, chosen by an int
 * intent extra, and passes the picked entries back through a process-wide holder. onCreate picks
 * one of three ASAbstractAdapter subclasses for that source. onResume starts its asynchronous
 * load, shows a loading dialog and registers an observer that refreshes the header and closes the
 * dialog when data arrives. Every row checkbox feeds one shared listener that edits
 * mResultNumbers, the single selection list behind the add button, the header count and each row's
 * checked state. Pressing add stores a copy of the selection in ResultDeposit before finishing, so
 * the caller reads the numbers from there, not from the result intent.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telsarix.v3mobileforalj.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ASNumberAddFromDBActivity extends ListActivity {
	
	private static final String TAG = "ASNumberAddActivity";
	private static final boolean DEBUG = false;
	
	/**
	 * Intent extra key for the source type; a missing value or one outside
	 * DBTYPE_CALLLOG..DBTYPE_CONTACT makes onCreate finish at once.
	 */
	public static final String INTENT_EXTRADATA_DBTYPE	= "DBTYPE";
	
	public static final int DBTYPE_CALLLOG	= 0;
	public static final int DBTYPE_SMSLOG	= 1;
	public static final int DBTYPE_CONTACT	= 2;
	
	/**
	 * Selection shared by all rows. It stays null until the first check or the first header update
	 * with rows. contains and remove depend on ContactInfo equality. Because checkItem takes
	 * ContactInfo yet receives call and SMS entries, both entry types are ContactInfo subtypes.
	 */
	private List<ASUtil.ContactInfo> mResultNumbers = null;
	
	private DataSetObserver mDataSetObserver = null;	
	private LayoutInflater mInflater;	
	private ASAbstractAdapter<?> mAdapter;	
	/**
	 * Maps number to display name. Only found names are stored, so a number with no contact is
	 * queried again every time it appears.
	 */
	private HashMap<String, String> mContactCache;
	/**
	 * One instance serves every row; it finds the row's entry through the checkbox tag set in
	 * createView.
	 */
	private ASCheckedListener mCheckedListener = new ASCheckedListener();
	
	/**
	 * Non-null while a load is pending. It is cleared by the observer, or by onDestroy if no
	 * change ever arrives.
	 */
	private ASUtil.LoadingDialog loadingDlg = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		Intent intent = getIntent();
		
		// -1 is a sentinel that fails the range check below when there is no intent.
		int dbtype = -1;
		if(intent != null)
			dbtype = intent.getIntExtra(INTENT_EXTRADATA_DBTYPE, -1);
		
		if(dbtype < DBTYPE_CALLLOG || dbtype > DBTYPE_CONTACT) {
			finish();
			return;
		}
		
		setContentView(R.layout.antispam_numberaddfromdb);
		
		TextView tv = (TextView) findViewById(R.id.antispam_tabtitle_bar);
		TextView tvEmpty = (TextView) findViewById(R.id.noitem);
		if(tv != null) {
			String txt = null;
			String txtEmpty = null;
									
			// The title, the empty-list text and the adapter are chosen together. The default
			// branch cannot run because of the range check above.
			switch(dbtype) {
				case DBTYPE_CALLLOG:
					txt = getString(R.string.SPAM_NUMB_ADD_CALL_TTL01);
					txtEmpty = getString(R.string.SPAM_NUMB_ADD_CALL_DES01);
					mAdapter = new CallLogAdapter(this, null);
					break;
				case DBTYPE_SMSLOG:
					txt = getString(R.string.SPAM_NUMB_ADD_SMS_TTL01);
					txtEmpty = getString(R.string.SPAM_NUMB_ADD_SMS_DES02);
					mAdapter = new SMSLogAdapter(this, null);				    
					break;		
				case DBTYPE_CONTACT:
					txt = getString(R.string.SPAM_NUMB_ADD_CONT_TTL01);
					txtEmpty = getString(R.string.SPAM_NUMB_ADD_CONT_DES01);
					mAdapter = new ContactAdapter(this, null);				    
					break;		
				default:
					txt = "NONE";
					txtEmpty = "N/A";
					break;
			}
			
			tv.setText(txt);	
			tvEmpty.setText(txtEmpty);
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ASUtil.setListStyle(getListView());
		setListAdapter(mAdapter);
		
		// Created before any load starts, because loading begins only in onResume and the call and
		// SMS queries read this cache.
		mContactCache = new HashMap<String, String>();
		setupBtns();		
	}
	
	private void setupBtns() {
	
		View vheader = findViewById(R.id.header);
		// The header stays hidden until updateHeader sees at least one row.
		vheader.setVisibility(View.GONE);
		
		Button btn = (Button) findViewById(R.id.home_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});		
		
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btn = (Button) findViewById(R.id.btn_add);
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// RESULT_OK carries no data. The add button is disabled while nothing is selected,
				// so this normally runs with a non-empty selection.
				setResult(RESULT_OK);
				// hand a copy of the selection over to the caller
				if(mResultNumbers != null) {
					List<ASUtil.ContactInfo> nums = new LinkedList<ASUtil.ContactInfo>(mResultNumbers);
					ResultDeposit.getInst().setResult(nums);
				} else
					ResultDeposit.getInst().setResult(null);
				finish();
			}
		});
		
		// Starts disabled, because the selection is still null here.
		updateAddBtnState();
		
	}
	
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, so the rows pick up call, SMS or contact changes made while
		// paused. A new dialog is created only when none is showing.
		mAdapter.asyncUpdate();		
		
		if(loadingDlg==null)
			loadingDlg = ASUtil.LoadingDialog.start(this, getString(R.string.COMM_MESG_DES07));
		// A fresh observer each time. onPause unregisters it, so at most one observer is
		// registered between resume and pause.
		mDataSetObserver = new DataSetObserver() {
			public void onChanged() {
				updateHeader();
				
				if(loadingDlg!=null) {
					loadingDlg.stop();
					loadingDlg = null;
				}
			}
			
			// Invalidation only closes the dialog; the header keeps its last state.
			public void onInvalidated() {				
				if(loadingDlg!=null) {
					loadingDlg.stop();
					loadingDlg = null;
				}
			}						
		};
		mAdapter.registerDataSetObserver(mDataSetObserver);
		
	}
	
	public void onPause() {
		super.onPause();
		
		if(mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mDataSetObserver = null;
		}
	}
	
	/**
	 * Closes the dialog if the activity ends before the load reported a change.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		if(loadingDlg!=null) {
			loadingDlg.stop();
			loadingDlg = null;
		}
	}
	
	/**
	 * Used by the call and SMS queryData for each entry. For example, five calls from one saved
	 * number cost one contact lookup, then four cache hits.
	 */
	private String getPhoneName(String number) {
		String name = mContactCache.get(number);
		if( name == null) {			
			name = ASUtil.queryDisplayNameFromNumber(this, number);
			if(name != null)
				mContactCache.put(number, name);							
		}
		return name;
	}
	
	
	/**
	 * Enabled only with at least one selected entry. Unchecking the last one leaves size 0 and
	 * disables the button.
	 */
	private void updateAddBtnState() {
		
		View btn = findViewById(R.id.btn_add);
		if(btn != null) {
			if(mResultNumbers != null && mResultNumbers.size() > 0)
				btn.setEnabled(true);
			else
				btn.setEnabled(false);
		}
	}
	
	/**
	 * Shows the header only when the adapter has rows, and fills it with the selected count. For
	 * example, 3 rows with 1 checked formats the text with 1. The selection is created here if
	 * needed, so an untouched list shows 0. The same string resource is used for all three
	 * sources.
	 */
	private void updateHeader() {
		int size = 0;
		if( mAdapter != null)
			size = mAdapter.getCount();
		
		View vheader = findViewById(R.id.header);
		if(size > 0) {
			vheader.setVisibility(View.VISIBLE);
			
			TextView tv = (TextView) findViewById(R.id.antispam_status);
			if(tv != null) {
				if(mResultNumbers == null)
					mResultNumbers = new LinkedList<ASUtil.ContactInfo>();
				
				int count = mResultNumbers.size();
				
				tv.setText(String.format(getString(R.string.SPAM_NUMB_ADD_CALL_TXT01), count));
			}
			
		} else
			vheader.setVisibility(View.GONE);
		
	}
	
	// Selected items are checked, except numbers already registered in the policy.
	private boolean checkItem(ASUtil.ContactInfo item) {
		boolean bTobeChecked = false;
		if(mResultNumbers != null)
			bTobeChecked = mResultNumbers.contains(item);
		// Runs on every row bind, so a number already registered always draws unchecked, even if
		// it sits in the selection.
		if (ASPolicyManager.isNumberDuplicate(this, item.number))
			bTobeChecked = false;
		return bTobeChecked;
	}
	
	/**
	 * Checking a registered number only shows a toast. The box is then reset to unchecked when
	 * notifyDataSetChanged redraws the row through checkItem.
	 */
	private final class ASCheckedListener implements CompoundButton.OnCheckedChangeListener {		
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

			ASUtil.ContactInfo item = (ASUtil.ContactInfo) btn.getTag();
			if(item != null) {
				
				if(isChecked) {
					
					if (ASPolicyManager.isNumberDuplicate(ASNumberAddFromDBActivity.this,
							item.number)) {
						ASUtil.showToastMessage(
								ASNumberAddFromDBActivity.this,
								getString(R.string.SPAM_NUMB_MESG_DES03));
					} else {

						if (mResultNumbers == null)
							mResultNumbers = new LinkedList<ASUtil.ContactInfo>();
						// The guard keeps an entry from being added twice if its box reports
						// checked again.
						if (!mResultNumbers.contains(item))
							mResultNumbers.add(item);
					}
				} else {					
					if(mResultNumbers != null)
						mResultNumbers.remove(item);
				}
				
				updateAddBtnState();
				// Redraws the rows so their boxes match the selection and the policy check.
				mAdapter.notifyDataSetChanged();
				updateHeader();
			}
			
		}
	}
	
	/**
	 * Each call row shows the number, the contact name in parentheses when one exists, and the
	 * formatted date; the message view is hidden.
	 */
	private final class CallLogAdapter extends ASAbstractAdapter<ASUtil.CallLogInfo> {

		CallLogAdapter(Context cxt, ASAbstractAdapter.UpdateListener l) {
			super(cxt, l);
		}
		
		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View li;
			if(convertView == null)
				li = mInflater.inflate(R.layout.antispam_numberadditemfromdb, parent, false);
			else
				li = convertView;
			
			ASUtil.CallLogInfo item = getItem(pos);
			
			TextView tv = (TextView) li.findViewById(R.id.antispam_number);
			if(tv != null)
				tv.setText(formatNumber(item.number));
			
			tv = (TextView) li.findViewById(R.id.antispam_contactname);
			if(tv != null) {
				if(TextUtils.isEmpty(item.name) == false) {
					tv.setVisibility(View.VISIBLE);
					tv.setText("("+item.name+")");
				} else
					tv.setVisibility(View.GONE);
			}			
			
			tv = (TextView) li.findViewById(R.id.antispam_date);
			if(tv != null) {				
				tv.setText(ASUtil.TimeMaker.getInst(ASNumberAddFromDBActivity.this).make(ASUtil.getTimeFromMillis(item.date)));
			}
			
			View h = li.findViewById(R.id.antispam_message);
			if(h != null)
				h.setVisibility(View.GONE);
			
			CheckBox check = (CheckBox) li.findViewById(R.id.antispam_check);
			if(check != null) {
				check.setTag(item);
				boolean toBeChecked = checkItem(item);
				// The listener is removed before setChecked, so setting the state on a recycled
				// view does not fire onCheckedChanged and change the selection for an entry the
				// user never touched.
				check.setOnCheckedChangeListener(null);
				check.setChecked(toBeChecked);
				check.setOnCheckedChangeListener(mCheckedListener);
			}
			
			
			return li;
		}

		@Override
		protected List<ASUtil.CallLogInfo> queryData(Context context) {
			// Each entry's name is filled from getPhoneName; entries with no contact keep a null
			// name, which hides the name view.
			List<ASUtil.CallLogInfo> result = ASUtil.queryRecentCalls(context);
			for(ASUtil.CallLogInfo item : result) {
				item.name = getPhoneName(item.number);
			}
			return result;
		}
		
	}
	
	/**
	 * Same row layout as the call list, plus the message body shown in the message view.
	 */
	private final class SMSLogAdapter extends ASAbstractAdapter<ASUtil.SMSLogInfo> {

		SMSLogAdapter(Context cxt, ASAbstractAdapter.UpdateListener l) {
			super(cxt, l);
		}
		
		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View li;
			if(convertView == null)
				li = mInflater.inflate(R.layout.antispam_numberadditemfromdb, parent, false);
			else
				li = convertView;
			
			ASUtil.SMSLogInfo item = getItem(pos);
			
			TextView tv = (TextView) li.findViewById(R.id.antispam_number);
			if(tv != null)
				tv.setText(formatNumber(item.number));
			
			tv = (TextView) li.findViewById(R.id.antispam_contactname);
			if(tv != null) {
				if(TextUtils.isEmpty(item.name) == false) {
					tv.setVisibility(View.VISIBLE);
					tv.setText("("+item.name+")");
				} else
					tv.setVisibility(View.GONE);
			}
			
			tv = (TextView) li.findViewById(R.id.antispam_date);
			if(tv != null) {				
				String timetxt = ASUtil.TimeMaker.getInst(ASNumberAddFromDBActivity.this).make(ASUtil.getTimeFromMillis(item.date));
				tv.setText(timetxt);
			}
			
			tv = (TextView) li.findViewById(R.id.antispam_message);
			if(tv != null)
				tv.setText(item.body);
			
			CheckBox check = (CheckBox) li.findViewById(R.id.antispam_check);
			if(check != null) {
				check.setTag(item);
				boolean toBeChecked = checkItem(item);
				check.setOnCheckedChangeListener(null);
				check.setChecked(toBeChecked);
				check.setOnCheckedChangeListener(mCheckedListener);
			}
			
			return li;
		}

		@Override
		protected List<ASUtil.SMSLogInfo> queryData(Context context) {
			List<ASUtil.SMSLogInfo> result = ASUtil.queryRecentSms(context);
			for(ASUtil.SMSLogInfo item : result) {
				item.name = getPhoneName(item.number);
			}
			return result;
		}
		
	}
	
	/**
	 * Contact rows put the name in the message view and hide the name and date views. queryData
	 * does no name lookup, because the contact query already returns names.
	 */
	private final class ContactAdapter extends ASAbstractAdapter<ASUtil.ContactInfo> {

		ContactAdapter(Context cxt, ASAbstractAdapter.UpdateListener l) {
			super(cxt, l);
		}
		
		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View li;
			if(convertView == null)
				li = mInflater.inflate(R.layout.antispam_numberadditemfromdb, parent, false);
			else
				li = convertView;
			
			ASUtil.ContactInfo item = getItem(pos);
			
			TextView tv = (TextView) li.findViewById(R.id.antispam_number);
			if(tv != null)
				tv.setText(formatNumber(item.number));
			
			tv = (TextView) li.findViewById(R.id.antispam_message);
			if(tv != null) {
				if(TextUtils.isEmpty(item.name) == false) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(item.name);
				} else
					tv.setVisibility(View.GONE);
			}
			
			View h = li.findViewById(R.id.antispam_contactname);
			if(h != null)
				h.setVisibility(View.GONE);
			
			h = li.findViewById(R.id.antispam_date);
			if(h != null)
				h.setVisibility(View.GONE);
			
			CheckBox check = (CheckBox) li.findViewById(R.id.antispam_check);
			if(check != null) {
				check.setTag(item);
				boolean toBeChecked = checkItem(item);
				check.setOnCheckedChangeListener(null);
				check.setChecked(toBeChecked);
				check.setOnCheckedChangeListener(mCheckedListener);
			}
			
			return li;
		}

		@Override
		protected List<ASUtil.ContactInfo> queryData(Context context) {
			List<ASUtil.ContactInfo> result = ASUtil.queryContacts(context);			
			return result;
		}
		
	}
	
	// Holds the selected numbers for the activity that started this one.
	public static final class ResultDeposit {
		/**
		 * Created on the first getInst call and then reused for the rest of the process.
		 */
		private static ResultDeposit sInst = null;
		
		/**
		 * Keeps the last list passed to setResult until it is replaced. Cancel and home do not
		 * clear it, so the caller must check the result code before reading it.
		 */
		private List<ASUtil.ContactInfo> mResult = null;
		
		public static ResultDeposit getInst() {
			if(sInst == null)
				sInst = new ResultDeposit();
			
			return sInst;
		}
		
		private ResultDeposit() {}
		
		public synchronized void setResult(List<ASUtil.ContactInfo> result) {
			mResult = result;
		}
		
		public synchronized  List<ASUtil.ContactInfo> getResult() {
			return mResult;
		}
	}
}
