/*
 * Each start marks the lock on through ATCommand and, once per lock, lays a full-screen opaque
 * overlay window over the display. Later starts reuse that window and only change its texts. The
 * unlock button checks the typed password with ATCommand. Only the right password turns the lock
 * off, removes the window and stops the service.
 */
package com.telsarix.msecurity2.antitheft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

/**
 * The lock screen of anti-theft, laid over every other window until the owner's password is
 * typed. Extra "attype": 0 lock by SMS command (with the owner's message), 1 lock and remove the data,
 * 4 lock because the SIM changed, 5 lock again after a restart.
 */
public class ATHomeLockService2 extends Service {
	private ATHomeLockLayout mLockLayout = null;
	private ATCommand mATCommand = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mATCommand = new ATCommand(this);
		mATCommand.setLockStatus(V3MCommon.ANTITHEFT_LOCK_STATE_ON);
		if (mLockLayout == null) {
			mLockLayout = new ATHomeLockLayout(this);
			mLockLayout.setBtn01ClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					unlock();
				}
			});
			// Flags 0 leave the overlay focusable, so the password field can take the keyboard.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.OPAQUE);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mLockLayout, params);
		}
		// A sticky restart brings a null intent, which is read as type 5, like a missing extra.
		int type = (intent == null) ? 5 : intent.getIntExtra("attype", 5);
		if (V3MCommon.ANTITHEFT_REMOVE_COMMAND == type) {
			new ATCommandExecution(this).executeCommand(V3MCommon.ANTITHEFT_REMOVE_START);
		}
		mLockLayout.setTv01Text(getString(V3MCommon.ANTITHEFT_SIM_CHANGED == type ? R.string.REMO_LOCK_DES02 : R.string.REMO_LOCK_DES01));
		String message = mATCommand.getUserMessage();
		// The owner's message appears only for the SMS lock command; any other type clears it.
		mLockLayout.setUserMessage(V3MCommon.ANTITHEFT_LOCK_COMMAND == type && message != null ? message : "");
		return START_STICKY;
	}

	private void unlock() {
		if (V3MCommon.ANTITHEFT_RIGHT_PASSWORD == mATCommand.checkPassword(mLockLayout.getEt01Text())) {
			// The lock state goes off before the window is removed and the service stops.
			mATCommand.setLockStatus(V3MCommon.ANTITHEFT_LOCK_STATE_OFF);
			mLockLayout.forceHideKeyboard();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mLockLayout);
			mLockLayout = null;
			stopSelf();
		} else {
			// On a wrong password the field is emptied and the error line shown, and the window
			// stays.
			mLockLayout.setEt01Text("");
			mLockLayout.setTv03Text(getString(R.string.REMO_LOCK_DES04));
			mLockLayout.setTv03Visibility(View.VISIBLE);
		}
	}
}
