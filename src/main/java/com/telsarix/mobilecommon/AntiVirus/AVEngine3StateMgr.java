package com.telsarix.mobilecommon.AntiVirus;

import junit.framework.Assert;

/***********
 * AVEngine3StateMgr 스캔 가능 여부 체크 
 * 
 ***********/
public class AVEngine3StateMgr {
	/**
	 * F_SCENARIO in the table means the combination is refused. SEQUENTIAL and CONCURRENT mean it
	 * is allowed.
	 */
	private static final int F_SCENARIO = -1;
	/**
	 * Milliseconds. waitUpdate polls once per second, so at most 5 checks are made.
	 */
	private static final int UPDATE_WAITING_TIME = 5000;
	private static final int MIN_STATE = 0;
	private static final int MAX_STATE = 11;
	private static final int SEQUENTIAL = 100;
	private static final int CONCURRENT = 101;
	public static final int FAST = 0;
	public static final int DETAIL = 1;
	public static final int SDCARD = 2;
	public static final int RTS = 3;
	public static final int APP_LIST = 4;
	public static final int SCHEDULE = 5;
	public static final int APP = 6;
	public static final int FILE = 7;
	public static final int REMOTE_FAST = 8;
	public static final int REMOTE_DETAIL = 9;
	public static final int UPDATE = 10;
	public static final int SCHEDULE_UPDATE = 11;
	
	private final static AVStatus avstatus = AVStatus.getInstance();
	
	/**
	 * Indexed as [running state][requested state] for states 0 to 7 only; isScanPossible refuses
	 * the states outside it. A cell equal to the requested state means the new scan wins and the
	 * running one is cancelled.
	 */
	private static final int priorityTbl [][] = {
			/*FAST        DETAIL      SDCARD       RTS          APP_LIST     SCHEDULE    APP         FILE  */
			{F_SCENARIO,  F_SCENARIO, SEQUENTIAL,  FAST,        FAST,        FAST,       CONCURRENT, CONCURRENT}, // FAST
			{F_SCENARIO,  F_SCENARIO, SEQUENTIAL,  DETAIL,      DETAIL,      DETAIL,     CONCURRENT, CONCURRENT}, // DETAIL
			{F_SCENARIO,  F_SCENARIO, F_SCENARIO,  SDCARD,      SDCARD,      SDCARD,     CONCURRENT, CONCURRENT}, // SDCARD
			{FAST,        DETAIL,     SDCARD,      F_SCENARIO,  APP_LIST,    SCHEDULE,   CONCURRENT, CONCURRENT}, // RTS
			{FAST,        DETAIL,     SDCARD,      APP_LIST,    F_SCENARIO,  SCHEDULE,   CONCURRENT, CONCURRENT}, // APP_LIST
			{FAST,        DETAIL,     SDCARD,      SCHEDULE,    SCHEDULE,    F_SCENARIO, CONCURRENT, CONCURRENT}, // SCHEDULE
			{CONCURRENT,  CONCURRENT, CONCURRENT,  CONCURRENT,  CONCURRENT,  CONCURRENT, CONCURRENT, CONCURRENT}, // APP
			{CONCURRENT,  CONCURRENT, CONCURRENT,  CONCURRENT,  CONCURRENT,  CONCURRENT, CONCURRENT, CONCURRENT}, // FILE
	};
	/***********
	 * FAST        		0 	- 빠른 탐지
	 * DETAIL      		1 	- 정밀 탐지
	 * SDCARD      		2 	- SDCARD 탐지
	 * RTS         		3 	- RTS 탐지
	 * APP_LIST    		4 	- 선택한 앱 탐지
	 * SCHEDULE    		5 	- 예약 검사
	 * APP         		6 	- 앱 탐지 (Remote)
	 * FILE        		7 	- 파일 탐지 (Remote)
	 * REMOTE_FAST 		8 	- 빠른 탐지 (Remote)
	 * REMOTE_DETAIL 	9 	- 정밀 탐지 (Remote)
	 * UPDATE 			10 	- 업데이트
	 * SCHEDULE_UPDATE 	11 	- 예약 업데이트
	 ***********/
	
	private final static int[] multiFileScanStates = {FAST, DETAIL, SDCARD, RTS, APP_LIST, SCHEDULE, REMOTE_FAST, REMOTE_DETAIL};
	
