/*
 * Shows the warning for the app named in the intent extra; its two buttons either uninstall that
 * app through V3MMainUtils or just close the screen.
 */
package com.telsarix.msecurity2.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

/**
 * Warns of an app whose behaviour the real-time scan found risky (extra "heupackage"); the user
 * uninstalls it or lets it be.
 */
public class AVHeuScanView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avheuscan);
		// A missing extra leaves this null, and the formatted text then shows "null".
		final String packageName = getIntent().getStringExtra("heupackage");
		((TextView) findViewById(R.id.txt1)).setText(R.string.BEHA_BLOC_MESG_TTL01);
		((TextView) findViewById(R.id.txt2)).setText(String.format(getString(R.string.BEHA_BLOC_MESG_DES01), packageName));
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen closes right after asking for the uninstall, without waiting for its
				// outcome.
				new V3MMainUtils(AVHeuScanView.this).uninstallApp(packageName);
				finish();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
