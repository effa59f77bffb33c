/*
 * Holds shared constants for the antivirus module: data file names, scan modes and scope bit
 * flags, scan result and detection type codes, message keys and command ids for the real-time scan
 * service, engine refresh status codes and the byte layout of the behavior data file. All are
 * compile-time constants, so they are inlined where used and any class implementing the interface
 * sees them unqualified.
 */
package com.telsarix.mobilecommon.AntiVirus;

public interface AVCommonValue
{
    /** @brief Contains the AVEngine file names */
    String V3M_ENG_LIB = "libavengine.so";
    String V3M_ENG_SIGDAT_NAMEV3D = "v3mobilen.v3d";
    String V3M_ENG_SIGDAT_DATAV3D = "v3mobiled.v3d";
    String V3M_BEHAVIOR_ENG_FILE = "v3hengine.dat";

    /** @brief Contains the values that are used in AVEngine functions */
    int ENG_SCAN_MODE_SIMPLE = 1;
    /**
     * Passed by AVBackgroundScan to AVStatus setState and clearState and to the detected
     * listeners, so the same value marks a scan's start and end.
     */
    int ENG_SCAN_MODE_DETAIL = 2;

    int ENG_SCAN_SCOPE_VIRUS = 1;
    int ENG_SCAN_SCOPE_PUP = 2;
    int ENG_SCAN_SCOPE_POTENTIAL = 4;
    /**
     * Scope values are separate bits, so ALL is 1 | 2 | 4 = 7 and a scope is tested with &; for
     * example 7 & ENG_SCAN_SCOPE_PUP gives 2, meaning PUP is included.
     */
    int ENG_SCAN_SCOPE_ALL = ENG_SCAN_SCOPE_VIRUS
            | ENG_SCAN_SCOPE_PUP
            | ENG_SCAN_SCOPE_POTENTIAL;

    /**
     * These are aliases with the same values as VIRUS and PUP, so a scope cannot tell an alias
     * from its source.
     */
    int ENG_SCAN_SCOPE_MALWARE_ONLY = ENG_SCAN_SCOPE_VIRUS;
    int ENG_SCAN_SCOPE_INCLUDE_APPCARE = ENG_SCAN_SCOPE_PUP;

    /**
     * scanBehavior writes only NEGATIVE or POSITIVE into its result slot.
     */
    int ENG_SCAN_RESULT_ERROR = -1;
    int ENG_SCAN_RESULT_NEGATIVE = 0;
    int ENG_SCAN_RESULT_POSITIVE = 1;

    int ENG_DETECTED_TYPE_NONE = 0;
    int ENG_DETECTED_TYPE_VIRUS = 1;
    int ENG_DETECTED_TYPE_SPYWARE = 2;
    int ENG_DETECTED_TYPE_ADWARE = 3;
    int ENG_DETECTED_TYPE_PUP = 4;
    int ENG_DETECTED_TYPE_TROJAN = 5;
    int ENG_DETECTED_TYPE_WORM = 6;
    int ENG_DETECTED_TYPE_APPCARE = 7;
    int ENG_DETECTED_TYPE_UNKNOWN_HARMFUL = 8;
    int ENG_DETECTED_TYPE_BEHAVIOR = 9;

    /** @brief Contains the values that are used in Malware Detail Scanner */
    int AV_ENGINE_LOAD_ERROR = -1;
    String AV_RESULT_FILE_NAME = "scanresult";

    String AV_SCAN_APK_FILE = ".apk";
    String AV_PUTSTR_SCAN_MODE = "scanmode";
    String AV_PUTSTR_SCAN_RESULT = "scanresult";
    String AV_PUTSTR_SCAN_COUNT = "scancount";
    String AV_PUTSTR_SCAN_RTS = "realtimescan";
    String AV_PUTSTR_SCAN_RTS_RUNNING = "realtimescanrunning";
    String AV_PUTSTR_SCAN_RTS_MOUNT_POINT = "mountpoint";
    String AV_PUTSTR_SCAN_RTS_NEW_INSTALL = "installedApp";