	public static final int SCAN_AVAILABLE = 0;
	public static final int SCAN_UNAVAILABLE = -1;
	
	/**
	 * The state is stored as bit (1 << state) in the shared AVStatus, so several states can be on
	 * at once.
	 */
	public static void setState(int aState){
		synchronized (AVEngine3StateMgr.class) {
			avstatus.setState(IntToBitmask(aState));
		}
	}

	public static void clearState(int aState){
		synchronized (AVEngine3StateMgr.class) {
			avstatus.clearState(IntToBitmask(aState));
		}
	}	
	
	private static boolean isStateOn(int state) {
		int curState = avstatus.getState();
		int mask = IntToBitmask(state);
		return (mask&curState)>0;
	}
	
	/**
	 * All scan states count here; UPDATE and SCHEDULE_UPDATE do not.
	 */
	public static boolean isScanning(){
		synchronized (AVEngine3StateMgr.class) {
			return isStateOn(FAST) || isStateOn(DETAIL) || isStateOn(SDCARD) || isStateOn(RTS)
				|| isStateOn(APP_LIST) || isStateOn(SCHEDULE) || isStateOn(APP) || isStateOn(FILE) 
				|| isStateOn(REMOTE_FAST) || isStateOn(REMOTE_DETAIL);
		}
	}
	
	/**
	 * Returns SCAN_AVAILABLE immediately when no multi-file scan is on. Otherwise, when the table
	 * allows the new state and does not let both run (CONCURRENT), scanInfo.cancelScan() is
	 * called, and a null scanInfo then throws NullPointerException.
	 */
	public static int prepareScan(AVScanInfoData3 scanInfo, int newState){
		if(scanInfo==null)
			try {
				Assert.assertEquals(scanInfo==null, true);
			} catch (Throwable e) {}
		
		// The update wait runs outside the lock. An update that is still on after about 5 s
		// refuses the scan.
		if(!waitUpdate(UPDATE_WAITING_TIME))
			return SCAN_UNAVAILABLE;
			
		synchronized (AVEngine3StateMgr.class) {
			int currentState = getMultiFileScanState();
			if(currentState<0)
				return SCAN_AVAILABLE;
			
			int ret;
			// Example: DETAIL running and FAST requested gives F_SCENARIO, which is refused. RTS
			// running and FAST requested gives FAST, which is allowed and cancels the running
			// scan.
			if((ret = isScanPossible(currentState, newState))==SCAN_AVAILABLE
					&& priorityTbl[currentState][newState]!=CONCURRENT)
				scanInfo.cancelScan();
			
			return ret;
		}
	}
	
	/**
	 * Returns the first state that is on in list order, so FAST wins over DETAIL and so on.
	 * Returns -1 if none is on.
	 */
	private static int getMultiFileScanState(){
		for(int state : multiFileScanStates){
			if(isStateOn(state))
				return state;
		}
		return -1;
	}
	
	private static int isScanPossible(int curState, int newState){
		// the remote scans and the updates have no row or column in the table
		if(curState>=priorityTbl.length || newState>=priorityTbl[curState].length)
			return SCAN_UNAVAILABLE;
		if(avstatus.getState()==0)
			return SCAN_AVAILABLE;
		
		int highPriorityState = priorityTbl[curState][newState];
		if(highPriorityState==newState || highPriorityState==SEQUENTIAL || highPriorityState==CONCURRENT)
			return SCAN_AVAILABLE;	
		else {
			try{
				Assert.assertTrue(highPriorityState==-1);
			} catch(Throwable e){}
			return SCAN_UNAVAILABLE;
		}
	}
	
	/**
	 * Returns true once both update bits are off. Returns false on timeout or interrupt.
	 */
	private static boolean waitUpdate(int mSec){
		int waitTime = 0;
		while(waitTime<mSec){
			if(!isStateOn(UPDATE) && !isStateOn(SCHEDULE_UPDATE))
				return true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}
			waitTime+=1000;
		}
		return false;
	}
	
	/**
	 * Range assertions are swallowed. Example: state 3 gives 0x08. Java masks the shift to 5 bits,
	 * so state 32 gives 0x01.
	 */
	private static int IntToBitmask(int state){
		try{
			Assert.assertEquals(state<MIN_STATE || state>MAX_STATE, true);
		}catch(Throwable e){}
		return 0x01<<state;
	}
}
