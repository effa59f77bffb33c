/*
 * Collects phone numbers into a pending list and then stores each of them as a blocking policy.
 * Numbers come from a picker activity opened for the call log, the SMS log or contacts, whose
 * picks are read from the shared ResultDeposit singleton rather than the result Intent, or from a
 * manual input dialog. mNumbersToAdd is the single shared state: AddPolicyAdapter returns that
 * same list from queryData, and the activity's row-delete callback removes items from both the
 * adapter and the list. Pressing Add writes every listed number with the block type chosen by the
 * two checkboxes and then closes the screen. The pending list survives recreation as strings in
 * the saved Bundle.
 */
package com.telsarix.msecurity2.antispam;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsarix.msecurity2.antispam.ASAbstractAdapter.UpdateListener;
import com.telsarix.msecurity2.antispam.ASInputDialog.OnDlgListener;
import com.telsarix.msecurity2.antispam.ASUtil.ASQueryDialog;
import com.telsarix.msecurity2.antispam.ASUtil.ASQueryDialog.OnQueryListener;
import com.telsarix.msecurity2.antispam.ASUtil.ContactInfo;
import com.telsarix.msecurity2.antispam.ASUtil.DoubleProofClickListener;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static com.telsarix.msecurity2.antispam.ASUtil.queryDisplayNameFromNumber;
import static com.telsarix.msecurity2.antispam.ASUtil.setListStyle;
import static com.telsarix.msecurity2.antispam.ASUtil.showToastMessage;

public class ASNumberAddActivity extends ListActivity {
	/**
	 * Bundle key for the pending numbers, saved through ContactInfo.toString and restored through
	 * ContactInfo.toInstance.
	 */
	private static final String KEY_CONTACTINFO = "key_contactinfo";
	/**
	 * Request codes for the three picker sources; onActivityResult handles all three the same way.
	 */
	private static final int REQ_CALLLOG = 0;
	private static final int REQ_SMSLOG = 1;
	private static final int REQ_CONTACT = 2;
	
	private LayoutInflater mInflater;
	private AddPolicyAdapter mAdapter;
	private NumberAddObserver mDataObserver;
	private InputDialog mDlg;
	
