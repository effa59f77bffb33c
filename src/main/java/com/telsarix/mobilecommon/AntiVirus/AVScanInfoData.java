/*
 * Wraps an antivirus engine interface to scan files and turn the engine's pipe-separated result
 * strings into AVDetectedItem records. A scan passes a path to the engine, then processScanResult
 * parses the reply and appends each new detection to mMalInfoArray. That list is shared state: it
 * holds at most one item per non-null file path until initMalwareArray clears it. For files given
 * with a package name, a first engine pass on the archive decides whether its dex entry is checked
 * too, by header SHA1 or as an extracted file. Scan scopes come from stored preferences, and
 * detection lists can be saved to and read back from a semicolon-separated file.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Etc.StrTok;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

public class AVScanInfoData {

    /**
     * Used to resolve the internal files directory and to build the preference manager.
     */
    protected Context mContext = null;
    /**
     * Engine interface created per instance; loadAVEngine, unloadAVEngine and every scan call go
     * through this one object.
     */
    protected AVEngInterface mEngInterface = null;
    /**
     * Detections gathered across scans; processScanResult adds to it, initMalwareArray empties it,
     * and getMalwareArray hands out this same list object.
     */
    protected ArrayList<AVDetectedItem> mMalInfoArray = null;
    /**
     * Preference store read by getRTSScope and getScanScope.
     */
    protected PreferenceMgr mSMMgr = null;

    /**
     * Builds its own engine interface and preference manager from the given context; the detection
     * list starts empty.
     */
    public AVScanInfoData(Context context) {

        mContext = context;
        mEngInterface = new AVEngInterface();
        mMalInfoArray = new ArrayList<AVDetectedItem>();
        mSMMgr = new PreferenceMgr(mContext);
    }



    /**
     * Looks through the apk entries for dex files (magic "dex\n035\0").
     * In mode 0 the SHA1 value stored in the dex header is returned,
     * in mode 1 the dex is written to aDestFilePath.

     * @param aApkFilePath		Path to files to be scanned
     * @param aDestFilePath		Path the dex is saved to (mode 1)
     * @param aMode		0 : Parse only SHA1
						1 : Save dex
     * @return	20 byte array of the SHA1 value, or null on failure or in mode 1
     */

    public byte[] getDexSha1AndCreateDex(String aApkFilePath, String aDestFilePath, int aMode) {
        byte[] ret = null;
        ZipInputStream zisUnzipApk = null;
        FileOutputStream fosUnzipFile = null;
        try {
            // Any failure from here on, such as a missing archive or a bad zip, lands in the catch
            // below and yields null.
            FileInputStream fisOriginalApk = new FileInputStream(aApkFilePath);
            zisUnzipApk = new ZipInputStream(fisOriginalApk);

            // Every entry is examined, so in mode 0 the SHA1 of the last matching entry wins, and
            // in mode 1 each matching entry rewrites aDestFilePath from the start.
            while (zisUnzipApk.getNextEntry() != null) {
                byte[] headBuf = new byte[36];
                // Only the first 36 header bytes are read before deciding; they hold the 8-byte
                // magic at offset 0 and the 20-byte SHA1 at offset 12.
                zisUnzipApk.read(headBuf, 0, 36);
                byte[] magicBuf = new byte[8];
                System.arraycopy(headBuf, 0, magicBuf, 0, 8);
                byte[] b = {100, 101, 120, 10, 48, 51, 53, 0};
                if (true == Arrays.equals(magicBuf, b)) {
                    if (1 == aMode) {
                        // The 36 header bytes were already consumed from the entry stream, so they
                        // are written first to keep the saved dex whole before the rest is copied.
                        fosUnzipFile = new FileOutputStream(aDestFilePath);
                        byte[] buf = new byte[2048];
                        int len;
                        fosUnzipFile.write(headBuf, 0, 36);
                        while ((len = zisUnzipApk.read(buf)) != -1) {
                            fosUnzipFile.write(buf, 0, len);
                        }
                        fosUnzipFile.close();
                    } else {
                        byte[] sha1Buf = new byte[20];
                        // Copies header bytes 12 through 31, the 20-byte SHA1 field, into the
                        // returned array.
                        System.arraycopy(headBuf, 12, sha1Buf, 0, 20);
                        ret = sha1Buf;
                    }
                }
                zisUnzipApk.closeEntry();
            }
            zisUnzipApk.close();
        } catch (Exception e) {
        	// A failure part-way through discards any SHA1 found earlier, and both streams are
        	// closed quietly.
        	ret = null;
        	try { if (null != fosUnzipFile) fosUnzipFile.close(); if (null != zisUnzipApk) zisUnzipApk.close(); } catch (Exception ce) { }
        }
        return ret;
    }

    /**
     * Gets the input file path file list from AVEngine.
     */
    public int getFileList(String aFilePath, HashSet<String> aFileList) {
        // The return value stays -1 whatever the engine returns; the result is the paths added to
        // aFileList, where the set drops duplicates.
        int ret = -1;

        // A null array from the engine leaves aFileList unchanged.
        String[] scanFileList = mEngInterface.getDetectFileList(aFilePath);
        if (scanFileList != null) {
            for (String file : scanFileList) {
                aFileList.add(file);
            }
        }
        return ret;
    }

    
    /**
     * Gets the input file path file list from AVEngine.
     */
    public int getFileList(String aFilePath, ArrayList<String> aFileList) {
        int ret = -1;

        String[] scanFileList = mEngInterface.getDetectFileList(aFilePath);
        if (scanFileList != null) {
            for (String file : scanFileList) {
                aFileList.add(file);
            }
        }
        return ret;
    }

    
    public int getFileList(int aScanMode, File aFiles, ArrayList<String> aFileList) {
        int ret = -1;
        // Lists from the root path "/" whatever aScanMode and aFiles hold.
        ret = getFileList("/",aFileList);
        return ret;
    }

    /**
     * Empties the shared detection list, so paths seen before can be recorded again by
     * processScanResult.
     */
    public void initMalwareArray() {
        mMalInfoArray.clear();
    }

    public int getInfectCount() {
        return mMalInfoArray.size();
    }

    public ArrayList<AVDetectedItem> getMalwareArray() {
        return mMalInfoArray;
    }

    
    /**
     * Loads the engine with the files v3mobilen.v3d, v3mobiled.v3d and libavengine.so from the internal files directory.
     */

    public int loadAVEngine() {
        int ret = -1;
        // All three engine files are expected directly under the internal files directory; the
        // engine's return code is passed back unchanged.
        String localPath = InternalManager.getInternalFilesPath(mContext, "/files/");
        String v3mobilencv3d = localPath + "v3mobilen.v3d";
        String v3mobiledv3d = localPath + "v3mobiled.v3d";
        String avengine = localPath + "libavengine.so";
        ret = mEngInterface.loadAVEngine(v3mobilencv3d, v3mobiledv3d, avengine);

        return ret;
    }

    /**
	 * Releases memory used by AV engine
	 */
    public int unloadAVEngine() {
        int ret = -1;
        // Hands back the engine's own return code.
        ret = mEngInterface.unloadAVEngine();
        return ret;
    }

    /**
     * Parses the string returned by the engine ("state|id|type|name" or "state|id|type|name|path").
     *
     * @param aResult    Result of engine scan 
     * @param aFileType    Type of the scanned file
     * @param aScanMode    Task killer, runtime scan, manual scan, etc.
     * @param aPackageName    Package name of the app, may be null
     * @param aFilePath    Path of the scanned file. If null, the path is parsed from aResult.
     * @return AVDetectedItem    Malware information. Returns null if not detected.
     */

    protected AVDetectedItem parsingResultValue(String aResult, int aFileType, int aScanMode, String aPackageName, String aFilePath, Hashtable<String, String> aAppInfo) {
        AVDetectedItem appItem = null;

        String mResultFormat = "";
        int appInfo_malwareState = 0;
        int appInfo_malwareType = 0;
        int appInfo_malwareId = 0;
        int appInfo_fileType = aFileType;
        int appInfo_scanMode = aScanMode;
        String appInfo_pkgName = aPackageName;
        String appInfo_filePath = aFilePath;
        String appInfo_malwareName = "";

        mResultFormat = aResult;

        int intbuff = 0;
        String strbuff = "";

        // The state is the text before the first '|'; a result with no '|' makes substring throw,
        // and the exception reaches the caller.
        appInfo_malwareState = Integer.valueOf(mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|'))));

        switch (appInfo_malwareState) {

            case 0:
            	appItem = null;
            	break;
            	
            case 1:
                // Each step drops the field just read plus its '|'. For example "1|12|3|Name" with
                // a non-null aFilePath gives id 12, type 3 and name "Name".
                mResultFormat = mResultFormat.substring(++intbuff);

                appInfo_malwareId = Integer.valueOf(mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|'))));
                mResultFormat = mResultFormat.substring(++intbuff);

                strbuff = mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|')));
                appInfo_malwareType = Integer.valueOf(strbuff);
                mResultFormat = mResultFormat.substring(++intbuff);

                // Without a caller path the result must carry a fifth field:
                // "1|12|3|Name|/sdcard/a.apk" gives name "Name" and path "/sdcard/a.apk". With a
                // path, everything after the third '|' is the name.
                if (aFilePath == null) {
                    strbuff = mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|')));
                    appInfo_malwareName = strbuff;
                    mResultFormat = mResultFormat.substring(++intbuff);

                    appInfo_filePath = mResultFormat;
                } else {
                    appInfo_malwareName = mResultFormat;
                }                                   
                // Only state 1 builds an item; it records state 1 together with the parsed id,
                // type, name and path.
                appItem = new AVDetectedItem.Builder().fileType(appInfo_fileType).filePath(appInfo_filePath).scanMode(appInfo_scanMode)
                        .malwareType(appInfo_malwareType).malwareId(appInfo_malwareId).malwareName(appInfo_malwareName).malwareState(appInfo_malwareState)
                        .packageName(appInfo_pkgName).build();
                
                break;

            	// States 0, 2 and any other value give null, so callers treat them as no
            	// detection.
            	case 2:
            		appItem = null; 
            		break;
			default:
					appItem = null;
					break;
        }


        return appItem;
    }

    /**
     * After parsing the returned value from the engine, creates and returns AVDetectedItem, also for normal files.
     *
     * @param aResult	    Result of engine scan
     * @param aFileType	    Type of the scanned file
     * @param aScanMode	    Task killer, runtime scan, manual scan, etc.
     * @param aPackageName	Package name of the app, may be null
     * @param aFilePath	    Path of the scanned file
     * @return AVDetectedItem	Scan information. Returns null if the engine state is -1.
     */
    
    public AVDetectedItem parsingResultValueEvenNormal(String aResult, int aFileType, int aScanMode, String aPackageName, String aFilePath) {
        AVDetectedItem appItem = null;
        String mResultFormat = "";
        int appInfo_malwareState = 0;
        int appInfo_malwareType = 0;
        int appInfo_malwareId = 0;
        int appInfo_fileType = aFileType;
        int appInfo_scanMode = aScanMode;
        String appInfo_pkgName = aPackageName;
        String appInfo_filePath = aFilePath;
        String appInfo_malwareName = null;

        mResultFormat = aResult;

        int intbuff = 0;
        String strbuff = "";

        // Unlike parsingResultValue, only state -1 gives null here, so clean files also produce an
        // item.
        appInfo_malwareState = Integer.valueOf(mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|'))));

        switch (appInfo_malwareState) {
            case -1:
            	appItem = null;
            	break;

            // A clean result gets an item with id 0, type 0 and a null name; malwareState is not
            // set on the builder, so it keeps the builder's default.
            case 0:
                appItem = new AVDetectedItem.Builder().malwareType(appInfo_malwareType).fileType(appInfo_fileType).malwareId(appInfo_malwareId)
                                    .scanMode(appInfo_scanMode).malwareName(appInfo_malwareName).packageName(appInfo_pkgName).filePath(appInfo_filePath).build();
                break;
            default:
                // Any state other than -1 or 0 reads id and type, each falling back to 0 when it
                // is not a number, for example "2|x|3|Name" gives id 0 and type 3.
                mResultFormat = mResultFormat.substring(++intbuff);
                strbuff = mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|')));
                try {
                    appInfo_malwareId = Integer.valueOf(strbuff);
                } catch (Exception e) {
                    appInfo_malwareId = 0;
                }

                mResultFormat = mResultFormat.substring(++intbuff);
                strbuff = mResultFormat.substring(0, (intbuff = mResultFormat.indexOf('|')));

                try {
                    appInfo_malwareType = Integer.valueOf(strbuff);
                } catch (Exception e) {
                    appInfo_malwareType = 0;
                }
                
                // The name is everything after the third '|', so "1|12|3|Name|/p" yields the name
                // "Name|/p"; the path always comes from aFilePath.
                mResultFormat = mResultFormat.substring(++intbuff);
                appInfo_malwareName = mResultFormat;

                
                
                appItem = new AVDetectedItem.Builder().malwareState(appInfo_malwareState).malwareType(appInfo_malwareType).fileType(appInfo_fileType).malwareId(appInfo_malwareId)
                                .scanMode(appInfo_scanMode).malwareName(appInfo_malwareName).packageName(appInfo_pkgName).filePath(appInfo_filePath).build();
                break;
        }
        return appItem;
    }


    /**
     * Returns 0 if the engine reports the file as malware, otherwise -1.
     */
    private int getAPKUnzipState(String aFilePath, String aPackagName, int aFileType, int aScope, int aScanMode) {

        int ret = -1;
        String result = new String();

        // Asks the engine about the archive itself; the reply is parsed with scan mode 2, and the
        // non-null aFilePath selects the four-field result form.
        result = mEngInterface.checkMalwareFile(aFilePath, 1, aScope);

        if (result != null) {
            // Returns 0 only when the engine reports state 1; a null reply or any other state
            // leaves -1.
            if (null != parsingResultValue(result, aFileType, 2, aPackagName, aFilePath, null)) {
                ret = 0;
            } else {
                ret = -1;
            }
        }
        return ret;
    }


    // Scan scope for the real-time scan settings
    public int getRTSScope() {
        // Traced: neither preference gives 1, invalid-app only gives 5, PUP only gives 3, both
        // give 7.
        int ret = 1;
        boolean invalid_app = mSMMgr.getBooleanValue("rtsinvalidappscan", false);
        if (true == invalid_app) {
            ret = 5;
        }

        // When both are set this overwrites 5 with 3, which is why the combined check below must
        // come last.
        boolean pup_app = mSMMgr.getBooleanValue("rtspupappscan", false);
        if (true == pup_app) {
            ret = 3;
        }

        if ((true == invalid_app) && (true == pup_app)) {
            ret = 7;
        }

        return ret;
    }

    public int getScanScope() {
        int ret = 1;
        
        // Same mapping as getRTSScope, read from the manual-scan preference keys: 1, 5, 3 or 7.
        boolean invalid_app = mSMMgr.getBooleanValue("invalidappscan", false);
        if (true == invalid_app) {
            ret = 5;
        }

        boolean pup_app = mSMMgr.getBooleanValue("pupappscan", false);
        if (true == pup_app) {
            ret = 3;
        }

        if ((true == invalid_app) && (true == pup_app)) {
            ret = 7;
        }

        return ret;
    }

    /**
     * Performs a scan of the received path and records the result.
     */
    
  
    @Deprecated
    public void scanMalware(String aFilePath, String aPackagName, String aUnzipName, int aScope, int aScanMode, String aRequestCode) {
        String result = null;
        int fileType = AVCommonValue.AV_SCAN_RUN_FILE;

        // A package name marks the path as a run file; without one it is a general file.
        if (aPackagName != null) {
            fileType = AVCommonValue.AV_SCAN_RUN_FILE;
        } else {
            fileType = AVCommonValue.AV_SCAN_GENERAL_FILE;
        }

        // Scans the path as given through checkMalwareFile2, with no dex extraction step.
        result = mEngInterface.checkMalwareFile2(aFilePath, aScope);
        
        // The detection is recorded in mMalInfoArray, but the item returned by processScanResult
        // is discarded.
        processScanResult(aFilePath, fileType, aPackagName, aScanMode, result, null);
   
    }

    /**
     * Performs a scan of the received path.
     *
     * @param aFilePath    File path for scan
     * @param aPackagName Package name for scan
     * @param aScope    Engine's App. Scope
     * @param aScanMode    Realtime, manual, etc.
     * @param reserved    Not used
     * @return AVDetectedItem    Detected malicious data. It returns null if it is normal.
     */
    public AVDetectedItem scanMalwareBySmartEngine(String aFilePath, String aPackagName, int aScope, int aScanMode, String reserved) {
        int fileType = AVCommonValue.AV_SCAN_GENERAL_FILE;

        if (aPackagName != null) {
            fileType = AVCommonValue.AV_SCAN_RUN_FILE;
        } else {
            fileType = AVCommonValue.AV_SCAN_GENERAL_FILE;
        }

        // The raw engine reply is passed on whole; a null reply ends as a null result.
        String result = mEngInterface.checkMalwareFile2(aFilePath, aScope);
        
        // Returns null for a clean file and also for a path already in mMalInfoArray, since only
        // new detections are recorded and returned.
        return processScanResult(aFilePath, fileType, aPackagName, aScanMode, result, null);
    }
    
    /**
     * Scans a file; for packages the extracted dex file is scanned.
     */
    private String scanDetail(String aFilePath, int fileType, int aScope, String aPackagName, int aScanMode) {
        String result;

        // For a run file the archive is scanned first, and its dex is examined only when that pass
        // reports a detection; otherwise the result is null.
        if (fileType == AVCommonValue.AV_SCAN_RUN_FILE) {
            int uzState = getAPKUnzipState(aFilePath, aPackagName, fileType, aScope, aScanMode);
            if (uzState == 0) {

                // Any old class.dex is deleted so that, when the archive has no dex entry, the
                // engine does not rescan a dex left by an earlier call.
                String destPath = InternalManager.getInternalFilesPath(mContext, "/files/class.dex");
                File fp = new File(destPath);
                if (true == fp.exists()) {
                    fp.delete();
                }
                // Extracts the dex to destPath in mode 1; the returned value is not needed.
                getDexSha1AndCreateDex(aFilePath, destPath, 1);
                result = mEngInterface.checkMalwareFile(destPath, 1, aScope);
            } else {
                result = null;
            }
        } else {
            result = mEngInterface.checkMalwareFile(aFilePath, 1, aScope);
        }
        return result;
    }

    /**
     * Scans a file; for packages only the SHA1 of the dex is checked in memory.
     */
    private String scanSimple(String aFilePath, int fileType, int aScope, String aPackagName, int aScanMode) {
        String result = null;

        if (fileType == AVCommonValue.AV_SCAN_RUN_FILE) {
            int uzState = getAPKUnzipState(aFilePath, aPackagName, fileType, aScope, aScanMode);
            if (uzState == 0) {
                // Mode 0 reads only the header SHA1 without writing a file; a null comes back when
                // no dex entry exists or reading fails.
                byte[] sha1 = getDexSha1AndCreateDex(aFilePath, null, 0);

                if (sha1 != null) {
                    // The engine checks the 20-byte SHA1 in memory instead of a file on disk.
                    result = mEngInterface.checkDexMemory(sha1, 1, aScope);
                }
            } else {
                result = null;
            }
        } else {
            // General files are scanned directly by path in both scanDetail and scanSimple.
            result = mEngInterface.checkMalwareFile(aFilePath, 1, aScope);
        }
        return result;
    }

    /**
     * Internal methods for processing specific result data from Engine
     */
    
    protected AVDetectedItem processScanResult(String aFilePath, int fileType, String aPackagName, int aScanMode, String result, Hashtable<String, String> aAppInfo) {

        AVDetectedItem parserResult;

        // A null engine reply means nothing to parse, so the item is null and the list is left
        // alone.
        if (result != null) {
            parserResult = parsingResultValue(result, fileType, aScanMode, aPackagName, aFilePath, aAppInfo);
        } else {
            parserResult = null;
        }

        if (null == parserResult) {
            parserResult = null;
        } else {
        
            boolean contains = false;
            
                        
            // Linear search over the recorded detections, keyed only by file path.
            Iterator<AVDetectedItem> iter = mMalInfoArray.iterator();
            if (null != iter) {
                while (iter.hasNext()) {
                    AVDetectedItem malInfo = iter.next();
                    // Entries with and without a package name are compared by path alike; a null
                    // aFilePath matches none.
					if(null != aFilePath && aFilePath.equals(malInfo.mFilePath))
					{
						contains = true;
						break;
					}
                }
            }
            // The first detection for a path is recorded and returned; later ones for the same
            // path return null, so each path appears once until initMalwareArray clears the list.
            if (false == contains) {
                mMalInfoArray.add(parserResult);
            } else {
                parserResult = null;
            }
        }
        return parserResult;
    }


    /**
     * Reads the AVDetectedItem list recorded in the file.
     */
    public ArrayList<AVDetectedItem> readArrayFromFile(String fileName) {

        // Starts empty, so a missing or unreadable file yields an empty list rather than null.
        ArrayList<AVDetectedItem> returnArray = new ArrayList<AVDetectedItem>();
        BufferedReader bufferedReader = null;

        String filePath = InternalManager.getInternalFilesPath(mContext, "/files/");
        String fullPath = filePath + fileName;

        try {
            bufferedReader = new BufferedReader(new FileReader(fullPath));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                AVDetectedItem data = new AVDetectedItem();
                
                try {
                    // Each line holds eight ';'-separated fields in the order getStringFromClass
                    // writes them, for example "1;3;2;12;0;Name;;/sdcard/a.apk".
                    StrTok mStrTok = new StrTok(line.trim(), ";");
                    int i;

                        	// The eighth field takes the remaining text via rest(), so a file path
                        	// that itself contains ';' stays whole.
                        	for (i = 0; i < 8; i++) {
                        		String value;
                        		if (i == 7)
                        			value = mStrTok.rest();
                        		else
                        			value = mStrTok.next();

                        		// A null token stops reading the line early, leaving i below 8.
                        		if (null != value) {
                        			switch (i) {
                        			case 0:
                        				data.mMalState = Integer.parseInt(value);
                        				break;
                        			case 1:
                        				data.mMalType = Integer.parseInt(value);
                        				break;
                        			case 2:
                        				data.mFileType = Integer.parseInt(value);
                        				break;
                        			case 3:
                        				data.mMalwareID = Integer.parseInt(value);
                        				break;
                        			case 4:
                        				data.mScanMode = Integer.parseInt(value);
                        				break;
                        			case 5:
                        				data.mMalwareName = value;
                        				break;
                        			case 6:
                        				// An empty package field, as in the example above, maps
                        				// back to null, matching how getStringFromClass writes a
                        				// null package name.
                        				if (value.length() > 0)
                        					data.mPackageName = value;
                        				else
                        					data.mPackageName = null;
                        				break;
                        			case 7:
                        				data.mFilePath = value;
                        				break;
                        			}
                        		} else {
                        			break;
                        		}
                        	}
                     
                        // Only lines that produced all eight fields are added; shorter lines are
                        // dropped.
                        if (i == 8)
                        	returnArray.add(data);
                  
                } catch (Exception e) {
                  
                    // A field that fails Integer.parseInt drops just that line; reading goes on
                    // with the next.
                    continue;
                }                
             
            }
        } catch (Exception e) {
          
        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (Exception e) {}
        }
        return returnArray;
    }


    /**
     * Reads the AVDetectedItem list recorded in the file, deletes the file and returns the list.
     */
    public ArrayList<AVDetectedItem> getArrayFromFile(String fileName) {

        // The file is read first, then deleted.
        ArrayList<AVDetectedItem> returnArray = readArrayFromFile(fileName);

        String filePath = InternalManager.getInternalFilesPath(mContext, "/files/");
        String fullPath = filePath + fileName;
        File file = new File(fullPath);

        // The file is deleted whether or not the read succeeded, and the result of delete is not
        // checked.
        file.delete();
        return returnArray;
    }


    /**
     * Saves the AVDetectedItem to list entered in file and returns if it succeeds.
     */
    public Boolean saveArrayToFile(ArrayList<AVDetectedItem> List, String fileName) {
        BufferedWriter BufWrite = null;

        Boolean returnValue = true;
        String filePath = InternalManager.getInternalFilesPath(mContext, "/files/");
        String fullPath = filePath + fileName;
        try {
            // FileWriter replaces any existing file, so the file holds only this list.
            BufWrite = new BufferedWriter(new FileWriter(fullPath));

            // A null list throws here, which the catch turns into false; null items are skipped
            // because getStringFromClass returns null for them.
            for (AVDetectedItem a : List) {
                String line = getStringFromClass(a);
                if (line != null) {
                    BufWrite.write(line);
                    BufWrite.newLine();
                }
            }
        } catch (Exception e) {
            // Lines written before a failure may remain in the file even though false is returned.
            returnValue = false;
        } finally {
            if (BufWrite != null) {
                try {
                    BufWrite.flush();
                    BufWrite.close();
                } catch (Exception e) {
                    // A failed flush or close also reports false, since buffered lines may not
                    // have reached the file.
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * Converts the received AVDetectedItem to a string and returns it.
     */
    private String getStringFromClass(AVDetectedItem d) {
        String retString = null;
        // A null item gives null, which saveArrayToFile takes as a line to skip.
        if (d == null) {
            return retString;
        }
        // Numeric fields come first; a null malware name is written as the text "null" by string
        // concatenation.
        retString = d.mMalState + ";" + d.mMalType + ";" + d.mFileType + ";" + d.mMalwareID + ";" + d.mScanMode + ";" + d.mMalwareName + ";";

        if (d.mPackageName != null) {
            retString += d.mPackageName;
        }
        // The path goes last so readArrayFromFile can take it with rest(); a null package leaves
        // the sixth field empty, as in "1;3;2;12;0;Name;;/sdcard/a.apk".
        retString += ";" + d.mFilePath;
        return retString;
    }
}
