/*
 * Callback that takes an int event code, three of which are defined here, and a message.
 */
package com.telsarix.mobilecommon.Util;

public interface V3MEventObserver {

	public static final int EVENT_APP_INSTALLED = 0;
	public static final int EVENT_APP_EXECUTED = 1;
	public static final int EVENT_STORAGE_MOUNT = 2;
	
	public abstract void onV3Event(int event, String message);
}