	/**
	 * Stays null until a number is first added or restored, so every reader checks for null as
	 * well as for an empty list.
	 */
	private List<ContactInfo> mNumbersToAdd = null;
	/**
	 * Count of numbers already stored, passed by the caller as the "item_count" extra and used
	 * only for the limit check.
	 */
	private int mCurrentNumberCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.antispam_numberadd);
		
		// Entries that ContactInfo.toInstance cannot parse come back as null and are dropped.
		if (savedInstanceState != null) {
			ArrayList<String> arStr = savedInstanceState.getStringArrayList(KEY_CONTACTINFO);
			if (arStr != null) {
				mNumbersToAdd = new LinkedList<ContactInfo>();
				for (String s : arStr) {
					ContactInfo ci = ContactInfo.toInstance(s);
					if (ci != null) mNumbersToAdd.add(ci);
				}
			}
		}

		mDlg = null;

		TextView tv = (TextView)findViewById(R.id.antispam_tabtitle_bar);
		if (tv != null) tv.setText(R.string.SPAM_NUMB_ADD_TTL01);
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mAdapter = new AddPolicyAdapter(this, new ASUpdateListener());
		setListStyle(getListView());
		setListAdapter(mAdapter);
		mDataObserver = new NumberAddObserver();
		
		setupBtns();
		
		Intent data = getIntent();
		mCurrentNumberCount = data != null ? data.getIntExtra("item_count", 0) : 0;
	}
	
	private void setupBtns() {
		// The header stays hidden until NumberAddObserver sees at least one item.
		findViewById(R.id.header).setVisibility(View.GONE);

		Button btn;
		btn = (Button)findViewById(R.id.addbtn_calllog);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent req = new Intent(ASNumberAddActivity.this, ASNumberAddFromDBActivity.class);
		        req.putExtra(ASNumberAddFromDBActivity.INTENT_EXTRADATA_DBTYPE, ASNumberAddFromDBActivity.DBTYPE_CALLLOG);
		        startActivityForResult(req, REQ_CALLLOG);
			}
		});

		btn = (Button)findViewById(R.id.addbtn_smslog);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent req = new Intent(ASNumberAddActivity.this, ASNumberAddFromDBActivity.class);
				req.putExtra(ASNumberAddFromDBActivity.INTENT_EXTRADATA_DBTYPE, ASNumberAddFromDBActivity.DBTYPE_SMSLOG);
				startActivityForResult(req, REQ_SMSLOG);
			}
		});

		btn = (Button)findViewById(R.id.addbtn_contact);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent req = new Intent(ASNumberAddActivity.this, ASNumberAddFromDBActivity.class);
				req.putExtra(ASNumberAddFromDBActivity.INTENT_EXTRADATA_DBTYPE, ASNumberAddFromDBActivity.DBTYPE_CONTACT);
				startActivityForResult(req, REQ_CONTACT);
			}
		});
		
		btn = (Button)findViewById(R.id.addbtn_inperson);
		// The listener passes itself in so that both dialog callbacks can call unlock on it,
		// whether the user confirms or cancels.
		btn.setOnClickListener(new DoubleProofClickListener() {
			@Override
			public void onOneClick(View v) {
				onClickInperson(this);				
			}
		});
		
		btn = (Button)findViewById(R.id.home_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASNumberAddActivity.this.finish();				
			}
		});
		
		btn = (Button)findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASNumberAddActivity.this.finish();				
			}
		});
		
		btn = (Button)findViewById(R.id.btn_add);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClickAdd();
			}
		});
		
		// Runs after the restore in onCreate, so the Add button starts enabled only if the
		// restored list is not empty.
		updateAddBtnState();
		
		CheckBox chk;
		chk = (CheckBox)findViewById(R.id.block_call);
		// Both boxes start ticked, so the default block type is call plus SMS.
		chk.setChecked(true);
		chk = (CheckBox)findViewById(R.id.block_sms);
		chk.setChecked(true);
	}
	
	private void onClickInperson(final DoubleProofClickListener l) {
		final InputDialog dialog = InputDialog.create(this);
		dialog.setListener(
				new OnDlgListener<String>() {
					@Override
					public boolean onOK(final String item) {
						l.unlock();
						// Removes the separators the formatting watcher inserts, e.g.
						// "010-1234-5678" becomes "01012345678", so stored numbers are digits
						// only.
						final String number = PhoneNumberUtils.stripSeparators(item);
						if (TextUtils.isEmpty(number)) dialog.setError(InputDialog.ERR_EMPTY_NUMBER);
						else if (ASPolicyManager.isNumberDuplicate(ASNumberAddActivity.this, number)) {
							showToastMessage(ASNumberAddActivity.this, getString(R.string.SPAM_NUMB_MESG_DES03));
						}
						else {
							final ContactInfo ci = new ContactInfo();
							ci.number = number;
							ci.name = queryDisplayNameFromNumber(ASNumberAddActivity.this, number);
							// A number that matches a contact name is added only after the user
							// answers yes to the warning; a number with no contact name is added
							// at once.
							if (!TextUtils.isEmpty(ci.name)) {
								final ASQueryDialog dlg = new ASQueryDialog(
										ASNumberAddActivity.this,
										R.drawable.warning_icon,
										getString(R.string.COMMON_TTL_WARNING),
										getString(R.string.SPAM_NUMB_MESG_DES01));
								dlg.query(new OnQueryListener() {
									
									@Override
									public void onQuery(boolean bYes) {
										if (bYes) onAddNumber(ci);
									}
									
									@Override
									public void onCancel() {}
								});
							}
							else onAddNumber(ci);
							return true;
						}
						return false;
					}

					@Override
					public void onCancel() {
						l.unlock();
					}
				});
		dialog.show();
		mDlg = dialog;
	}
	
	static final int MAX_NUMB_COUNT = 100; 
	/**
	 * The limit is checked on the combined total: with 95 stored, 5 pending gives 100 and passes,
	 * while 6 pending gives 101, which reaches MAX_NUMB_COUNT + 1 and is refused.
	 */
	private boolean isOverMaxNumberCount() {
		if (mNumbersToAdd == null || mNumbersToAdd.size() <= 0) return false; 
		return (mCurrentNumberCount + mNumbersToAdd.size() >= MAX_NUMB_COUNT + 1 ? true : false);
	}

	private void onClickAdd() {
		if (mNumbersToAdd == null || mNumbersToAdd.size() <= 0)
			showToastMessage(this, getString(R.string.SPAM_NUMB_ADD_DES01));
		else {
			// BLOCKTYPE_NONE means neither checkbox is ticked, and nothing is added in that case.
			if (getBlockType() == ASSpamFilter.BLOCKTYPE_NONE) showToastMessage(this, getString(R.string.SPAM_NUMB_ADD_DES02));
			else if (isOverMaxNumberCount()) {
				showToastMessage(this, getString(R.string.SPAM_NUMB_MESG_DES02));
			}
			else {
				if (mAdapter != null) {
					// Walks the adapter's items, which mirror mNumbersToAdd once it has refreshed,
					// and reads the checkbox block type again for each number.
					final int size = mAdapter.getCount();
					for (int i = 0; i < size; i++) {
						ContactInfo item = mAdapter.getItem(i);
						final ASPolicyManager pm = ASPolicyManager.getInst(this);
						pm.addPhoneNumberPolicy(getBlockType(), item.number);
					}
				}
				finish();
			}
		}
	}
	
	private void onAddNumber(ContactInfo item) {
		if (mNumbersToAdd == null) mNumbersToAdd = new LinkedList<ContactInfo>();
		// Duplicate detection depends on ContactInfo.equals; a repeated number only refreshes the
		// button state.
		if (!mNumbersToAdd.contains(item)) {
			mNumbersToAdd.add(item);
			// asyncUpdate reloads the rows from mNumbersToAdd through queryData.
			if (mAdapter != null) mAdapter.asyncUpdate();
		}
		updateAddBtnState();
	}
	
	private void updateAddBtnState() {
		View v = findViewById(R.id.btn_add);
		if (v != null) {
			if (mNumbersToAdd == null || mNumbersToAdd.size() <= 0) v.setEnabled(false);
			else v.setEnabled(true);
		}
	}
	
	/**
	 * Maps the two checkboxes onto one policy type; with neither ticked it stays BLOCKTYPE_NONE,
	 * which onClickAdd refuses.
	 */
	private int getBlockType() {
		CheckBox check = (CheckBox)findViewById(R.id.block_call);
		boolean bCallBlock = check.isChecked();
		check = (CheckBox)findViewById(R.id.block_sms);
		boolean bSmsBlock = check.isChecked();
		int blockType = ASSpamFilter.BLOCKTYPE_NONE;
		if (bCallBlock && bSmsBlock) blockType = ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS;
		else if (bCallBlock) blockType = ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL;
		else if (bSmsBlock) blockType = ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS;
		return blockType;
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// A cancelled picker leaves the pending list unchanged.
		if (resCode != Activity.RESULT_OK) return;
		// Picked contacts arrive through the shared ResultDeposit singleton, not through the
		// result Intent.
		List<ContactInfo> resList = ASNumberAddFromDBActivity.ResultDeposit.getInst().getResult();
		if (resList == null || resList.size() <= 0) return;
		if (mNumbersToAdd == null) mNumbersToAdd = new LinkedList<ContactInfo>();
		for (ContactInfo item : resList) {
			if (!mNumbersToAdd.contains(item)) {
				// Skips entries whose number is "N/A" or empty, as well as entries already
				// pending.
				if (!("N/A").equals(item.number) && !TextUtils.isEmpty(item.number)) mNumbersToAdd.add(item);
			}
		}
		// The list itself is not reloaded here; onResume, which Android runs after this callback,
		// calls asyncUpdate.
		updateAddBtnState();
		// Clears the deposit so the same results are not read again by a later callback.
		ASNumberAddFromDBActivity.ResultDeposit.getInst().setResult(null);
		switch (reqCode) {
		case REQ_CALLLOG:
			break;
		case REQ_SMSLOG:
			break;
		case REQ_CONTACT:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CheckBox chk;
		chk = (CheckBox)findViewById(R.id.block_call);
		// The checkbox labels are set again on every resume.
		chk.setText(getString(R.string.SPAM_NUMB_ADD_CHK01));
		chk = (CheckBox)findViewById(R.id.block_sms);
		chk.setText(getString(R.string.SPAM_NUMB_ADD_CHK02));
		
		// Resets the position info that ASListItem holds statically and sets the text view id it
		// should use for this screen's rows.
		ASListItem.clearPosInfo();
		ASListItem.setTextViewId(R.id.antispam_number);
		if (mAdapter != null) {
			// The observer is registered here and unregistered in onPause, so header updates
			// happen only while the screen is in the foreground.
			mAdapter.registerDataSetObserver(mDataObserver);
			mAdapter.asyncUpdate();
		}
	}

	@Override
    public void onPause() {
		super.onPause();
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataObserver);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the input dialog, if one was opened, when the activity is destroyed.
		if (mDlg != null) mDlg.dismiss();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// When nothing is pending, no key is written and the restore in onCreate leaves the list
		// null.
		if (mNumbersToAdd != null) {
			ArrayList<String> arStr = new ArrayList<String>();
			for (ContactInfo ci : mNumbersToAdd) arStr.add(ci.toString());
			outState.putStringArrayList(KEY_CONTACTINFO, arStr);
		}
	}
	
	private void updateHeader() {
		final int itemSize = mAdapter != null ? mAdapter.getCount() : 0;
		final View header = findViewById(R.id.header);
		
		if (itemSize <= 0) {
			header.setVisibility(View.GONE);
		}
		else {
			header.setVisibility(View.VISIBLE);
			final TextView tv = (TextView)findViewById(R.id.antispam_status);
			// The status text is formatted with the current row count.
			if (tv != null) tv.setText(String.format(getString(R.string.SPAM_NUMB_ADD_CALL_TXT01), itemSize));
		}
	}
	
	private static final boolean DEBUG = false;
	private static final String TAG = "ASNumberAddActivity";

	/*--------------------- inner classes ------------------------*/
	
	private final class ASUpdateListener implements UpdateListener<ContactInfo> {
		@Override
		public void onUpdateComplete(List<ContactInfo> dataList) {
		}

		@Override
		public void onItemModified(DoubleProofClickListener l, ContactInfo item) {}

		/**
		 * Removes the item from both the adapter and the backing list, then disables Add if no
		 * numbers are left.
		 */
		@Override
		public void onItemDeleted(ContactInfo item) {
			if (item != null) {
				mAdapter.remove(item);
				mNumbersToAdd.remove(item);
				updateAddBtnState();
			}
		}	
	}
	
	/**
	 * Runs on each adapter change to refresh the header count and reset the ASListItem position
	 * info.
	 */
	private final class NumberAddObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			updateHeader();
			ASListItem.clearPosInfo();
		}

		@Override
		public void onInvalidated() {
		}
	}
	
	private final class AddPolicyAdapter extends ASAbstractAdapter<ContactInfo> {
		/**
		 * Each delete button carries its row's ContactInfo as its tag, set in createView.
		 */
		private View.OnClickListener mItemDeleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactInfo item = (ContactInfo)v.getTag();
				if (mListener != null) mListener.onItemDeleted(item);
			}
		};
		
		AddPolicyAdapter(Context cxt, UpdateListener l) { super(cxt, l); }
		
		@Override
		protected List<ContactInfo> queryData(Context context) { return mNumbersToAdd;	}
		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, so every field and the tag below are
			// overwritten on each call.
			final View row = convertView == null ?
					mInflater.inflate(R.layout.antispam_numberadditem, parent, false) : convertView;
			
			final ContactInfo item = getItem(pos);
			TextView tv;
			
			tv = (TextView)row.findViewById(R.id.antispam_number);
			if (tv != null) {
				// Formatting is for display only; the stored number stays unformatted.
				final String formattedNum = PhoneNumberUtils.formatNumber(item.number);
				tv.setText(formattedNum);
			}
			
			tv = (TextView)row.findViewById(R.id.antispam_contactname);
			if (tv != null) {
				if (!TextUtils.isEmpty(item.name)) {
					tv.setVisibility(View.VISIBLE);
					tv.setText("(" + item.name + ")");
				}
				else tv.setVisibility(View.GONE);
			}
			
			final Button btn = (Button)row.findViewById(R.id.antispam_delete);
			if(btn != null) {
				// The tag is reset on each bind so that a recycled row deletes its current item.
				btn.setTag(item);
				btn.setOnClickListener(mItemDeleteListener);
			}
			if (row instanceof ASListItem) {
				ASListItem li = (ASListItem)row;
				li.setPos(pos);
			}
			return row;
		}
	}
	
	/**
	 * A phone-number input dialog that adds an error message for an empty number on top of
	 * ASInputDialog.
	 */
	static class InputDialog extends ASInputDialog<String> {
		static final int ERR_NONE = 0;
		static final int ERR_EMPTY_NUMBER =  ERR_NONE + 1; 

		static InputDialog create(Context cxt) { return new InputDialog(cxt); }
		protected InputDialog(Context cxt) {
			super(cxt, null, R.string.SPAM_NUMB_ADD_INPU_TTL01,
					R.string.SPAM_NUMB_ADD_INPU_DES01,
					R.string.COMMON_BTN_ADD,
					R.string.COMMON_BTN_CANCEL);
		}

		/**
		 * Error codes other than the two known ones are ignored, and a null error view makes this
		 * do nothing.
		 */
		public void setError(int errType) {
			final TextView tv = mErrmsg;
			if (tv == null) return;
			switch (errType) {
			case ERR_NONE:
				tv.setText("");
				tv.setVisibility(View.GONE);
				break;
			case ERR_EMPTY_NUMBER:
				tv.setText(R.string.SPAM_NUMB_ADD_INPU_DES04);
				tv.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		protected View createView(Context cxt, String item, int infoResId) {
			final View contentView = super.createView(cxt, item, infoResId);
			final TextView tv = mEdit;
			if (tv != null) {
				// Sets a phone keypad, live number formatting, and a length cap of
				// ASSpamFilter.NUMBER_MAXLENGTH characters.
				tv.setInputType(InputType.TYPE_CLASS_PHONE);
				tv.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
				final InputFilter[] filterList = new InputFilter[] {
						new InputFilter.LengthFilter(ASSpamFilter.NUMBER_MAXLENGTH) };
				tv.setFilters(filterList);
			}
			return contentView;
		}

		@Override
		protected String getItem() {
			// Returns the raw text including separators; onOK strips them.
			final String number = mEdit.getText().toString();
			return number;
		}
	}
	
	/**
	 * Keeps only the digits of each edit: input that is already all digits returns null so it is
	 * accepted as typed, while "12a3" is replaced by "123".
	 */
	private static final class DigitInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dest, int dstart, int dend) {
			int i;
			// 0~9 였는지 검색.
			for (i = start; i < end; i++) {
				final char c = src.charAt(i);
				if (!Character.isDigit(c)) break;
			}
			if (i == end) return null;
			
			final StringBuilder sb = new StringBuilder();
			// Reached only when a non-digit was found; this second pass rebuilds the input from
			// its digits alone.
			for (i = start; i < end; i++) {
				final char c = src.charAt(i);
				if (Character.isDigit(c)) sb.append(c);
			}
			return sb.toString();
		}
	}
}
