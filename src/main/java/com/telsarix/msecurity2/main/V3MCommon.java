/*
 * Defines the constants the rest of the app shares: integer result, state and command codes,
 * string keys for settings and intent extras, date patterns, file names, and an array of SQL
 * statement templates. Nothing here runs; callers read these values and compare results against
 * them. The SQLID_* integers are positions in SQL_STRING, so the ids and the array must change
 * together. Many groups reuse the same small numbers with different meanings, so a code only means
 * something within the group it came from; for example 1 is ANTITHEFT_SUCCESS,
 * ANTITHEFT_REMOVE_COMMAND and FILEENDE_TYPE_ENCRYPT at once.
 */
package com.telsarix.msecurity2.main;

/**
 * Every member is a static field reached through the class name, so no instance is needed to read
 * any of them.
 */
public class V3MCommon {

	public static final String DBG_TAG = "V3 Mobile 2.0 for ALJ";


	public static final String ACTION_LOGLIST = "com.telsarix.msecurity2.ACTION_SPAMLOGLIST";

	
    /**
     * Success is zero and every failure is negative. The V3M_EXPIRED_* and V3M_NOTREGIST_MODEL
     * codes below are further negatives, so a test of result < 0 catches all of them, while result
     * == V3M_FAILURE catches only the generic -1.
     */
    public static final int V3M_SUCCESS   =  0;
    public static final int V3M_FAILURE   = -1;

    
    /**
     * Several of these equal codes in the AV_ELOG_RESULT_* group further down: -4 matches
     * AV_ELOG_RESULT_LICENSE_ERR, -9 matches AV_ELOG_RESULT_AUTH_ERR, and -10 and -11 match
     * AV_ELOG_RESULT_EXPIRED_PROD and AV_ELOG_RESULT_EXPIRED_OS. A code from either group
     * therefore compares equal to its counterpart.
     */
    public static final int V3M_EXPIRED_LICENSE  = (-4);
    public static final int V3M_EXPIRED_PROD  = (-10);
    public static final int V3M_EXPIRED_OS    = (-11);
    public static final int V3M_NOTREGIST_MODEL  = (-9);
	
	
	// 날짜
	public static final String V3M_DEFAULT_TIME  = "0000-00-00 00:00";
	
	/**
	 * Patterns use java.text.SimpleDateFormat letters: MM is month, mm is minutes and HH is a
	 * 24-hour hour, so 9:05 in the evening prints as 21:05. V3M_DEFAULT_TIME above has the same
	 * layout as this pattern's output.
	 */
	public static final String V3M_DATA_FORMAT_2  = "yyyy-MM-dd HH:mm";						// 날짜 정보 형식 1		; 구글 스타일 -> 한국, 영국
	public static final String V3M_DATA_FORMAT_3  = "yyyy-MM-dd HH:mm:ss";						// 날짜 정보 형식 1		; 구글 스타일 -> 한국, 영국
	/**
	 * With no separators, a four-digit year yields exactly 14 digits, and strings in this form
	 * sort in time order when compared as plain text.
	 */
	public static final String V3M_DATA_FORMAT_4  = "yyyyMMddHHmmss"; 							// 날짜 정보 형식 3 	; 파일 명규칙 관련...
	
	/**
	 * Single M, d and h drop leading zeros, and h is a 12-hour clock with no marker here, so 9:05
	 * in the morning and 9:05 in the evening print alike. The KOR and ENG patterns add the AM/PM
	 * marker (aaa) before or after the time.
	 */
	public static final String V3M_DATE_FORMAT_1     = "yyyy-M-d h:mm";						// 날짜 정보 형식 1   ; 구글 스타일 -> 한국, 영국
	public static final String V3M_DATE_FORMAT_KOR   = "yyyy-M-d aaa h:mm";					// 날짜 정보 형식 2 ; 한국의 경우
	public static final String V3M_DATE_FORMAT_ENG   = "yyyy-M-d h:mm aaa";					// 날짜 정보 형식 2 ; 영국의 경우

	/**
	 * Korean appears twice: here it is written as its own name through Unicode escapes, and on the
	 * next line it is written in English as V3M_LOCALE_KOR_LG.
	 */
	public static final String V3M_LOCALE_KOR     = "\ud55c\uad6d\uc5b4";													// "한국어"
	public static final String V3M_LOCALE_KOR_LG  = "Korean";
	public static final String V3M_LOCALE_ENG     = "English";

	// 이메일 주소 형식 검사
	public static final String V3M_EMAIL_CHECK_REGEXP = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";

	
	/**
	 * Request codes run 1 to 7, each used once in this group. The registration modes just below
	 * reuse 0 to 2, so V3M_INTENT_LICENSE and V3M_INTENT_REGMODE_REMIND are both 1.
	 */
	public static final int V3M_INTENT_LICENSE      = 1;
	public static final int V3M_INTENT_REGISTRATION = 2;
	public static final int V3M_INTENT_CHECK_PATCH_ENG = 3;
	public static final int V3M_INTENT_SCAN_MODE    = 4;
	public static final int V3M_INTENT_NETWORK_CHECK = 5;
	public static final int V3M_INTENT_ENGINE_UPDATE = 6;
	public static final int V3M_INTENT_FIRST_AUTH_CHECK = 7;

	
	
	public static final int V3M_INTENT_REGMODE_TRIAL  = 0;
	public static final int V3M_INTENT_REGMODE_REMIND  = 1;
	public static final int V3M_INTENT_REGMODE_EXPIRED  = 2;
	
	
	public static final int V3M_STATUS_BAR_ID = 19950315;
	public static final int V3M_STATUS_BAR_ID_PENDING = 20120315;
	public static final int V3M_STATUS_BAR_ID_TICKER = 20130315;
	public static final int V3M_STATUS_BAR_ID_TRIAL = 20140315;
	
	public static final String V3M_PACKAGENAME_ALJ       = "com.telsarix.v3mobileforalj";
	public static final String V3M_V3MOBILE_PACKAGE_GROUPNAME       = "com.telsarix";
	
	//
	public static final int NETWORK_WIFI = 0;
	public static final int NETWORK_ALL  = 1;
	
	// Service 에서 사용되는 변수
	public static final String V3M_SERVICE_INTENT_TYPE   = "serviceType";
	public static final String V3M_COMMON_SERVICE = "com.telsarix.msecurity2.V3MCommService";
	
	
	
