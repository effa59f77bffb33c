/*
 * Callback contract for detection results of one scan mode, with four onDetected forms carrying a
 * count, a detected list, scanned paths or an AVScanListResult.
 */
package com.telsarix.mobilecommon.AntiVirus;

import java.util.ArrayList;

public interface AVDetectedListener {
	public void onDetected(int aScanMode, int aDetectCount);
	
	public void onDetected(int aScanMode, int aDetectCount, ArrayList<AVDetectedItem> aDetectedList);
	
	public void onDetected(int aScanMode, ArrayList<String> aScanList, ArrayList<AVDetectedItem> aDetectedList);
	
	public void onDetected(int aScanMode, AVScanListResult listResult, ArrayList<AVDetectedItem> aDetectedList);
}
