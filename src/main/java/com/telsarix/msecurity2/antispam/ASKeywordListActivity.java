/*
 * Shows the blocked keywords kept by ASPolicyManager in a list. The add button and each row's
 * modify button open the same EditDialog, whose OK handler checks the text, writes it through
 * ASPolicyManager and then asks the adapter to update. The adapter reads the keywords afresh in
 * queryData, and a row's delete removes the stored policy first and the row after it.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword tab: keywords whose messages are blocked; add, modify and delete.
 */
public class ASKeywordListActivity extends ListActivity {
	private KeywordAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab layout is shared with the number tab, so its empty-list text is set here for
		// keywords.
		setContentView(R.layout.antispam_tabscreen);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.SPAM_KEYW_TXT01);
		mAdapter = new KeywordAdapter(this);
		ASUtil.setListStyle(getListView());
		setListAdapter(mAdapter);
		findViewById(R.id.antispam_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editKeyword(null);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is updated each time the tab comes back, so the list follows the stored
		// policy.
		mAdapter.asyncUpdate();
	}

	/** A null keyword adds a new one, another one is modified. */
	void editKeyword(final String oldKeyword) {
		final EditDialog dialog = new EditDialog(this, oldKeyword,
				null == oldKeyword ? R.string.SPAM_KEYW_ADD_TTL01 : R.string.SPAM_KEYW_ADD_TTL02, R.string.SPAM_KEYW_ADD_DES01);
		dialog.setListener(new ASInputDialog.OnDlgListener<String>() {
			public boolean onOK(String keyword) {
				// Spaces around the text are cut before the length bounds are checked: "  spam "
				// counts as 4 characters.
				keyword = keyword.trim();
				if (keyword.length() < ASSpamFilter.SPAMKEYWORD_MINLENGTH || keyword.length() > ASSpamFilter.SPAMKEYWORD_MAXLENGTH) {
					dialog.setError(R.string.SPAM_KEYW_ADD_DES02);
					return false;
				}
				ASPolicyManager pm = ASPolicyManager.getInst(ASKeywordListActivity.this);
				// Modifying a keyword without changing it passes; only a different keyword that is
				// already stored is refused as a duplicate.
				if (!keyword.equals(oldKeyword) && pm.getKeywordPolicy().contains(keyword)) {
					dialog.setError(R.string.SPAM_KEYW_ADD_DES03);
					return false;
				}
				if (null == oldKeyword) {
					pm.addKeywordPolicy(keyword);
				} else {
					pm.modifyKeywordPolicy(oldKeyword, keyword);
				}
				mAdapter.asyncUpdate();
				return true;
			}

			public void onCancel() {
			}
		});
		dialog.show();
	}

	/** The text input of the antispam tabs, with its error line. */
	static class EditDialog extends ASInputDialog<String> {
		/**
		 * Both buttons are the common OK and Cancel; ASNumberListActivity reuses this dialog for
		 * numbers.
		 */
		EditDialog(Context cxt, String item, int titleResId, int infoResId) {
			super(cxt, item, titleResId, infoResId, R.string.COMMON_BTN_OK, R.string.COMMON_BTN_CANCEL);
		}

		void setError(int resId) {
			mErrmsg.setText(resId);
			mErrmsg.setVisibility(View.VISIBLE);
		}

		@Override
		protected String getItem() {
			// The raw text is returned, and trimming or stripping is left to each listener.
			return mEdit.getText().toString();
		}
	}

	private final class KeywordAdapter extends ASAbstractAdapter<String> {
		KeywordAdapter(Context cxt) {
			super(cxt, null);
		}

		@Override
		protected List<String> queryData(Context cxt) {
			return new ArrayList<String>(ASPolicyManager.getInst(cxt).getKeywordPolicy());
		}

		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.antispam_keyworditem, parent, false);
			final String keyword = getItem(pos);
			((TextView) row.findViewById(R.id.antispam_keyword)).setText(keyword);
			row.findViewById(R.id.antispam_modify).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editKeyword(keyword);
				}
			});
			row.findViewById(R.id.antispam_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The stored policy goes first, then the row is taken out of the adapter
					// without a new query.
					ASPolicyManager.getInst(ASKeywordListActivity.this).deletePolicy(ASSpamFilter.BLOCKLISTTYPE_KEYWORD, keyword);
					remove(keyword);
				}
			});
			return row;
		}
	}
}