	/**
	 * In the service command codes, the ON/OFF pairs are consecutive from 1 to 22, with ON odd and
	 * OFF even. Codes 23 to 26 follow, no member takes 27 or 28, and the screen pair is 29 and 30,
	 * again with ON odd. With V3M_SERVICE_BOOT_COMPLETE at 0, every code in the group is distinct,
	 * so one switch on the value can tell them apart.
	 */
	public static final int V3M_SERVICE_AT_ON  = 1; 
	public static final int V3M_SERVICE_AT_OFF = 2;
	public static final int V3M_SERVICE_AS_ON  = 3;
	public static final int V3M_SERVICE_AS_OFF = 4;
	public static final int V3M_SERVICE_AV_SDCARD_ON  = 5;
	public static final int V3M_SERVICE_AV_SDCARD_OFF = 6;
	public static final int V3M_SERVICE_AV_ENGLIB_LOAD = 7;
	public static final int V3M_SERVICE_AV_ENGLIB_UNLOAD = 8;
	public static final int V3M_SERVICE_NM_MON_ON   = 9;
	public static final int V3M_SERVICE_NM_MON_OFF  = 10;
	public static final int V3M_SERVICE_NM_WIFI_ON   = 11;
	public static final int V3M_SERVICE_NM_WIFI_OFF  = 12;
	public static final int V3M_SERVICE_AV_SCHEDULE_SCAN_ON  = 13;
	public static final int V3M_SERVICE_AV_SCHEDULE_SCAN_OFF = 14;
	public static final int V3M_SERVICE_AV_SCHEDULE_UPDATE_ON  = 15;
	public static final int V3M_SERVICE_AV_SCHEDULE_UPDATE_OFF = 16;
	public static final int V3M_SERVICE_AV_BEHAVIOR_ON  = 17;
	public static final int V3M_SERVICE_AV_BEHAVIOR_OFF = 18;
	public static final int V3M_SERVICE_AV_INVALIDAPP_ON  = 19;
	public static final int V3M_SERVICE_AV_INVALIDAPP_OFF = 20;
	public static final int V3M_SERVICE_AV_PUP_ON  = 21;
	public static final int V3M_SERVICE_AV_PUP_OFF = 22;
	public static final int V3M_SERVICE_COMMON_RESTART = 23;
	public static final int V3M_SERVICE_GET_LOCATION = 24;
	public static final int V3M_SERVICE_STARTMAIN = 25;
	public static final int V3M_SERVICE_SMSSEND = 26;

    public static final int V3M_SERVICE_AT_SCREEN_ON = 29;
    public static final int V3M_SERVICE_AT_SCREEN_OFF = 30;
	
	public static final int V3M_SERVICE_BOOT_COMPLETE = 0;

	/**
	 * These strings are lookup keys rather than values. The code that writes a setting and the
	 * code that reads it must use the same constant, and changing a key's text leaves anything
	 * kept under the old text out of reach of the new one.
	 */
	public static final String AHN_AV_SCHEDULE_SCAN      = "schedulescan";														// AVScheduleScan
	public static final String AHN_AV_SCHEDULE_SCAN_DATE = "schedulescandate";														// AVScheduleScan
	public static final String AHN_AV_SCHEDULE_UPDATE    = "scheduleupdate";														// AVScheduleUpdate
	public static final String AHN_AV_SCHEDULE_UPDATE_DATE = "scheduleupdatedate";														// AVScheduleUpdate
	
	public static final String AHN_AV_SCHEDULE_UPDATE_WEEK_AND_DAY  = "updateweekandday";  										// AVScheduleUpdate
	public static final String AHN_AV_SCHEDULE_SCAN_WEEK_AND_DAY = "scanweekandday";  												// AVScheduleScan
	public static final String AHN_AV_LOGS_PAGE	         = "logspagesave";
	
	public static final String AHN_AV_LAST_SCAN_TIME	 = "lastescan";
	public static final String AHN_AV_LAST_UPDATE_TIME	 = "lasteupdate";

	public static final String AHN_AV_RTS            	 = "rtsscan";  
	public static final String AHN_AV_UMS_SD_SCAN    	 = "sdcardscan";  
	public static final String AHN_AV_SETNET_SUPDATE    = "setnetsupdate";
	public static final String AHN_COMMON_ENG_VERSION    = "engineversion";													// 업데이트 엔진 버전
	
	// 공용
	public static final String AHN_COMMON_NEW_UPDATE     = "newfile";  
	
	public static final String AHN_COMMON_NETWORK_SET    = "NetworkSetting";
	public static final String AHN_COMMON_VERSION        = "Versiion";														// 제품 버전
	public static final String AHN_COMMON_LICENSE        = "License";	    
	public static final String AHN_COMMON_REG            = "Registration";   
	public static final String AHN_COMMON_FIRST_INIT     = "TheFirst";
	
	public static final String AHN_COMMON_AUTH_DAYSLEFT  = "DaysLeft";

	// 단말 타입
	public static final String AHN_DEVICE_TYPE           = "devicetype";
	public static final int AHN_DEVICE_TYPE_NORMAL       = 0;
	public static final int AHN_DEVICE_TYPE_WIFI         = 1;
	public static final int AHN_DEVICE_TYPE_DATA         = 2;
	
	public static final String AHN_NM_MONITORING         = "nmmonitoring"; 
	public static final String AHN_NM_WIFI_ACCESS        = "nmwifiaccess";
	public static final String AHN_NM_3G_NOTIFICATION    = "nm3gnoti";
	public static final String AHN_NM_3G_NOTI_DISPLAYED  = "nm3gnotidisp";
	public static final String AHN_NM_3G_NOTIFICATION_DATA = "nm3gnotidata";
	 
	public static final String AHN_NM_3G_NOTIFICATION_USERDATA = "usersetdata"; 
	public static final String AHN_NM_3G_NOTIFICATION_TYPE = "nmnotidialogtype";
	public static final String AHN_NM_FIND_ITFNAME_WIFI = "nmfinditfnamewifi";
	public static final String AHN_NM_FIND_ITFNAME_3G   = "nmfinditfname3g";
	
	// 안티스팸
	public static final String AHN_AS_BLOCK              ="antispamblock"; 				
	public static final String AHN_AS_BLOCK_VACANTNUM    ="antispamblockvacantnumber";
	public static final String AHN_AS_SPECIALCHAR_SEARCH ="antispamspecial";				// 'Protect special character search' 설정 관련 파라미터!!!
	public static final String AHN_AS_NOTIFICATION       ="antispamalert";
	public static final String AHN_OPDM_CHECK_DIALOG     ="opmdcheckdialog"; 				
	
	public static final String AHN_TRIAL_NOTI            ="trialnoti";	
	
	/* 안티스팸 카운트 관련 */
	public static final String ANTISPAM_COUNT            = "antispam_count";				// 안티스팸 카운트 정보 시스템 해더
	public static final int ANTISPAM_INIT_COUNT          = 0;								// 안티스팸 카운트 부팅시 초기화값
	
