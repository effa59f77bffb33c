/*
 * Device-admin receiver whose only override returns a string resource, shown by the system when
 * the user asks to disable admin.
 */
package com.telsarix.msecurity2.antitheft;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3mobileforalj.R;

public class ATAdminReceiver extends DeviceAdminReceiver {

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return context.getResources().getString(R.string.CONF_REMO_MANA_MESG_DES01);
	}
}
