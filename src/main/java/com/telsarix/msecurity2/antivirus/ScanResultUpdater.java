/*
 * Callbacks the scan result adapter makes on its host context to refresh counts, layout and group
 * expansion, and to show delete alerts.
 */
package com.telsarix.msecurity2.antivirus;

import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;

import java.util.List;

public interface ScanResultUpdater {

	public void refreshScanCountText();
	public void refreshScanLayout();
	public void expandGroupsOfListView();
	public void showAlertForDeviceAdmin(List<AVDetectedItem> items);
	public void showAlertForNoDeletable(int aDelType);

}