    public static final String V3M_PUTSTR_LICENSE_CHECK     = "licensecheck";
    public static final String V3M_PUTSTR_REGISTRATION_MODE = "v3mRegistViewMode";
    public static final String V3M_SCAN_MODE                = "scamode";
    public static final String V3M_PUTSTR_PATCH_CHECK       = "patchcheck";
    public static final String V3M_PUTSTR_SCHEDULE_MODE     = "schedulemode";
    public static final String V3M_PUTSTR_PATCH_UPDATE      = "patchupdate";
	
/*--------------------------------------------------------------*/
// Antithieft
/*--------------------------------------------------------------*/
	public static final int ANTITHEFT_SUCCESS   =  1;
	public static final int ANTITHEFT_FAILURE   = -1;

	public static final String ANTITHEFT_LOCK_STATE      = "atlockstatus";
	public static final String ANTITHEFT_SIM_CHANGE_STATUS = "atsimonoff";
	public static final String ANTITHEFT_RECV_NUMBER     = "atphonenumber";
	public static final String ANTITHEFT_COMMAND         = "atonoff";
	public static final String ANTITHEFT_PASSWORD        = "atpasswd";
	public static final String ANTITHEFT_USIM_IMSI       = "atsiminfo";
	public static final String ANTITHEFT_SAVED_NUMBER    = "atsavednumber";
	public static final String PRODUCT_INITIALZING_STATE = "initialzingstate";
	public static final String ANTITHEFT_SMS_SEND_TYPE   = "smssendtype";
	
	/* Values */	
	public static final int ANTITHEFT_LOCK_STATE_ON      = 1;
	/**
	 * Every ON/OFF pair in this block is 1 and 0, so each state reads like a boolean flag with 1
	 * for on.
	 */
	public static final int ANTITHEFT_LOCK_STATE_OFF     = 0;
	public static final int ANTITHEFT_SIM_ON             = 1;
	public static final int ANTITHEFT_SIM_OFF            = 0;
	public static final int ANTITHEFT_COMMAND_ON		 = 1;
	public static final int ANTITHEFT_COMMAND_OFF        = 0;
	
	/* Intent Message */	
	public static final String ANTITHEFT_INTENT_MSG      = "atmsg";
	public static final String ANTITHEFT_INTENT_TYPE     = "attype";
	public static final String ANTITHEFT_INTENT_OPTION   = "atoptiondialog";
	
	/**
	 * The four values fit the pattern "first part times 2 plus second part", with NO counting 0
	 * and YES or CHANGED counting 1. For example, YES_CHANGED is 2 + 1 = 3 and NO_CHANGED is 0 + 1
	 * = 1.
	 */
	public static final int ANTITHEFT_BOOTCHECK_NO_NO				= 0;
	public static final int ANTITHEFT_BOOTCHECK_NO_CHANGED		    = 1;
	public static final int ANTITHEFT_BOOTCHECK_YES_NO			    = 2;
	public static final int ANTITHEFT_BOOTCHECK_YES_CHANGED	        = 3;
	
	/**
	 * This is a separate numbering from the BOOTCHECK pairs above: 1 means USIM_CHG here but
	 * NO_CHANGED there, and 2 means USIM_OUT here but YES_NO there. A value must therefore be read
	 * against the group that produced it; -1 marks failure.
	 */
	public static final int ANTITHEFT_BOOTCHECK_NORMAL				= 0;
	public static final int ANTITHEFT_BOOTCHECK_USIM_CHG			= 1;
	public static final int ANTITHEFT_BOOTCHECK_USIM_OUT			= 2;
	public static final int ANTITHEFT_BOOTCHECK_FAILED             	= -1;

	
	
	/* 위치기반 서비스의 using mode 정보 */
	public static final int ANTITHEFT_GPS_OFF						= 1;
	public static final int ANTITHEFT_ADMIN_OFF						= 2;
	public static final int ANTITHEFT_ALL_OFF						= 3;
	
	/* smstoSelf에서 상태 컨트롤할때 사용하는 각각의 값들 */
	public static final int ANTITHEFT_LOCK_COMMAND       = 0;
	public static final int ANTITHEFT_REMOVE_COMMAND     = 1;
	public static final int ANTITHEFT_LOCATE_COMMAND     = 2;
	public static final int ANTITHEFT_KILL_COMMAND       = 3;
	
	/* smstoSelf에서 처리하는 예외 상태값 (에러 처리) */
	public static final int ANTITHEFT_WRONG_COMMAND = -1;
	public static final int ANTITHEFT_WRONG_PASSWORD = -2;
	public static final int ANTITHEFT_WRONG_PASSWORD_CONFIRMATION = -3;
	public static final int ANTITHEFT_WRONG_INDEX = -4;
	
	/* PwDManager 에서의 관리 값들 및 smstoSelf에서의 경우 */
	public static final int ANTITHEFT_RIGHT_COMMAND = 1;
	public static final int ANTITHEFT_RIGHT_PASSWORD = 2;
	public static final int ANTITHEFT_OVER_FAIL = 7;
	
	public static final int ANTITHEFT_KILL_COMMAND_OK = 13;

	/* SIM 상태 값 */
	public static final int ANTITHEFT_SIM_CHANGED = 4;
	public static final int ANTITHEFT_SIM_DISCARDED = 5;
	
	/* 리무브모드에서의 상태 값(부팅시) */
	public static final int ANTITHEFT_REMOVE_START = 6;
	/**
	 * This is the same 1 and -1 pair as ANTITHEFT_SUCCESS and ANTITHEFT_FAILURE, as are
	 * ANTITHEFT_SMS_SUCCESS and ANTITHEFT_SMS_FAILURE just below.
	 */
	public static final int ANTITHEFT_REMOVE_SUCCESS = 1;
	public static final int ANTITHEFT_REMOVE_FAILURE = -1;
	
	public static final int ANTITHEFT_SMS_SUCCESS = 1;
	public static final int ANTITHEFT_SMS_FAILURE = -1;
		
	
    public static final int ANTITHEFT_SMS_SEND_NORMAL = 1;
    public static final int ANTITHEFT_SMS_SEND_RECV = 2;
    public static final int ANTITHEFT_SMS_SEND_NULL = 3;
	
	/* 안티토프에 대한 문자열 상수 */
	public static final String[] ANTITHEFT_ATCOMMAND = { "#lock", "#remove", "#locate", "#kill"};
	
