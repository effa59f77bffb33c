/*
 * Singleton subject that turns system broadcasts into observer callbacks for two event types:
 * package installs and external-media changes. Registering the first observer of a type registers
 * the matching broadcast receiver on the stored context, and removing the last observer
 * unregisters it. Each receiver calls notifyV3MEvent, which fans the event out to a copy of that
 * type's observer list. The observer lists are static, so destroy() unregisters both receivers and
 * clears the instance but leaves the lists, which carry over to the next instance.
 */
package com.telsarix.mobilecommon.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.util.ArrayList;
import java.util.Iterator;

public class V3MEventReceiver implements V3MEventSubject
{
	private final String TAG = V3MEventReceiver.class.getSimpleName();
	private Context mCtx = null;
	// static
	private static ArrayList<V3MEventObserver> obsAppInstalled = new ArrayList<V3MEventObserver>();
	/**
	 * One list per event type; an observer appears at most once per list because registration
	 * checks contains first.
	 */
	private static ArrayList<V3MEventObserver> obsStorageMounted = new ArrayList<V3MEventObserver>();
	// static member
	private static V3MEventReceiver instance = null;
	// broadcast receiver
	private BRAppInstaller mBRAppInstaller = null;
	private BroadcastReceiver mSDReceiver = null;

	private V3MEventReceiver(Context aCtx)
	{
		mCtx = aCtx;
	}