    /********* for rts with ipc **********/
    String AV_RTS_SERVICE_CLASS = "com.telsarix.mobilecommon.AntiVirus.AVRTSService";

    /**
     * The real-time scan command ids, together with AV_ENGINE_REFRESH and the following ones, are
     * 0 through 14 with no repeats.
     */
    int AV_RTS_SCAN = 6;
    int AV_RTS_SCAN_INIT = 0;
    int AV_RTS_SCAN_LEVELCHANGE = 1;
    int AV_RTS_SCAN_PSSCAN = 2;
    int AV_RTS_SCAN_RESET = 3;
    int AV_RTS_BEHAVIOR_ON = 4;
    int AV_RTS_BEHAVIOR_OFF = 5;
    int AV_RTS_SCAN_NEW_INSTALL = 7;
    int AV_RTS_SCAN_REFRESH = 8;
    int AV_RTS_STOP = 9;
    int AV_RTS_STOP_PSSCAN = 10;

    int AV_ENGINE_REFRESH = 11;
    int AV_RTS_POLICY = 12;

    int AV_RTS_INSTALL_APP_EVENT = 13;
    int AV_RTS_SDCARD_MOUNTED = 14;
    String AHN_AV_RTS_LEVEL = "rtsscanlevel";
    int RTS_LEVEL1 = 1;
    int RTS_LEVEL3 = 0;

    String AHN_AV_RTS_INVALID_APP_SCAN = "rtsinvalidappscan";
    String AHN_AV_RTS_PUP_APP_SCAN = "rtspupappscan";
    String AHN_AV_RTS_ADDSCAN = "rtsaddscan";

    boolean AV_RTS_RUNNING = true;
    /********* for rts with ipc **********/

    String AV_RESULT_RTS = "rts.lst";
    String AV_RESULT_FSSCAN = "fscan.lst";
    String AV_RESULT_DETAILSCAN = "detail.lst";
    String AV_RESULT_SDCARD_SCAN = "external.lst";
    String AV_APP_INSPECTOR_ACTION = "action";
    String AV_APP_INSPECTOR_PACKAGE_NAME = "apppackagename";

    String AHN_AV_INVALID_APP_SCAN = "invalidappscan";
    String AHN_AV_PUP_APP_SCAN = "pupappscan";
    String AHN_AV_BEHAVIOR_SCAN = "behaviorscan";
    int AV_SCAN_DEV_ADMIN_ON = 1;
    int AV_SCAN_DEV_ADMIN_OFF = 0;
    int AV_SCAN_INSTALLED_SYSTEM = 1;
    int AV_SCAN_INSTALLED_NORMAL = 0;

    int AV_SCAN_RUN_FILE = 0;
    int AV_SCAN_GENERAL_FILE = 2;
    int AV_SCAN_DEL_ERROR = -1;

    String AV_DEX_TEMP_FILE = "class.dex";
    String AV_DETAIL_SCAN_ROOT_PATH = "/";

    int AV_SCAN_MODE_DETAIL_INIT = -1;
    int AV_INSERT_SDCARD_OFF = 0;
    int AV_INSERT_SDCARD_ON = 1;
    int AV_SCAN_MODE_SDCARD_INIT = -2;
    String ENGINE_VERSION = "engineversion";

