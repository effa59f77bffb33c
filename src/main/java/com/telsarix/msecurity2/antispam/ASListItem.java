package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row that knows its position in the list. The rows record which position each holds, so
 * a recycled row takes over its new position; the row's text view (setTextViewId) is selected,
 * which lets a long number scroll.
 */
public class ASListItem extends LinearLayout {
	private static final SparseArray<ASListItem> sPosInfo = new SparseArray<ASListItem>();
	private static int sTextViewId = 0;
	private int mPos = -1;

	public ASListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void clearPosInfo() {
		sPosInfo.clear();
	}

	public static void setTextViewId(int aId) {
		sTextViewId = aId;
	}

	public void setPos(int aPos) {
		if (mPos >= 0 && sPosInfo.get(mPos) == this) {
			sPosInfo.remove(mPos);
		}
		mPos = aPos;
		sPosInfo.put(aPos, this);
		TextView tv = (TextView) findViewById(sTextViewId);
		if (tv != null) {
			tv.setSelected(true);
		}
	}
}
