package com.telsarix.msecurity2.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sets the text size of the option menu's items as the inflater creates them; rerun() sets it
 * again on the items already made, since an inflater takes a factory only once.
 */
public class V3MMenuLayoutFactory implements LayoutInflater.Factory {
	private static final String MENU_ITEM_VIEW = "com.android.internal.view.menu.IconMenuItemView";
	private static final float MENU_TEXT_SIZE_SP = 12;
	private final ArrayList<TextView> mMenuItems = new ArrayList<TextView>();

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (!MENU_ITEM_VIEW.equals(name)) {
			return null;
		}
		try {
			View view = LayoutInflater.from(context).createView(name, null, attrs);
			if (view instanceof TextView) {
				mMenuItems.add((TextView) view);
				rerun();
			}
			return view;
		} catch (Exception e) {
			return null;
		}
	}

	public void rerun() {
		for (TextView item : mMenuItems) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, MENU_TEXT_SIZE_SP);
		}
	}
}
