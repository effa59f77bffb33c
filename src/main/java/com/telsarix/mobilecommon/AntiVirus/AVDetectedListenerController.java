/*
 * Keeps one process-wide list of AVDetectedListener objects and passes each detection report to
 * every one of them in registration order. Every method is synchronized on the single instance, so
 * registration changes wait until a running dispatch finishes, and callbacks run while that lock
 * is held. Each callDetectedListener overload forwards to the onDetected form that takes the same
 * argument kinds.
 */
package com.telsarix.mobilecommon.AntiVirus;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.util.ArrayList;

public class AVDetectedListenerController {
	/**
	 * Negative codes returned by register, unregister and dispatch; 0 means success.
	 */
	public static final int E_ALREADY_EXIST	= -1;
	public static final int E_DO_NOT_EXIST	= -2;
	public static final int E_INVALID_ARG	= -3;

	private static AVDetectedListenerController mAVDetectedListener = new AVDetectedListenerController();	
	private String TAG = AVDetectedListenerController.class.getSimpleName();
	
	/**
	 * Duplicates are judged by the listener's equals through contains. A listener must not
	 * register or unregister from inside its own callback on the dispatching thread: the lock is
	 * reentrant, so the call would go through and the for-each iterator would then throw
	 * ConcurrentModificationException.
	 */
	private ArrayList<AVDetectedListener> mDetectedRTSListener = new ArrayList<AVDetectedListener>();
	
	private AVDetectedListenerController() {
	}
	
	public static AVDetectedListenerController getInstance() {
		return mAVDetectedListener;
	}
	
    /**
     * Returns 0 after adding, E_INVALID_ARG for null, and E_ALREADY_EXIST when an equal listener
     * is already present; in the error cases the list is unchanged.
     */
    synchronized public int registerDetectedListener(AVDetectedListener observer) {
    	int result = 0;
    	if(observer == null) {
    		result = E_INVALID_ARG;
    	} else if(mDetectedRTSListener.contains(observer)) {
    		result = E_ALREADY_EXIST;
        } else {
        	ahnLog.d(TAG, "registerDetectedListener()");
        	mDetectedRTSListener.add(observer);
        }
    	
    	return result;
    }
    
    synchronized public void clearDetectedListener() {
    	ahnLog.d(TAG, "clearDetectedListener()");
    	mDetectedRTSListener.clear();
    }
    
    /**
     * Returns 0 after removing, E_INVALID_ARG for null, and E_DO_NOT_EXIST when no equal listener
     * is registered.
     */
    synchronized public int unregisterDetectedListener(AVDetectedListener observer) {
    	int result = 0;
    	
    	 if(observer == null) {
    		result = E_INVALID_ARG;
    	} else {
    		ahnLog.d(TAG, "unregisterDetectedListener(observer)");
            if(!mDetectedRTSListener.contains(observer)) {
                result = E_DO_NOT_EXIST;
            } else {
                mDetectedRTSListener.remove(observer);
            }
    	}
    	
    	return result;
    }
    
    /**
     * Returns E_DO_NOT_EXIST when no listener is registered and 0 otherwise. Callbacks return
     * nothing, so 0 only means the reports were handed out. An exception from one listener stops
     * the loop and reaches the caller.
     */
    synchronized public int callDetectedListener(int aScanMode, int aDetectCount) {
    	ahnLog.d(TAG, "callDetectedListener() - count");
    	int result = 0;
    	
    	if(mDetectedRTSListener == null){
    		result = E_INVALID_ARG;
    	} else if(mDetectedRTSListener.isEmpty()) {
    		ahnLog.d(TAG, "mDetectedRTSListener is empty");
    		result = E_DO_NOT_EXIST;
    	} else {
    		for(AVDetectedListener listener : mDetectedRTSListener) {
    			listener.onDetected(aScanMode, aDetectCount);
    		}
    	}

    	return result;
    }
    
    synchronized public int callDetectedListener(int aScanMode, ArrayList<String> aScanList, ArrayList<AVDetectedItem> aDetectedList) {
    	ahnLog.d(TAG, "callDetectedListener() - count");
    	int result = 0;

    	if(mDetectedRTSListener == null){
    		result = E_INVALID_ARG;
    	} else if(mDetectedRTSListener.isEmpty()) {
    		ahnLog.d(TAG, "mDetectedRTSListener is empty");
    		result = E_DO_NOT_EXIST;
    	} else {
    		for(AVDetectedListener listener : mDetectedRTSListener) {
    			listener.onDetected(aScanMode, aScanList, aDetectedList);
    		}
    	}    	
    	
    	return result;
    }
    
    /**
     * ScanCount is passed on as the listener's aDetectCount argument.
     */
    synchronized public int callDetectedListener(int aScanMode, int ScanCount, ArrayList<AVDetectedItem> aDetectedList) {
    	ahnLog.d(TAG, "callDetectedListener() - list");
    	int result = 0;

    	if(mDetectedRTSListener == null){
    		result = E_INVALID_ARG;
    	} else if(mDetectedRTSListener.isEmpty()) {
    		ahnLog.d(TAG, "mDetectedRTSListener is empty");
    		result = E_DO_NOT_EXIST;
    	} else {
    		for(AVDetectedListener listener : mDetectedRTSListener) {
    			listener.onDetected(aScanMode, ScanCount, aDetectedList);
    		}
    	}
    	
    	return result;
    }
    
    synchronized public int callDetectedListener(int aScanMode, AVScanListResult listResult, ArrayList<AVDetectedItem> aDetectedList) {
    	ahnLog.d(TAG, "callDetectedListener() - list");
    	int result = 0;

    	if(mDetectedRTSListener == null){
    		result = E_INVALID_ARG;
    	} else if(mDetectedRTSListener.isEmpty()) {
    		ahnLog.d(TAG, "mDetectedRTSListener is empty");
    		result = E_DO_NOT_EXIST;
    	} else {
    		for(AVDetectedListener listener : mDetectedRTSListener) {
    			listener.onDetected(aScanMode, listResult, aDetectedList);
    		}
    	}
    	
    	return result;
    }
}