	// 패스워드 매니저에서의 values
	public static final int PWDMGR_MAX_LENGTH = 10;
	/**
	 * Password length runs from 4 up to the 10 of PWDMGR_MAX_LENGTH, so a 3-character entry falls
	 * below the range and an 11-character one above it.
	 */
	public static final int PWDMGR_MIN_LENGTH = 4;
	/**
	 * PWDMGR_STRING_DEFINE below holds 62 characters: ten digits, then 26 lower-case letters, then
	 * 26 upper-case letters. A position in it therefore runs from 0 to 61 ('a' is 10, 'A' is 36),
	 * and -1 lies outside every valid position.
	 */
	public static final int PWDMGR_NOFOUND_VALUE = -1;
	
	/* PwDManager 에서의 문자 상수 */
	public static final String PWDMGR_STRING_DEFINE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
	
	/* 파일 암복호화 결과 값 */
	public static final int FILEENDE_SUCCESS = 1;
	/**
	 * Results put success above zero and failures below it: FILEENDE_SUCCESS is 1 and
	 * FILEENDE_FINAL_SUCCESS is 2, against FILEENDE_FAILURE at -1 and the specific causes from -2
	 * to -5 here. A test of result < 0 therefore catches every failure.
	 */
	public static final int FILEENDE_READONLY = -2;
	public static final int FILEENDE_NO_SPACE = -3;
	public static final int FILEENDE_IO_ERROR = -4;
	public static final int FILEENDE_WRONG_PASSWROD = -5;
	
	/** 파일을 암호화 해줍니다. (생성시) */
	public static final int FILEENDE_TYPE_ENCRYPT = 1;
	/** 파일을 복호화 해줍니다. (읽기시) */
	public static final int FILEENDE_TYPE_DECRYPT = 2;
	/**
	 * FILEENDE_TYPE_ENCRYPT and FILEENDE_TYPE_DECRYPT just above are 1 and 2, the same numbers as
	 * FILEENDE_SUCCESS and FILEENDE_FINAL_SUCCESS, so a type and a result cannot be told apart by
	 * value alone.
	 */
	public static final int FILEENDE_FAILURE = -1;
	
	/** CRC 체크를 해줍니다. */
	public static final int ENDEMGR_CRC = 1;
	
	/** seed 체크를 해줍니다. */
	public static final int ENDEMGR_SEED = 2;
		
	/** AES 암호화 사용시 지정... 파일 생성시 */
	public static final int FILEENDE_FINAL_SUCCESS = 2;
	
	/** AES 암호화 사용시 지정... 파일 읽기시 */
	public static final int ENDEMGR_AESHASH = 3;

    /**라디오 사용 (WIFI ON 할시) / on*/
    public static final int WIFI_ACCESS_ON = 1;
    /**라디오 사용 (WIFI OFF 할시) /off*/
    public static final int WIFI_ACCESS_OFF = 0;
    

	
	
	// int 크기 2바이트 (16 bit)
	public static final int INT16_SIZE = 2;
	/**
	 * These are byte widths: a 32-bit value takes 4 bytes and INT16_SIZE gives 2 for a 16-bit one,
	 * so three 32-bit values plus one 16-bit value take 3 * 4 + 2 = 14 bytes.
	 */
	public static final int INT32_SIZE = 4;

	public static final String VERSION_CODE = "versioncode";
	
	public static final int PATCH_ENGINE_CHECK = 0;

	public static final int ENGINE_UPDATE_INIT = 1;
	public static final int EMGINE_UPDATE_START = 2;
	public static final int EMGINE_UPDATE_INSTALL = 3;
	
	public static final String FILEENDE_MEDIA_SCAN ="medaiscanende";
	public static final String FILEENDE_MEDIA_SCAN_ON = "ONSTART";
	public static final String V3M_PATCH_MASTER_URL = "masterurl";

	
	public static final int LICENSE_DISAGREE = 0;
	public static final int LICENSE_AGREE = 1;
	
	/**
	 * There are three license texts, one per language, each named License_ plus a language_country
	 * suffix (ko_kr, en_us, ja_jp) plus .txt. A language outside these three has no file of its
	 * own here.
	 */
	public static final String LICENSE_FILE_KOR = "License_ko_kr.txt";
	public static final String LICENSE_FILE_ENG = "License_en_us.txt";
	public static final String LICENSE_FILE_JAP = "License_ja_jp.txt";
	

	   /** 스케줄 사용  0 off*/
    public static final int SCHEDULE_OFF = 0;
    /** 스케줄 사용  1 on*/
    public static final int SCHEDULE_ON = 1;

	public static final int FIRST_OFF = 0;
	public static final int FIRST_ON = 1;
	public static final int FIRST_AUTH_CHECKING = 4;

	/** 패치 엔진 상태 */
	public static final int V3M_PATCH_OFF=0;
	public static final int V3M_PATCH_ON=1;

	/** 정책 사용 여부. */
	public static final int ANTISPAM_ON=1;
	public static final int ANTISPAM_OFF=0;
	public static final int ANTISPAM_BLOCK_VACANTNUM_ON=1;
	public static final int ANTISPAM_BLOCK_VACANTNUM_OFF=0;
	public static final int ANTISPAM_SPECIALCHAR_ON=1;
	public static final int ANTISPAM_SPECIALCHAR_OFF=0;

	public static final int ANTISPAM_ALERT_ON = 1;
	public static final int ANTISPAM_ALERT_OFF = 0;


	public static boolean         SET_ON = true;
	public static boolean         SET_OFF = false;

	
	/** 등록/만료 다이얼로그에서 등록 완료시 .*/
	public static final int REG_OK =1;
	/**
	 * REG_SHAREWARE_OK is 10, apart from REG_OK at 1 and REG_NO at 0, so a caller can tell a
	 * shareware completion from an ordinary one.
	 */
	public static final int REG_SHAREWARE_OK =10;
	public static final int REG_NO =0;
	
	/**sharewaretrue/false :TRUE/FALSE  사용 */
	public static final String SHAREWARE_DIALOG ="SharewareDialogOnOff";
	
