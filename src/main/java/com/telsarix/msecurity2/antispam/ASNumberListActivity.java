/*
 * Lists the blocked numbers from ASPolicyManager's full number policy, each with its contact name
 * and block type. Adding is left to ASNumberAddActivity, which gets the current row count.
 * Modifying reuses the keyword tab's EditDialog, and deleting removes the policy before the row.
 * Changes show when the adapter updates, which happens on every resume and after each modify.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.msecurity2.antispam.ASDBWrapper.PhoneNumberBlockItem;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The number tab: numbers whose calls and/or messages are blocked; add (ASNumberAddActivity),
 * modify and delete.
 */
public class ASNumberListActivity extends ListActivity {
	/**
	 * Block types 1 to 3 index their label strings here, and each row looks its label up by
	 * getBlockType.
	 */
	private static final int[] BLOCKTYPE_TEXT = { 0, R.string.SPAM_NUMB_TXT011, R.string.SPAM_NUMB_TXT012, R.string.SPAM_NUMB_TXT013 };
	private NumberAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antispam_tabscreen);
		mAdapter = new NumberAdapter(this);
		ASUtil.setListStyle(getListView());
		setListAdapter(mAdapter);
		findViewById(R.id.antispam_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ASNumberListActivity.this, ASNumberAddActivity.class);
				// The add screen is told how many numbers are already listed.
				intent.putExtra("item_count", mAdapter.getCount());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.asyncUpdate();
	}

	private void modifyNumber(final PhoneNumberBlockItem item) {
		final ASKeywordListActivity.EditDialog dialog = new ASKeywordListActivity.EditDialog(this,
				item.getPhoneNumber(), R.string.SPAM_NUMB_MODI_TTL01, R.string.SPAM_NUMB_ADD_INPU_DES01);
		dialog.setListener(new ASInputDialog.OnDlgListener<String>() {
			public boolean onOK(String number) {
				// Separators are stripped before the check, so an input made only of dashes or
				// spaces ends up empty and is refused.
				number = PhoneNumberUtils.stripSeparators(number);
				if (TextUtils.isEmpty(number)) {
					dialog.setError(R.string.SPAM_NUMB_ADD_INPU_DES04);
					return false;
				}
				// The old number is replaced with the new one, and the item's block type is kept.
				ASPolicyManager.getInst(ASNumberListActivity.this).modifyPhoneNumberPolicy(item.getPhoneNumber(), number, item.getBlockType());
				mAdapter.asyncUpdate();
				return true;
			}

			public void onCancel() {
			}
		});
		dialog.show();
	}

	private final class NumberAdapter extends ASAbstractAdapter<PhoneNumberBlockItem> {
		NumberAdapter(Context cxt) {
			super(cxt, null);
		}

		@Override
		protected List<PhoneNumberBlockItem> queryData(Context cxt) {
			return new ArrayList<PhoneNumberBlockItem>(ASPolicyManager.getInst(cxt).getFullNumberPolicy());
		}

		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.antispam_numberitem, parent, false);
			final PhoneNumberBlockItem item = getItem(pos);
			((TextView) row.findViewById(R.id.antispam_number)).setText(formatNumber(item.getPhoneNumber()));
			TextView name = (TextView) row.findViewById(R.id.antispam_contactname);
			// The name is shown in parentheses, or nothing is shown when the number has no name.
			name.setText(TextUtils.isEmpty(item.getName()) ? "" : "(" + item.getName() + ")");
			((TextView) row.findViewById(R.id.antispam_typetext)).setText(BLOCKTYPE_TEXT[item.getBlockType()]);
			row.findViewById(R.id.antispam_modify).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					modifyNumber(item);
				}
			});
			row.findViewById(R.id.antispam_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The policy is deleted by number, then the row leaves the adapter without a
					// new query.
					ASPolicyManager.getInst(ASNumberListActivity.this).deletePolicy(ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER, item.getPhoneNumber());
					remove(item);
				}
			});
			return row;
		}
	}
}
