package com.telsarix.mobilecommon.AntiVirus;

import android.util.SparseIntArray;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

/**
 * @brief API 로 인한 상태 셋팅 및 클리어 기능을 담당한다.
 * 상태별 참조 카운트를 관리하여 마지막 참조가 해제될 때 상태를 클리어한다.
 */
public class AVStatus extends ClassLoader {
	/**
	 * Process-wide status. Each state bit stays set while at least one setState call for it has
	 * not been matched by clearState.
	 */
	private String TAG = AVStatus.class.getSimpleName();

	/* Singleton Object */
	private static AVStatus instance = null;

	/* 현재 상태값 */
	private int mState = 0x00000000;

	/* reference count table */
	private SparseIntArray setOfRefCount = null;

	private AVStatus() {
		this.setOfRefCount = new SparseIntArray();
	}

	/**
	 * Double-checked creation, but the field is not volatile.
	 */
	public static AVStatus getInstance() {
		if(instance == null) {
			synchronized (AVStatus.class) {
				if(instance == null) {
					instance = new AVStatus();
				}
			}
		}
		return instance;
	}

	public void setState(int state) {
		synchronized (AVStatus.class) {
			ahnLog.d(TAG, "setState() state: " + Integer.toHexString(state));

			int nOldCount = 0;
			/* reference count가 증가하기 때문에 기존 ref count 값을 받아오고 덮어씌운다. */
			if(setOfRefCount.get(state) > 0) {
				nOldCount = setOfRefCount.get(state);
				setOfRefCount.delete(state);
			} else {
				// The bit is OR-ed in only on the first reference.
				mState |= state;
			}

			nOldCount++;
			setOfRefCount.put(state, nOldCount);
			ahnLog.d(TAG, "Reference count of " + Integer.toHexString(state) + ": " + nOldCount);
		}
	}

	public void clearState(int state) {
		synchronized (AVStatus.class) {
			ahnLog.d(TAG, "clearState() state: " + Integer.toHexString(state));

			/** 기존 등록된 state가 존재하는지 확인한다. **/
			int nOldCount = setOfRefCount.get(state);

			/** nOldCount가 0이면, 등록되지 않은 state인 경우, **/
			if(0 == nOldCount) {
				// Clearing an unregistered state leaves mState unchanged.
				setOfRefCount.delete(state);
				/** 등록된 state면 참조 카운트를 감소시킨다. **/
			} else {
				nOldCount--;
				setOfRefCount.delete(state);

				/** 참조 카운트가 0인 경우, mState를 지우도록 한다. **/
				if(0 == nOldCount) {
					// Only the bits of this state are removed. A state sharing bits with another
					// counted state would clear the other one's bits too.
					mState &= ~(state);				
				} else {
					/** 참조 카운트가 남아 있으면 다시 저장해준다. **/
					setOfRefCount.put(state, nOldCount);
				}

				ahnLog.d(TAG, "Reference count of " + Integer.toHexString(state) + ": " + nOldCount);
			}
		}
	}

	public int getState(){
		synchronized (AVStatus.class) {
			return mState;
		}
	}

}
