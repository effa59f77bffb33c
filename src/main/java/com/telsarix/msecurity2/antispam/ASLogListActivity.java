package com.telsarix.msecurity2.antispam;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.msecurity2.antispam.ASDBWrapper.SpamLogItem;
import com.telsarix.v3mobileforalj.R;

import java.util.List;

/**
 * The log tab: the calls and messages that were blocked, newest first; delete one or all.
 */
public class ASLogListActivity extends ListActivity {
	private LogAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antispam_logscreen);
		mAdapter = new LogAdapter(this);
		ASUtil.setListStyle(getListView());
		setListAdapter(mAdapter);
		findViewById(R.id.antispam_delete_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ASDBWrapper.deleteBlockedLog(ASLogListActivity.this, ASSpamFilter.BLOCKLISTTYPE_ALL, -1);
				mAdapter.clear();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.asyncUpdate();
	}

	private final class LogAdapter extends ASAbstractAdapter<SpamLogItem> {
		LogAdapter(Context cxt) {
			super(cxt, null);
		}

		@Override
		protected List<SpamLogItem> queryData(Context cxt) {
			return ASDBWrapper.queryBlockedLog(cxt, ASSpamFilter.BLOCKLISTTYPE_ALL);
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
					ASDBWrapper.deleteBlockedLog(ASLogListActivity.this, ASSpamFilter.BLOCKLISTTYPE_ALL, item.getID());
					remove(item);
				}
			});
			return row;
		}
	}
}