	/** elog */
	public static final int AV_ELOG_RESULT_CANCEL = (-8);
	/**
	 * The AV_ELOG_RESULT_* codes cover 1 (OK), 0 (SUCCESS) and each of -1 to -12 exactly once,
	 * listed out of numeric order. OK and SUCCESS are different numbers, so a test against one
	 * does not match the other.
	 */
	public static final int AV_ELOG_RESULT_ALREADY = (-6);
	public static final int AV_ELOG_RESULT_AUTH_ERR = (-9);
	public static final int AV_ELOG_RESULT_OK = 1;
	public static final int AV_ELOG_RESULT_ERR = (-1);
	public static final int AV_ELOG_RESULT_UPDATE_CANCEL = (-7);
	public static final int AV_ELOG_RESULT_SYSTEM_ERR = (-5);
	public static final int AV_ELOG_RESULT_UPDATE_ERR = (-2);
	public static final int AV_ELOG_RESULT_SUCCESS = 0;
	public static final int AV_ELOG_RESULT_LICENSE_ERR = (-4);
	public static final int AV_ELOG_RESULT_NETWORK_ERR = (-3);
	public static final int AV_ELOG_RESULT_EXPIRED_PROD = (-10);
	public static final int AV_ELOG_RESULT_EXPIRED_OS = (-11);
	/**
	 * -12 is the lowest code in this group, and no V3M_* constant shares it.
	 */
	public static final int AV_ELOG_RESULT_SHAREWARE_EXPIRED = (-12);
	
	/** 라이센스 정상*/
	public static final int V3M_VALID_LICENSE = 0;

	/** rts 상태*/
	public static final int RTS_OFF = 0;
	
	public static final int RTS_ON = 1;
	
	public static final int SCHEDULE_DAY = 0;
	
	public static final int SCHEDULE_WEEKDAY = 1;
	

	/** SD 카드 검사 상태*/
	public static final int SDCARDSCAN_OFF = 0;
	
	public static final int SDCARDSCAN_ON = 1;

	/** 비정상 앱 검사 상태*/
	public static final int INVALIDAPP_SCAN_OFF = 0;
	
	public static final int INVALIDAPP_SCAN_ON = 1;

	/** PUP 앱 검사 상태*/
	public static final int PUPAPP_SCAN_OFF = 0;
	
	public static final int PUPAPP_SCAN_ON = 1;

	/** AS scan log,(1)eventlog*/
	public static final int V3M_LOGS_SCAN = 0;
	
	public static final int V3M_LOGS_EVENT = 1;

	/** 메뉴 항목 */
	public static final int MENU_SETTING = 1;
	/**
	 * Menu item ids run from 1 to 5, each used once, with none at 0.
	 */
	public static final int MENU_LOGS = 2;
	public static final int MENU_ABOUT = 3;
	public static final int MENU_HELP = 4;
	public static final int MENU_ALLDELETE = 5;

	/** Network상태 관련 설정 값. */
	
	/** 와이파이 비 활성시. */
	public static final int V3M_NETWORK_DISCONNECT = (-1);
	/** mobile 연결 active */
	public static final int V3M_NETWORK_CONNECT_MOBILE = 0;
	/** wifi 연결 active */
	public static final int V3M_NETWORK_CONNECT_WIFI = 1;
	/** 모바일,와이파이(WIFI 가 있을경우 즉 연결중일경우 권장버전 덖)*/
	public static final int V3M_NETWORK_ONE_CONNECTION_3G = 2;
	
	
	public static final int NET_MONITORING_OFF=0;
	
	public static final int NET_MONITORING_ON=1;
	
	public static final int NEW_UPDATE_FILE_OFF=0;
	
	public static final int NEW_UPDATE_FILE_ON=1;
	
	/**
	 * BldInfo.ini is an INI file: V3M_BUILD_SECTION names its Build section, and Version, State
	 * and BuildNumber name keys inside that section.
	 */
	public static final String V3M_BLDINFO_FILE ="BldInfo.ini";
	public static final String V3M_BUILD_SECTION ="Build";
	public static final String V3M_BUILD_KEY_VERSION ="Version";
	public static final String V3M_BUILD_STATE ="State";
	public static final String V3M_BUILD_BUIDLNUMBER = "BuildNumber";
	
	
	/** log 최대 갯수 */
	public static final int AV_LOGS_LITMIT_COUNT=200;
	
	public static final String ANTITHEFT_LOCK_STRING ="com.telsarix.msecurity2.lock";
	
	/**
	 * The pair names one platform component: the package com.android.settings and the
	 * DeviceAdminSettings class in it, which is the Settings screen that lists device
	 * administrators.
	 */
	public static final String ANTITHEFT_DPM_PKGNAME ="com.android.settings";
	public static final String ANTITHEFT_DPM_CLASSNAME ="com.android.settings.DeviceAdminSettings";
	
