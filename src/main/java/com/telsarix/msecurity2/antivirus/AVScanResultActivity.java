package com.telsarix.msecurity2.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the finds of a scan by category (device admin, deletable, not deletable); each row's
 * button deletes, uninstalls or explains through AVScanResultAdapter. Folder scans (modes 1 and
 * 7) hand their finds over in "scanresult_manual.lst", the others in the "scanresult" extra.
 */
public class AVScanResultActivity extends Activity implements ScanResultUpdater {
	protected AVScanResultAdapter mAdapter;
	protected ExpandableListView mListView;
	protected V3MMainUtils mUtils;
	private int mScanMode;

	protected int getLayoutId() {
		return R.layout.avscanresult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		mUtils = new V3MMainUtils(this);
		mScanMode = getIntent().getIntExtra("scanmode", -1);
		ArrayList<AVDetectedItem> items = (AVCommonValue.AV_TYPE_DETAILSCAN == mScanMode || AVCommonValue.AV_TYPE_SDCARD_SCAN == mScanMode)
				? mUtils.getArrayFromFile(this, V3MCommon.V3M_AV_TEMPFILE_MANUALSCAN)
				: getIntent().<AVDetectedItem>getParcelableArrayListExtra("scanresult");
		ArrayList<AVDetectedItem> devList = new ArrayList<AVDetectedItem>();
		ArrayList<AVDetectedItem> list = new ArrayList<AVDetectedItem>();
		ArrayList<AVDetectedItem> noDelList = new ArrayList<AVDetectedItem>();
		if (items != null) {
			for (AVDetectedItem item : items) {
				if (AVCommonValue.AV_SCAN_DEV_ADMIN_ON == item.mDeviceAdminType) {
					devList.add(item);
				} else if (AVCommonValue.AV_SCAN_INSTALLED_SYSTEM == item.mInstalledType || AVCommonValue.AV_SCAN_DELETABLE_FAIL == item.mDeletableType || AVCommonValue.AV_SCAN_DELETABLE_FAIL_EXT == item.mDeletableType) {
					noDelList.add(item);
				} else {
					list.add(item);
				}
			}
		}
		mAdapter = new AVScanResultAdapter(this, devList, list, noDelList, new DbWorker());
		mListView = (ExpandableListView) findViewById(R.id.scanResultList);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.scanResultBackBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		refreshScanCountText();
		refreshScanLayout();
		expandGroupsOfListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An app uninstalled or no longer a device admin moves to its new category.
		mAdapter.updateCategories();
		refreshScanCountText();
		refreshScanLayout();
	}

	@Override
	protected void onDestroy() {
		// The event log of this scan records what the user removed.
		if (mAdapter.getRemovedCount() > 0) {
			new DbWorker().DbProcess(this, V3MCommon.SQLID_AV_UPDATE_EVENT_LOG,
					new String[] { String.valueOf(mAdapter.getRemovedCount()), String.valueOf(mScanMode) });
		}
		super.onDestroy();
	}

	public void refreshScanCountText() {
		((TextView) findViewById(R.id.infectCountTXT)).setText(
				String.format(getString(R.string.SCAN_RSLT_TTL01), mAdapter.getTotalItemSize()));
	}

	public void refreshScanLayout() {
		findViewById(R.id.malwareNoDataTXT).setVisibility(0 == mAdapter.getTotalItemSize() ? View.VISIBLE : View.GONE);
	}

	public void expandGroupsOfListView() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	public void showAlertForDeviceAdmin(List<AVDetectedItem> items) {
		// A device admin app is uninstalled only after the user takes its admin right away.
		mUtils.startDeviceAdminSettingActivity(mUtils.getComponentName(items.get(0).mPackageName));
	}

	public void showAlertForNoDeletable(int aDelType) {
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_icon)
				.setMessage(aDelType).setPositiveButton(R.string.COMMON_BTN_OK, null).show();
	}
}
