/*
 * Launches installs: installAPK hands a local APK file to whatever activity views the
 * package-archive MIME type, and installGooglePlayStore opens a store URL with ACTION_VIEW in a
 * new task, doing nothing when the URL is null.
 */
package com.telsarix.mobilecommon.Util.Application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApplicationUtil
{
	static final String APKURI		= "application/vnd.android.package-archive";

	public static void installAPK(	Context context, 
									String aApkFile)
	{
		File	apkFile = new File(aApkFile);
		Uri apkUri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(apkUri, APKURI);
		context.startActivity(intent);
	}
	
	public static void installGooglePlayStore(Context aCtx, String aMarketURL)
	{
		if (aMarketURL != null) {
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Uri u = Uri.parse(aMarketURL);
			i.setData(u);
			aCtx.startActivity(i);
		}
	}
}
