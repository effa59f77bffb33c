package com.telsarix.msecurity2.antitheft;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

/**
 * The second page of the anti-theft test: the user types a command as it would come by SMS
 * ("#lock password") and sees whether anti-theft would take it.
 */
public class ATTestActivity02 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithefttest02);
		findViewById(R.id.attestbtn201).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String command = ((EditText) findViewById(R.id.attestedit201)).getText().toString();
				boolean ok = V3MCommon.ANTITHEFT_RIGHT_PASSWORD == new ATCommand(ATTestActivity02.this).checkCommand(command);
				((ImageView) findViewById(R.id.attestimg201)).setImageResource(ok ? R.drawable.test_success : R.drawable.test_failure);
				((TextView) findViewById(R.id.attesttext202)).setText(ok ? R.string.REMO_TEST_DES05 : R.string.REMO_TEST_DES06);
			}
		});
	}
}