    /********* for rts with ipc **********/
    int AV_ENGINE_REFRESH_SUCCESS = 0;
    /**
     * Each refresh code is derived from an earlier one: SUCCESS 0, ERROR -1, ALREADY_SUCCESS 1,
     * REMOVE_BACKUP_ERROR 2, UPDATE_ERROR -2, ROLLBACK_ERROR -3, UNLOAD_ERROR -4, FILE_COPY_ERROR
     * -5, down to FILE_RESET_ERROR -9, so changing one base value shifts all that follow it.
     */
    int AV_ENGINE_REFRESH_ERROR = (AV_ENGINE_REFRESH_SUCCESS - 1);
    int AV_ENGINE_REFRESH_ALREADY_SUCCESS = 1;
    int AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR = (AV_ENGINE_REFRESH_ALREADY_SUCCESS + 1);
    int AV_ENGINE_REFRESH_ROLLBACK_ERROR = (AV_ENGINE_REFRESH_ERROR - 2);
    int AV_ENGINE_REFRESH_UPDATE_ERROR = (AV_ENGINE_REFRESH_ERROR - 1);
    int AV_ENGINE_REFRESH_UNLOAD_ERROR = (AV_ENGINE_REFRESH_ROLLBACK_ERROR - 1);
    int AV_ENGINE_REFRESH_FILE_COPY_ERROR = (AV_ENGINE_REFRESH_UNLOAD_ERROR - 1);
    int AV_ENGINE_REFRESH_FILE_DELETE_ERROR = (AV_ENGINE_REFRESH_FILE_COPY_ERROR - 1);
    int AV_ENGINE_REFRESH_FILE_RENAME_ERROR = (AV_ENGINE_REFRESH_FILE_DELETE_ERROR - 1);
    int AV_ENGINE_REFRESH_FILE_RESET = (AV_ENGINE_REFRESH_FILE_RENAME_ERROR - 1);
    int AV_ENGINE_REFRESH_FILE_RESET_ERROR = (AV_ENGINE_REFRESH_FILE_RESET - 1);
    /********* for rts with ipc **********/

    /********* for behavior **********/
    String AV_HEU_ENGINE_DATA = "v3hengine.dat";
    /**
     * Number of version bytes read from header offset 2, covering bytes 2 through 14.
     */
    int AV_HEU_DATA_VERSION_SIZE = 13;
    String AV_HEU_PACKAGE_NAME = "heupackage";

    int AV_TYPE_FSSCAN = 0;
    int AV_TYPE_DETAILSCAN = 1;
    int AV_TYPE_RTS = 2;
    int AV_TYPE_SCHE_SCAN = 3;
    int AV_TYPE_BEHAVIOR = 4;
    int AV_TYPE_ENGUPDATE = 5;
    int AV_TYPE_SCHE_ENGUPDATE = 6;
    int AV_TYPE_SDCARD_SCAN = 7;
    int AV_TYPE_REMOTE_FASTSCAN = 8;
    int AV_TYPE_REMOTE_DETAILSCAN = 9;
    int AV_TYPE_REMOTE_ENGUPDATE = 10;
    int AV_TYPE_PROCESS_SCAN = 11;

    int AV_VIRUS_SORT_TYPE_FASTSCAN = 0;
    int AV_VIRUS_SORT_TYPE_DETAILSCAN = 1;
    int AV_VIRUS_SORT_TYPE_RTS = 2;
    int AV_VIRUS_SORT_TYPE_SDCARDSCAN = 3;
    int AV_VIRUS_SORT_TYPE_SCHEDULESCAN = 4;

    /**
     * INVALID_APP and PUP_APP share the value 2, so comparing a type with either one matches both.
     */
    int AV_VIRUS_TYPE_MALCODE = 1;
    int AV_VIRUS_TYPE_INVALID_APP = 2;
    int AV_VIRUS_TYPE_PUP_APP = 2;

    int AV_HEU_FOUND_OK = 1;
    int AV_HEU_NOT_FOUND = 0;

    String AV_RESULT_SCHE_SCAN = "sched.lst";
    String AV_RESULT_BEHAVIOR = "behavior.lst";

    String AHN_VA_DEFAULT_TIME = "N/A";
    int AV_SCAN_DELETABLE_OK = 0;
    int AV_SCAN_DELETABLE_FAIL = -1;
    int AV_SCAN_DELETABLE_FAIL_EXT = -2;

    int SCAN_TARGET_NONE_APP = 0;
    int SCAN_TARGET_3RD_PARTY_APP = 1;
    int SCAN_TARGET_APP_ALL = 2;

    /**
     * The records start at 0 + 32 = 32, and the 4-byte count at 28 fills bytes 28 through 31 right
     * before them.
     */
    int AV_HEU_DATA_INIT_OFFSET = 0;
    int AV_HEU_DATA_TOTALNUMBER_OFFSET = 28;
    int AV_HEU_DATA_HEADER_SIZE = 32;
}