	/** DATABASE */
	/** 전화번호 전체 조회 */
    public static final int SQLID_SPAM_SELECT_PHONENUMBER = 0;
    /** 전화번호 삽입 */
    public static final int SQLID_SPAM_INSERT_PHONENUMBER = 1;
    /** 전화번호  삭제 < 전화번호, 블락 타입 > */
    public static final int SQLID_SPAM_DELETE_PHONENUMBER = 2;
    /** 전화번호  삭제 < 전화번호 > */
    public static final int SQLID_SPAM_DELETE_PHONENUMBER_BY_NUMBER = 3;
    /** 전화번호 전체 삭제 */
    public static final int SQLID_SPAM_DELETE_PHONENUMBER_ALL = 4;
    /** 전화번호(콜) < 번호> */
    public static final int SQLID_SPAM_SELECT_PHONENUMBER_CALL = 5;
    /** 전화번호(SMS) < 번호 > */
    public static final int SQLID_SPAM_SELECT_PHONENUMBER_SMS = 6;    
    /** 키워드 전체*/
    public static final int SQLID_SPAM_SELECT_KEYWORD = 7;
    /** 키워드 삽입 */
    public static final int SQLID_SPAM_INSERT_KEYWORD = 8;
    /** keyword table 모든 키워드 삭제*/
    public static final int SQLID_SPAM_DELETE_KEYWORD_ALL = 9; 
    /** keyword table 키워드 삭제(keyword)*/
    public static final int SQLID_SPAM_DELETE_KEYWORD = 10;
    /** 로그 삽입 <시간, 블락타입,번호,메세지>*/
    public static final int SQLID_SPAM_INSERT_LOG = 11;
    /** 로그 전체 전체 <아이디,시간,블락타입,번호,logstr(message)>*/
    public static final int SQLID_SPAM_SELECT_LOG = 12;
    /** Log blocked by number, calls and messages (block_type 0, 1) <id, time, block type, number, message> */
    public static final int SQLID_SPAM_SELECT_LOG_CALL = 13;
    /** Log blocked by keyword (block_type 2) <id, time, block type, number, message> */
    public static final int SQLID_SPAM_SELECT_LOG_SMS = 14;
    /** 로그 전체 삭제*/
    public static final int SQLID_SPAM_DELETE_LOG_ALL = 15; 
    /** 스캔로그 추가*/
    public static final int SQLID_AV_INSERT_SCANLOG = 16; 
    /** 스캔로그 상태 업데이트*/
    public static final int SQLID_AV_UPDATE_SCANLOG= 17;
    /** 스캔로그 삭제 (ALL)*/
    public static final int SQLID_AV_DELETE_SCANLOG_ALL = 18;
    /** 가장 오래된 스캔로그 삭제*/
    public static final int SQLID_AV_DELETE_SCANLOG_OLD = 19;
    /** 스캔로그 삭제*/
    public static final int SQLID_AV_DELETE_SCANLOG = 20;
    /** 이벤트로그 Insert*/
    public static final int SQLID_AV_INSERT_EVENTLOG = 21;
    /** 이벤트로그 Select*/
    public static final int SQLID_AV_SELECT_EVENTLOG = 22;
    /** 이벤트로그 Delete*/
    public static final int SQLID_AV_DELETE_EVENTLOG_ALL = 23;
    /** 가장 오래된 이벤트로그 DELETE*/
    public static final int SQLID_AV_UPDATE_EVENTLOG_OLD= 24;
    /** 이벤트로그 DELETE*/
    public static final int SQLID_AV_DELETE_EVENTLOG= 25;
    /** SCANLOG SELECT*/
    public static final int SQLID_AV_SELECT_SCANLOG = 26;
    /** ssid, mac 에 대한 네트워크 정책 조회 */
    public static final int SQLID_NM_SELECT_POLICY = 27;
    /** 네트워크 정책 INSERT */
    public static final int SQLID_NM_INSERT_POLICY = 28;
    /** 네트워크 정책 All select */
    public static final int SQLID_NM_SELECT_POLICY_LIST = 29;
    /** 네트워크 정책 삭제 */
    public static final int SQLID_NM_SELECT_POLICY_DEL = 30;
    /** 네트워크 정책 모두 삭제 */
    public static final int SQLID_NM_SELECT_POLICY_DELALL = 31;
    /** 네트워크 정책 모든 데이터 삭제 */
    public static final int SQLID_NM_DELETE_DATA_ALL = 32;
    /** 네트워크 전월 삭제 */
    public static final int SQLID_NM_DELETE_DATA_LASTMONTH = 33;
    /** 네트워크 주간 데이터 삭제 */
    public static final int SQLID_NM_DELETE_DATA_WEEK = 34;
    /** 네트워크 지난 7일 외 주간 데이터 삭제 */
    public static final int SQLID_NM_UPDATE_DATA_WEEK = 35;
    /** 네트워크 당일 업데이트 */
    public static final int SQLID_NM_UPDATE_DATA_TODAY = 36;
    /** 네트워크 당월 업데이트 */
    public static final int SQLID_NM_UPDATE_DATA_THISMONTH = 37;
    /** 네트워크 전월 정보 */
    public static final int SQLID_NM_SELECT_DATA_LASTMONTH = 38;
    /** 네트워크 당월 정보 */
    public static final int SQLID_NM_SELECT_DATA_THISMONTH = 39;
    /** 네트워크 지난 7일 정보 */
    public static final int SQLID_NM_SELECT_DATA_WEEK = 40;
    /** 네트워크 당월 데이터 초기 삽입 */
    public static final int SQLID_NM_INSERT_DATA_THISMONTH = 41;
    /** 네트워크 당일 데이터 */
    public static final int SQLID_NM_INSERT_DATA_TODAY = 42;
    /** 네트워크 당일 정보 */
    public static final int SQLID_NM_SELECT_DATA_TODAY = 43;
    /** 전화번호 전화번호 업데이트 */
    public static final int SQLID_SPAM_UPDATE_PHONENUMBER = 44;
    /** 키워드 수정 */
    public static final int SQLID_SPAM_UPDATE_KEYWORD = 45;
    /** 네트워크 정책의 카운트 */
    public static final int SQLID_NM_SELECT_POLICY_COUNT = 46;
    /** 로그 삭제 */
    public static final int SQLID_SPAM_DELETE_LOG = 47;
    /** 당월 데이터를 전월 테이블로 복사 */
    public static final int SQLID_NM_UPDATE_DATA_LASTMONTH = 48;
    /** 당달 테이블 삭제 */
    public static final int SQLID_NM_DELETE_DATA_THISMONTH = 49;
    /** 이벤트 로그 업데이트 최근(치료로그)  */
    public static final int SQLID_AV_UPDATE_EVENT_LOG = 50;
    /** 이벤트 로그 업데이트  감염 최근 */
    public static final int SQLID_AV_UPDATE_EVENT_LOG_INFECT = 51;
    
    /** 안티스팸 카운드 */
    public static final int SQLID_SPAM_SELECT_LOG_COUNT = 52;
    
    /**  가장 오래된 LOG 삭제   */
    public static final int SQLID_SPAM_DELETE_LAST_LOG = 53;
    
    /**  이벤트 카운트   */
    public static final int SQLID_AV_SELECT_EVENTLOG_COUNT = 54;
    /**  스캔 카운트   */
    public static final int SQLID_AV_SELECT_SCANLOG_COUNT = 55;
    /**  block_type 0, 1 로그 삭제    */
    public static final int SQLID_SPAM_DELETE_PHONENUMBER_LOG = 56;
    /**  block_type 2 로그 삭제    */
    public static final int SQLID_SPAM_DELETE_KEYWORD_LOG = 57;  
    /**  가장 오래된 스캔로그 여러 개 삭제 */
    public static final int SQLID_AV_DELETE_SCANLOG_OLDS= 58;  
    
