package com.telsarix.mobilecommon.AntiVirus;

import java.util.ArrayList;

/**
 * 엔진으로부터 검색 결과를 담을 임시 메시지 클래스.
 *
 */

public class AVScanListResult {

	/**
	 * Raw engine lines, each in the form state|id|type|name|path.
	 */
	public ArrayList<String> detect_list = new ArrayList<String>();
	public int total_cnt = 0;
	public int completed_cnt = 0;
	public int detected_cnt = 0;
}
