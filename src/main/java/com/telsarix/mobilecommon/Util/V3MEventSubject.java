package com.telsarix.mobilecommon.Util;

public interface V3MEventSubject
{
	// register observer and associated event type(ex. new app has been installed, storage has been mounted...)
	void registerObserverV3MEvent(V3MEventObserver o, int eventType);
	// unregister observer
	void unregisterObserverV3MEvent(V3MEventObserver o, int eventType);
	/**
	 * EVENT_APP_INSTALLED carries a package name as data; EVENT_STORAGE_MOUNT carries a media
	 * action string.
	 */
	void notifyV3MEvent(int eventType, String data);
}