    /**
     * The SQLID_* constants index this array: it holds 59 templates, numbered 0 to 58, each at the
     * position of its id, so inserting or removing one shifts every id after it. The caller fills
     * in each %s, and the count of %s gives the arguments a template needs; entry 35, for example,
     * needs seven dates. Times are stored with SQLite datetime('now'), which is UTC, and read back
     * through datetime(time, 'localtime'). Entry 32 holds three statements. Phone lookups take
     * block_type 1 or 2 for calls and 1 or 3 for SMS, so a type-1 number appears in both lists.
     */
    public static final String[] SQL_STRING = {
		"select phone_number, block_type from tbl_antispam_phonenumber;",
		"insert into tbl_antispam_phonenumber values ('%s', '%s');",
		"delete from tbl_antispam_phonenumber where phone_number = '%s' and block_type = '%s';",
		"delete from tbl_antispam_phonenumber where phone_number = '%s';",
		"delete from tbl_antispam_phonenumber;",
		"select phone_number from tbl_antispam_phonenumber where block_type = 1 or block_type = 2;",
		"select phone_number from tbl_antispam_phonenumber where block_type = 1 or block_type = 3;",
		"select keyword from tbl_antispam_keyword;",
		"insert into tbl_antispam_keyword (keyword) values ('%s');",
		"delete from tbl_antispam_keyword;",
		"delete from tbl_antispam_keyword where keyword = '%s';",
		"insert into tbl_antispam_log (time, block_type, phone_number, message) values (datetime('now'), '%s', '%s', '%s');",
		"select id, datetime(time, 'localtime'), block_type, phone_number, message from tbl_antispam_log order by id DESC;",
		"select id, datetime(time, 'localtime'), block_type, phone_number, message from tbl_antispam_log where block_type = 0 or block_type = 1 order by id DESC;",
		"select id, datetime(time, 'localtime'), block_type, phone_number, message from tbl_antispam_log where block_type = 2 order by id DESC;",
		"delete from tbl_antispam_log;", "insert into tbl_av_scanlog (time, scan_type, mal_name, mal_file, mal_level, mal_status) values (datetime('now'), '%s', '%s', '%s', '%s', '%s');",
		"update tbl_av_scanlog set mal_status = '%s' where id in ( select id from tbl_av_scanlog where mal_file = '%s' order by time desc LIMIT 1);",
		"delete from tbl_av_scanlog;",
		"delete from tbl_av_scanlog where id in ( select id from tbl_av_scanlog order by time asc LIMIT 1);", "delete from tbl_av_scanlog where id = '%s';",
		"insert into tbl_av_eventlog (time, event_type, scanned_count, infected_count, removed_count, cured_count, result_code) values (datetime('now'), '%s', '%s', '%s', '%s', '%s', '%s');",
		"select id, datetime(time, 'localtime'), event_type, scanned_count, infected_count, removed_count, cured_count, result_code from tbl_av_eventlog order by time desc;",
		"delete from tbl_av_eventlog;", "delete from tbl_av_eventlog where id in ( select id from tbl_av_eventlog order by time asc LIMIT 1);",
		"delete from tbl_av_eventlog where id = '%s';", "select id, datetime(time, 'localtime'), scan_type, mal_name, mal_file, mal_level, mal_status from tbl_av_scanlog order by time desc;",
		"select action from tbl_wifi_policy where ssid = '%s' and mac = '%s';", "insert into tbl_wifi_policy (ssid, mac, action) values ('%s', '%s', '%s');",
		"select ssid, mac from tbl_wifi_policy where action = '%s';", "delete from tbl_wifi_policy where ssid = '%s' and mac = '%s';", "delete from tbl_wifi_policy where action = '%s';",
		"delete from tbl_netmon_lastmonth;delete from tbl_netmon_thismonth;delete from tbl_netmon_week;" , "delete from tbl_netmon_lastmonth;",
		"delete from tbl_netmon_week;",
		"delete from tbl_netmon_week where not(date = '%s' or date = '%s' or date = '%s' or date = '%s' or date = '%s' or date = '%s' or date = '%s');",
		"update tbl_netmon_week set wifi_recv = (cast(tbl_netmon_week.wifi_recv as bigint) + %s), wifi_sent = (cast(tbl_netmon_week.wifi_sent as bigint) + %s), mobile_recv = (cast(tbl_netmon_week.mobile_recv as bigint) + %s), mobile_sent = (cast(tbl_netmon_week.mobile_sent as bigint) + %s) where date = '%s';",
		"update tbl_netmon_thismonth set wifi_recv = (cast(tbl_netmon_thismonth.wifi_recv as bigint) + %s), wifi_sent = (cast(tbl_netmon_thismonth.wifi_sent as bigint) + %s), mobile_recv = (cast(tbl_netmon_thismonth.mobile_recv as bigint) + %s), mobile_sent = (cast(tbl_netmon_thismonth.mobile_sent as bigint) + %s) where mobile_sent = tbl_netmon_thismonth.mobile_sent;",
		"select wifi_recv, wifi_sent, mobile_recv, mobile_sent from tbl_netmon_lastmonth;", "select wifi_recv, wifi_sent, mobile_recv, mobile_sent from tbl_netmon_thismonth;",
		"select date, wifi_recv, wifi_sent, mobile_recv, mobile_sent from tbl_netmon_week;", "insert into tbl_netmon_thismonth (wifi_recv, wifi_sent, mobile_recv, mobile_sent) values ('0', '0', '0', '0');",
		"insert into tbl_netmon_week (date, wifi_recv, wifi_sent, mobile_recv, mobile_sent) values ('%s', '%s', '%s', '%s', '%s');",
		"select wifi_recv, wifi_sent, mobile_recv, mobile_sent from tbl_netmon_week where date = '%s';", "update tbl_antispam_phonenumber set phone_number = '%s', block_type = '%s' where phone_number = '%s';",
		"update tbl_antispam_keyword set keyword = '%s' where keyword = '%s';",
		"select count(ssid) from tbl_wifi_policy where action = '%s';", "delete from tbl_antispam_log where id = '%s';", "insert into tbl_netmon_lastmonth (wifi_recv, wifi_sent, mobile_recv, mobile_sent) select wifi_recv, wifi_sent, mobile_recv, mobile_sent from tbl_netmon_thismonth;",
		"delete from tbl_netmon_thismonth;", "update tbl_av_eventlog set removed_count = '%s' where id in ( select id from tbl_av_eventlog where event_type = '%s' order by time desc LIMIT 1);",
		"update tbl_av_eventlog set infected_count = '%s' where id in ( select id from tbl_av_eventlog where event_type = '%s' order by time desc LIMIT 1);", "select count(id) from tbl_antispam_log",
		"delete from tbl_antispam_log where id in ( select id from tbl_antispam_log order by time asc LIMIT 1);", "select count(id) from tbl_av_eventlog", "select count(id) from tbl_av_scanlog",
		"delete from tbl_antispam_log where block_type = 0 or block_type = 1;", "delete from tbl_antispam_log where block_type = 2;",
		"delete from tbl_av_scanlog where id in ( select id from tbl_av_scanlog order by time asc LIMIT %s);"
	};

	public static final String V3M_ADD_SPACE = " ";
	
	public static final String V3M_AV_TEMPFILE_REMOTESCAN = "scanresult_remote.lst";
	public static final String V3M_AV_TEMPFILE_MANUALSCAN = "scanresult_manual.lst";

	public static final String V3M_RTS_SERVICE = "com.telsarix.msecurity2.antivirus.AVRTSService";
	
	/**
	 * The path begins and ends with a slash, so placing it between a directory and a file name
	 * needs no extra separator: base + V3M_PRIVATE_LIB_PATH + name gives base/lib/name.
	 */
	public static final String V3M_PRIVATE_LIB_PATH="/lib/";
	
