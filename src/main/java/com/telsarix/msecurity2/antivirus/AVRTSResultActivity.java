package com.telsarix.msecurity2.antivirus;

import com.telsarix.v3mobileforalj.R;

/**
 * The finds of the real-time scan, opened from its notification; they come in the "scanresult"
 * extra.
 */
public class AVRTSResultActivity extends AVScanResultActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.avrtsresult;
	}
}
