/*
 * Lists the blocked-call and blocked-message log that ASDBWrapper reads for the type in mLogType.
 * The menu's single-choice dialog sets that type, and both the query and the delete-all button use
 * it. Each filter change and each return to the tab asks the adapter to update. Deletions remove
 * the stored entries first and then clear or shorten the adapter directly.
 */
package com.telsarix.msecurity2.antispam;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.msecurity2.antispam.ASDBWrapper.SpamLogItem;
import com.telsarix.v3mobileforalj.R;

import java.util.List;

/**
 * The log tab: the calls and messages that were blocked, newest first, all of them or those
 * blocked by number or by keyword as the menu's filter chooses; delete one or all of those shown.
 */
public class ASLogListActivity extends ListActivity {
	private static final int MENU_FILTER = 1;
	private LogAdapter mAdapter;
	/**
	 * Starts at all; it is also the index of the checked choice in the filter dialog, so the type
	 * codes follow the order of the three choices.
	 */
	private int mLogType = ASSpamFilter.BLOCKLISTTYPE_ALL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antispam_logscreen);
		mAdapter = new LogAdapter(this);
		ASUtil.setListStyle(getListView());
		setListAdapter(mAdapter);
		findViewById(R.id.antispam_delete_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An id of -1 with the current type deletes every entry of the filter shown, not
				// just one.
				ASDBWrapper.deleteBlockedLog(ASLogListActivity.this, mLogType, -1);
				mAdapter.clear();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.asyncUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_FILTER, 0, R.string.SPAM_LOGS_FILT_TTL01).setIcon(R.drawable.menu_filter);
		return super.onCreateOptionsMenu(menu);
	}

	/** The filter: all (0), blocked by number (1) or by keyword (2), as ASDBWrapper reads the log. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (MENU_FILTER != item.getItemId()) {
			return super.onOptionsItemSelected(item);
		}
		String[] types = { getString(R.string.SPAM_LOGS_FILT_RDO01), getString(R.string.SPAM_LOGS_FILT_RDO02),
				getString(R.string.SPAM_LOGS_FILT_RDO03) };
		new AlertDialog.Builder(this).setTitle(R.string.SPAM_LOGS_FILT_TTL01)
				.setSingleChoiceItems(types, mLogType, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chosen position becomes the log type, and the list is then queried
						// again with it.
						mLogType = which;
						dialog.dismiss();
						mAdapter.asyncUpdate();
					}
				}).show();
		return true;
	}

	private final class LogAdapter extends ASAbstractAdapter<SpamLogItem> {
		LogAdapter(Context cxt) {
			super(cxt, null);
		}

		@Override
		protected List<SpamLogItem> queryData(Context cxt) {
			// mLogType is read at query time, so a filter change takes effect on the next update.
			return ASDBWrapper.queryBlockedLog(cxt, mLogType);
		}

		@Override
		protected View createView(int pos, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.antispam_logitem, parent, false);
			final SpamLogItem item = getItem(pos);
			((TextView) row.findViewById(R.id.log_time)).setText(item.getTime());
			((TextView) row.findViewById(R.id.log_phonenumber)).setText(formatNumber(item.getPhoneNumber()));
			((TextView) row.findViewById(R.id.log_contactname)).setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
			((TextView) row.findViewById(R.id.log_message)).setText(item.getMessage());
			row.findViewById(R.id.log_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// One entry is deleted by its own id, passed with type ALL whatever filter is
					// shown.
					ASDBWrapper.deleteBlockedLog(ASLogListActivity.this, ASSpamFilter.BLOCKLISTTYPE_ALL, item.getID());
					remove(item);
				}
			});
			return row;
		}
	}
}