	/**
	 * Double-checked creation: only the context of the first call is kept, and later calls return
	 * the existing instance and ignore aCtx until destroy() resets it.
	 */
	public static V3MEventReceiver getInstance(Context aCtx)
	{
		if (instance == null) {
			synchronized(V3MEventReceiver.class) {
				if (instance == null) {
					instance = new V3MEventReceiver(aCtx);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns null before the first getInstance(Context) call and after destroy().
	 */
	public static V3MEventReceiver getInstance()
	{
		synchronized(V3MEventReceiver.class) {
			return instance;
		}
	}

	
	/*
	 * destroy instance
	 * must call this function during destroy the app. UI part.
	 */
	public void destroy()
	{
		// unregister broadcast receiver
		unregisterBRAppInstaller();
		unregisterSDCardReceiver();
		
		synchronized(V3MEventReceiver.class) {
			instance = null;
		}
	}
	
	private void registerBRAppInstaller()
	{
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED intents carry a package: URI, and a filter with no data scheme does
		// not match intents that carry data.
		intentFilter.addDataScheme("package");
		mBRAppInstaller = new BRAppInstaller();
		mCtx.registerReceiver(mBRAppInstaller, intentFilter);
	}
	
	private void unregisterBRAppInstaller()
	{
		if (mBRAppInstaller != null) {
			mCtx.unregisterReceiver(mBRAppInstaller);
			mBRAppInstaller = null;
		}
	}
	
	private void unregisterSDCardReceiver()
	{
		if (mSDReceiver != null) {
			mCtx.unregisterReceiver(mSDReceiver);
			mSDReceiver = null;
		}
	}
	
	private void registerSDCardReceiver()
	{
		ahnLog.d(TAG, "registerSDCardReceiver");
		
		/* event: mounted, unmounted, scan start, scan finish, eject */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media intents carry a file: URI of the mount point, so this scheme is needed for the
		// filter to match them.
		intentFilter.addDataScheme("file");
		
		mSDReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// sdcard event (broadcast)
				ahnLog.d(TAG, "sdcard onReceive");

				if (intent != null) {
					String action = intent.getAction();
					ahnLog.d(TAG, "sdcard onReceive: action - " + action);
					// Every media action is forwarded as EVENT_STORAGE_MOUNT, with the action
					// string as the data.
					if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						notifyV3MEvent(V3MEventObserver.EVENT_STORAGE_MOUNT, Intent.ACTION_MEDIA_MOUNTED);
					} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
						notifyV3MEvent(V3MEventObserver.EVENT_STORAGE_MOUNT, Intent.ACTION_MEDIA_UNMOUNTED);
					} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
						notifyV3MEvent(V3MEventObserver.EVENT_STORAGE_MOUNT, Intent.ACTION_MEDIA_SCANNER_STARTED);
					} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
						notifyV3MEvent(V3MEventObserver.EVENT_STORAGE_MOUNT, Intent.ACTION_MEDIA_SCANNER_FINISHED);
					} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
						notifyV3MEvent(V3MEventObserver.EVENT_STORAGE_MOUNT, Intent.ACTION_MEDIA_EJECT);
					}
				}
			}
		};
		
		mCtx.registerReceiver(mSDReceiver, intentFilter);
	}
	
	/**
	 * The first observer of a type lazily registers that type's receiver; registering the same
	 * observer again is ignored, and an unknown eventType does nothing.
	 */
	@Override
	public synchronized void registerObserverV3MEvent(V3MEventObserver o, int eventType)
	{
		switch (eventType) {
			case V3MEventObserver.EVENT_APP_INSTALLED:
				if (obsAppInstalled.contains(o) == false)		obsAppInstalled.add(o);
				if (mBRAppInstaller == null)					registerBRAppInstaller();
				break;
			case V3MEventObserver.EVENT_STORAGE_MOUNT:
				if (obsStorageMounted.contains(o) == false)		obsStorageMounted.add(o);
				if (mSDReceiver == null)						registerSDCardReceiver();
				break;
		}
	}

	/**
	 * The receiver stays registered until its list is empty, so it is torn down only when the last
	 * observer leaves.
	 */
	@Override
	public synchronized void unregisterObserverV3MEvent(V3MEventObserver o, int eventType)
	{
		switch (eventType) {
			case V3MEventObserver.EVENT_APP_INSTALLED:
				removeObject(obsAppInstalled, o);
				if (obsAppInstalled.isEmpty())		unregisterBRAppInstaller();
				break;
			case V3MEventObserver.EVENT_STORAGE_MOUNT:
				removeObject(obsStorageMounted, o);
				if (obsStorageMounted.isEmpty())	unregisterSDCardReceiver();
				break;
		}
	}

	/**
	 * Runs under the instance lock; Java monitors are reentrant, so an observer may call register
	 * or unregister from onV3Event on the same thread. Unknown event types are dropped.
	 */
	@Override
	public synchronized void notifyV3MEvent(int eventType, String data)
	{
		ArrayList<V3MEventObserver> obs;
		
		switch (eventType) {
			case V3MEventObserver.EVENT_APP_INSTALLED:
				obs = obsAppInstalled;
				break;
				
			case V3MEventObserver.EVENT_STORAGE_MOUNT:
				obs = obsStorageMounted;
				break;
				
			default:
				return;
		}

		// a copy, so that an observer may unregister itself from its callback
		for (Iterator<V3MEventObserver> itr = new ArrayList<V3MEventObserver>(obs).iterator(); itr.hasNext(); ) {
			V3MEventObserver object = itr.next();
			object.onV3Event(eventType, data);
		}
	}
	
	/**
	 * Removes only the first occurrence; an absent observer is ignored.
	 */
	private void removeObject(ArrayList<V3MEventObserver> list, V3MEventObserver o)
	{
		int i = list.indexOf(o);
		if (i >= 0) {
			list.remove(i);
		}
	}

	/**
	 * Inner, non-static class, so onReceive can reach the enclosing instance's notifyV3MEvent.
	 */
	class BRAppInstaller extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// get installed package name and noti to event subject
			String installedPkgName = intent.getData().getSchemeSpecificPart();
			// The package name is the URI's scheme-specific part: package:com.example.app gives
			// com.example.app.
			notifyV3MEvent(V3MEventObserver.EVENT_APP_INSTALLED, installedPkgName);
		}
	}
}