	/*** AV 관련 값들 */	
	
	public static final int AV_SLOG_BEHAVIOR_LEVEL1 = 1;
	public static final int AV_SLOG_BEHAVIOR_LEVEL2 = 2;
	public static final int AV_SLOG_BEHAVIOR_LEVEL3 = 3;
	
	public static final int AV_SLOG_RESULT_RECOMM=0;
	public static final int AV_SLOG_RESULT_DEL_OK=1;
	public static final int AV_SLOG_RESULT_DEL_ERROR=(-1);
	public static final int AV_SLOG_RESULT_INFECT=2;
	
	public static final int AV_RTS  = 0;
	public static final int AV_SCAN = 1;
	
	/**
	 * Monday is 0 and Sunday is 6, unlike java.util.Calendar, where SUNDAY is 1 and MONDAY is 2.
	 * Converting a Calendar day d gives (d + 5) % 7: MONDAY gives 7 % 7 = 0, SUNDAY gives 6, and
	 * SATURDAY (7) gives 12 % 7 = 5.
	 */
	public static final int AV_SCHEDULE_WEEKDAY_MONDAY = 0; 
	public static final int AV_SCHEDULE_WEEKDAY_TUESDAY = 1; 
	public static final int AV_SCHEDULE_WEEKDAY_WEDNESDAY = 2;
	public static final int AV_SCHEDULE_WEEKDAY_THURSDAY = 3;
	public static final int AV_SCHEDULE_WEEKDAY_FRIDAY = 4;
	public static final int AV_SCHEDULE_WEEKDAY_SATYRDAY = 5;
	public static final int AV_SCHEDULE_WEEKDAY_SUNDAY = 6;
	
	/** 행위 기반 엔진 파일명 */
	public static final String V3M_BEHAVIOR_ENG_FILE = "v3hengine.dat";
	
    /** 엔진파일 업데이트 해시값   */
    public static final String AHN_ENG_FILE_LIB_CRC = "v3englibcrc";
    /** 엔진파일 업데이트 시간값   */
    public static final String AHN_ENG_FILE_LIB_TIME = "v3englibtime";
    /** 엔진파일 업데이트 사이즈값   */
    public static final String AHN_ENG_FILE_LIB_SIZE = "v3englibsize";
    
    /**
     * Each engine file has a CRC key, a time key and a size key, the same trio as
     * AHN_ENG_FILE_LIB_* above. A file's three keys share one middle part, so adding a file means
     * adding all three.
     */
    public static final String AHN_ENG_FILE_V3DNAME_CRC = "v3engv3dnamecrc";
    public static final String AHN_ENG_FILE_V3DNAME_TIME = "v3engv3dnametime";
    public static final String AHN_ENG_FILE_V3DNAME_SIZE = "v3engv3dnamesize";
    public static final String AHN_ENG_FILE_V3DDATA_CRC = "v3engv3ddatacrc";
    public static final String AHN_ENG_FILE_V3DDATA_TIME = "v3engv3ddatatime";
    public static final String AHN_ENG_FILE_V3DDATA_SIZE = "v3engv3ddatasize";
    public static final String AHN_ENG_FILE_V3HEN_CRC = "v3enghencrc";
    public static final String AHN_ENG_FILE_V3HEN_TIME = "v3enghentime";
    public static final String AHN_ENG_FILE_V3HEN_SIZE = "v3enghensize";
    
	/** 설치된 악성 코드 네임 (MEDIAI/F)*/
	public static final String INSTALL_MALWARE = "INSTALL_MALWARE";
	
	
	/*******************************************************
		 network monitor wifi policy
	 *******************************************************
	 */
	/** 모든 wifi 허용 */
	public static final int NETMONITOR_FULL_WHITE=(-1);
		
	/** 모든 wifi 차단 */
	public static final int NETMONITOR_FULL_BLACK=(-2); 

	/**
	 * Per-network decisions go by sign: 1 allows, -1 blocks and 0 means no stored policy. These
	 * differ from NETMONITOR_FULL_WHITE and NETMONITOR_FULL_BLACK above, which set one rule for
	 * every network. POLICY_BLACK and FULL_WHITE are both -1, so the two groups must not be mixed
	 * in one variable.
	 */
	public static final int NETMONITOR_POLICY_WHITE = 1;		// 와이파이 허용
	public static final int NETMONITOR_POLICY_BLACK = -1;		// 와이파이 차단
	public static final int NETMONITOR_POLICY_UNKNOWN = 0;		// 정책 없음
		
	/**
	 * The strings "1" and "2" each serve two pairs, CHECK_APLIST/INSERT_POLICY and
	 * WIFI_SUPPLICANT/STATECHANGE, so what a "1" means depends on where it was read.
	 */
	public static final String NETMONITOR_CHECK_APLIST="1";
	public static final String NETMONITOR_INSERT_POLICY="2";
	public static final String NETMONITOR_WIFI_SUPPLICANT="1";
	public static final String NETMONITOR_WIFI_STATECHANGE="2";  
	 
	public static final String NETMONITOR_INTENT_SSID="nmssid";
	public static final String NETMONITOR_INTENT_MAC="nmmacid";
	public static final String NETMONITOR_INTENT_ID="nmsavedid";
	public static final String NETMONITOR_ONOFF_HISTORY="nmonoffhistory";  
	public static final int NETMONITOR_ONOFF_HISTORY_NO=0; 				// 부팅을 했지만 사용자가 한 경험이 없어
	public static final int NETMONITOR_ONOFF_HISTORY_YES=1;				// 부팅후 서브 설정 해야하는 경우(1번)
	 
	/** netmonitor 관련 값 설정 3,4g 통계 */
	
	public static final int AHN_NM_3G_NOTIFICATION_OFF=0;				// 3g day check value
	public static final int AHN_NM_3G_NOTIFICATION_ON=1;

	public static final int AHN_NM_3G_NOTI_DISPLAYED_NO=0;				// 3g day notification check
	public static final int AHN_NM_3G_NOTI_DISPLAYED_YES=1;

	public static final int AHN_NM_3G_NOTIFICATION_3G=0;				// comparing 3GBYTE value
	public static final int AHN_NM_3G_NOTIFICATION_WHITE500=1;
	public static final int AHN_NM_3G_NOTIFICATION_BLACK500=2;


	/**
	 * These are the same numbers as V3M_LOGS_SCAN (0) and V3M_LOGS_EVENT (1), so in both pairs the
	 * scan log is 0 and the event log is 1.
	 */
	public static final int AV_LOGS_STATE_SCANLOG=0;
	public static final int AV_LOGS_STATE_EVENTLOG=1;
	
}
