/*
 * Inflates the antitheftlock layout into this RelativeLayout and exposes setters and a getter for
 * its password field, button and three text views. Each accessor looks its view up by id on every
 * call. The third text view is hidden at construction until a caller shows it through
 * setTv03Visibility.
 */
package com.telsarix.msecurity2.antitheft;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3mobileforalj.R;

public class ATHomeLockLayout extends RelativeLayout{
	private Context mContext = null;

	public ATHomeLockLayout(Context context) {
		super(context);

		mContext = context;
		// Inflating with this as the root attaches the layout's children here, so the findViewById
		// calls below can reach them.
		inflate(mContext, R.layout.antitheftlock, this);
		((TextView)findViewById(R.id.locktext03)).setVisibility(View.GONE);
	}
	public void setEt01TouchListener(OnTouchListener e) {
		((EditText)findViewById(R.id.lockedittext01)).setOnTouchListener(e);
	}
	
	public void setBtn01ClickListener(OnClickListener o) {
		((Button)findViewById(R.id.lockbutton01)).setOnClickListener(o);
	}
	
	/**
	 * Both flags are set together so the field gains or loses focus by touch as well as by keys.
	 */
	public void setEt01Focusable(boolean e) {
		((EditText)findViewById(R.id.lockedittext01)).setFocusable(e);
		((EditText)findViewById(R.id.lockedittext01)).setFocusableInTouchMode(e);
	}
	
	public void setEt01Text(String e) {
		((EditText)findViewById(R.id.lockedittext01)).setText(e);
	}
	
	public String getEt01Text() {
		return ((EditText)findViewById(R.id.lockedittext01)).getText().toString();
	}
	
	public void forceHideKeyboard() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from this view, so the layout must be attached to a window for the
		// keyboard to be hidden.
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	public void setTv01Text(String e) {
		((TextView)findViewById(R.id.locktext01)).setText(e);
	}
	
	public void setTv03Visibility(int e) {
		((TextView)findViewById(R.id.locktext03)).setVisibility(e);
	}
	
	public void setUserMessage(String e) {
		((TextView)findViewById(R.id.locktext02)).setText(e);
	}
	
	public void setTv03Text(String e) {
		((TextView)findViewById(R.id.locktext03)).setText(e);
	}
}
