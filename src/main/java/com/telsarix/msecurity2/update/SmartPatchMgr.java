/*
 * Runs PatchManager's checkPatchAhnUi against a patch URL, using this product's section name and
 * patch code, and turns a null URL or a -1 result into -330.
 */
package com.telsarix.msecurity2.update;

import android.content.Context;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.PatchManager;

/*******************************************************************
 * 	Smartphone PatchMgr Manager
 * 
 *******************************************************************/

public class SmartPatchMgr 
{
	private final String TAG = "V3 Mobile 2.0 for ALJ/SmartPatchMgr";
	
	private final String PATCH_AHNUI_SECTION_ST = "V3M_ENT_CLIENT20";
	private final String PATCH_CODE = "8b";

	private Context mContext = null;
	private PatchManager mCommonPatchMgr = null;

	public SmartPatchMgr(Context aCtx) {
		mContext = aCtx;
	}

	public int startPatchFileCheck(String aPatchURL) 
	{
		int result = 0;
		
		if (aPatchURL == null) {
			result = -330;		//	패치 내부 에러
		} else {
			// A fresh PatchManager is created for each check and kept for isPatchVersion.
			mCommonPatchMgr = new PatchManager(mContext);
			mCommonPatchMgr.initUpdateManager(PATCH_AHNUI_SECTION_ST, "patch");
			result = mCommonPatchMgr.checkPatchAhnUi(aPatchURL, PATCH_CODE);

			if (-1 == result) {
				result = -330;	//	패치 내부 에러
			}
			
		}

		return result;
	} 
	
	/**
	 * Call only after startPatchFileCheck with a non-null URL, because mCommonPatchMgr is created
	 * there.
	 */
	public boolean isPatchVersion() {
		return mCommonPatchMgr.isExistPatchVersion();
	}
}
