package com.telsarix.mobilecommon.Util;

public interface V3MEventSubject
{
	// register observer and associated event type(ex. new app has been installed, storage has been mounted...)
	void registerObserverV3MEvent(V3MEventObserver o, int eventType);
	// unregister observer
	void unregisterObserverV3MEvent(V3MEventObserver o, int eventType);
	/**
	 * Event type 0 carries a package name as data; event type 2 carries a media action string.
	 */
	void notifyV3MEvent(int eventType, String data);
}
