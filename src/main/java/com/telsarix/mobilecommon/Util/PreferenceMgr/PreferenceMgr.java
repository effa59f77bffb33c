/*
 * Reads and writes the app's default shared preferences so that several processes see each other's
 * changes. Each getter, setter and clearAllValue first takes an exclusive lock on a lock file in
 * the shared_prefs directory, then reloads the preferences if they are flagged as changed, does
 * its work and releases the lock. The flag, the observer that sets it and the watched file name
 * are static, so all instances in a process share them, and the first constructor sets them up.
 */
package com.telsarix.mobilecommon.Util.PreferenceMgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class PreferenceMgr {
	private Context m_Ctx = null;
	private SharedPreferences m_Preferences = null;
	private SharedPreferences.Editor m_PreferencesEditor = null;
	/**
	 * Channel of the lock file, opened by lock() and closed and cleared by unlock(); as one field
	 * per instance, each lock() on an instance must be matched by unlock() before the next.
	 */
	private FileChannel mFileChannel = null;
	
	private static FileObserver prefsFO 			= null;
	
	private static String lockfile_for_prefs = "/.prefs_lock";
	private static String Tag = "PreferenceMgr";
	/**
	 * Starts true so the first access reloads from disk; the observer sets it and
	 * forceReloadSharedPreferences() clears it.
	 */
	private static boolean isModified = true;
	/**
	 * Bare file name without a directory, because FileObserver reports paths relative to the
	 * watched directory.
	 */
	private static String PREFERENCE_NAME = null;

	public  PreferenceMgr(Context aCtx) {
		m_Ctx	= aCtx;
		// Only the first instance sets up the static name and observer, so both use the package
		// name of the first context given.
		if (prefsFO == null ) {
			isModified = true;
			PREFERENCE_NAME = getDefaultSharedPreferenceName() + ".xml";
			
			startObserving();
		}
	}

	/**
	 * Opens the lock file, creating it if needed, and blocks until an exclusive lock is granted;
	 * on any failure it logs and returns null, and callers then go on without the lock.
	 */
	private FileLock lock() {
		File file = new File(getSharedPrefsDirPath()+lockfile_for_prefs);
		FileLock fl = null;
		
		try {
			mFileChannel = new RandomAccessFile(file, "rw").getChannel();
			fl = mFileChannel.lock();
		}
		catch (Exception e) {
			ahnLog.w(Tag, "Failed to lock");
			ahnLog.w(Tag, "" + e.getMessage());
		} // try
		
		return fl;
	}
	
	private void unlock(FileLock fl) {
		if (fl != null ) {
			try {
				fl.release();
			}
			catch(Exception e) {
				ahnLog.w(Tag, "Failed to unlock");
				ahnLog.w(Tag, "" + e.getMessage());
			} // try
		}

		if (mFileChannel != null) {
			try {
				mFileChannel.close();
			} catch ( IOException e) {
				ahnLog.w(Tag, "Failed to close lockfile_for_prefs");
				ahnLog.w(Tag, "" + e.getMessage());
			}
		}
		mFileChannel = null;
	}

	/**
	 * Watches the whole shared_prefs directory for files closed after writing, but only the
	 * preferences file flags a reload; commits made here also close that file after writing, so an
	 * access after that event reloads too.
	 */
	private void startObserving() {
		prefsFO = new FileObserver(getSharedPrefsDirPath() ,
				FileObserver.CLOSE_WRITE) {
			public void onEvent(final int event, final String path) {
				if (PREFERENCE_NAME.equals(path) && (event & FileObserver.CLOSE_WRITE) != 0) {
					isModified = true;
				}
			}
		};
		prefsFO.startWatching();
	}
	
	public void clearAllValue() {
		FileLock fl = lock();
		
		// Must run before the editor is used, because the editor stays null until the first load.
		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.clear();
		m_PreferencesEditor.commit();

		unlock(fl);
	}
	
	/**
	 * Each getter follows the same steps: lock, reload if flagged, read, unlock; the given default
	 * comes back when the key is absent.
	 */
	public String getStringValue(String aKey, String aValue) {
		FileLock fl = lock();
		
		startReloadIfChangedUnexpectedly();
		String ret = m_Preferences.getString(aKey, aValue);

		unlock(fl);

		return ret;
	}
	
	public int getIntValue(String aKey, int aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		int ret = m_Preferences.getInt(aKey, aValue);

		unlock(fl);

		return ret;
	}
	
	public boolean getBooleanValue(String aKey, boolean aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		boolean ret = m_Preferences.getBoolean(aKey, aValue);

		unlock(fl);
		
		return ret;
	}
	
	public float getFloatValue(String aKey, float aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		float ret = m_Preferences.getFloat(aKey, aValue);

		unlock(fl);
		
		return ret;
	}
	
	public long getLongValue(String aKey, long aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		long ret = m_Preferences.getLong(aKey, aValue);

		unlock(fl);
		
		return ret;
	}	
	
	/**
	 * Each setter commits at once and returns the commit result, so false means the value was not
	 * written to disk.
	 */
	public boolean setStringValue(String aKey, String aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.putString(aKey, aValue);
		boolean ret = m_PreferencesEditor.commit();

		unlock(fl);
		
		return ret;
	}	
	
	public boolean setIntValue(String aKey, int aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.putInt(aKey, aValue);
		boolean ret = m_PreferencesEditor.commit();

		unlock(fl);
		
		return ret;
	}
	
	public boolean setBooleanValue(String aKey, boolean aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.putBoolean(aKey, aValue);
		boolean ret = m_PreferencesEditor.commit();

		unlock(fl);
		
		return ret;
	}
	
	public boolean setFloatValue(String aKey, float aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.putFloat(aKey, aValue);
		boolean ret = m_PreferencesEditor.commit();

		unlock(fl);
		
		return ret;
	}
	
	public boolean setLongValue(String aKey, long aValue) {
		FileLock fl = lock();

		startReloadIfChangedUnexpectedly();
		m_PreferencesEditor.putLong(aKey, aValue);
		boolean ret = m_PreferencesEditor.commit();

		unlock(fl);
		
		return ret;
	}	
	
	public boolean contains(String key) {
		startReloadIfChangedUnexpectedly();
		return m_Preferences.contains(key);
	}
	
	public boolean registerPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener aPreferencesListener) {
		if (m_Preferences == null) {
			return false;
		}
		else {
			m_Preferences.registerOnSharedPreferenceChangeListener(aPreferencesListener);
		}
		
		return true;
	}
	
	public boolean unregisterPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener aPreferencesListener) {
		if ((m_Preferences == null) || (aPreferencesListener == null)) {
			return false;
		}
		else {
			m_Preferences.unregisterOnSharedPreferenceChangeListener(aPreferencesListener);
		}
		
		return true;
	}
	
	private void startReloadIfChangedUnexpectedly() {
		synchronized(PreferenceMgr.class) {
			if (m_Preferences == null) {
				// MODE_MULTI_PROCESS makes getSharedPreferences check the file on disk and reload
				// it when its timestamp or size has changed.
				m_Preferences = m_Ctx.getSharedPreferences(getDefaultSharedPreferenceName(), Context.MODE_MULTI_PROCESS);
				m_PreferencesEditor = m_Preferences.edit();
			}
	
			if (isModified) {
				forceReloadSharedPreferences();
			}
		}
	}
	
	private void forceReloadSharedPreferences() {
		// SharedPreferences 파일의 변경시간을 바꿔서 설정 값을 강제로 다시 읽게 한다.
		File prefsFile = new File(getDefaultSharedPreferencePath());
		// A timestamp of 0 normally differs from the one cached at the last load, so the next call
		// reloads even if a rewrite kept the old timestamp; the file then gets a current time and
		// is loaded once more so the cache matches it.
		prefsFile.setLastModified(0);
		m_Preferences = m_Ctx.getSharedPreferences(getDefaultSharedPreferenceName(), Context.MODE_MULTI_PROCESS);
		prefsFile.setLastModified(System.currentTimeMillis());
		m_Preferences = m_Ctx.getSharedPreferences(getDefaultSharedPreferenceName(), Context.MODE_MULTI_PROCESS);
		// 시간이 변경된 후 Preferences를 가져오고 Editor는 무조건 새로 생성한다.
		m_PreferencesEditor = m_Preferences.edit();
		isModified	= false;
	}
	
	private String getSharedPrefsDirPath() {
		return InternalManager.getAppDataDir(m_Ctx)+"/shared_prefs/";
	}
	
	private String getDefaultSharedPreferencePath() {
		String name = getDefaultSharedPreferenceName()+".xml";
		String dir = getSharedPrefsDirPath();
		return dir+name;
	}
	
	private String getDefaultSharedPreferenceName() {
		return m_Ctx.getPackageName() + "_preferences"; 
	}
}
