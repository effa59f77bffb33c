/*
 * Reports product details. Build version strings come from bldinfo.ini in the app files directory,
 * parsed with INIFileParser from a stream that InternalManager opens, and the engine version comes
 * from PreferenceMgr. Auth server URLs come from an encrypted INI that InternalManager reads and
 * decrypts before it is parsed from memory. Several getters return fixed null or false values.
 */
package com.telsarix.mobilecommon.Util.Internal;

import android.content.Context;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ProductInfo 
{
	/**
     * 제품 버전 Get(Version)
     * @param ctx amCtx Application Context
     * @return version (null ==fail)
	 */
	public static String getProductVersion(Context ctx) {
		String Result = null;
		// The file is read from getFilesDir()/bldinfo.ini; a missing file gives a null stream, and
		// whatever doParsing returns for it decides the outcome.
		String strFilesPath=ctx.getFilesDir()+"/bldinfo.ini";
		InputStream inputStream = InternalManager.readInternalFileStream(strFilesPath);
		INIFileParser parser = new INIFileParser();
		boolean bRet = parser.doParsing(inputStream);
		if(true == bRet) {
           String strVersion = parser.getValue("Build", "BuildNumber");
           String strState = parser.getValue("Build", "State");
           
           String strBuildNum = strVersion.substring(strVersion.lastIndexOf('.') + 1);
           String strBuild = "(Build "+ strBuildNum + ")";           
           Result = strVersion.substring(0, strVersion.lastIndexOf('.') +1 );
           Result = Result + strState + strBuild;
		}
		return Result; 
    }
    
	/**
     * 제품 버전 Get(BuildNumber)
     * @param ctx amCtx Application Context
     * @return version (null ==fail)
     */
    public static String getProductBuildVersion(Context ctx){
    	String Ret = null;
		String strFilesPath=ctx.getFilesDir()+"/bldinfo.ini";
		InputStream inputStream = InternalManager.readInternalFileStream(strFilesPath);
		INIFileParser parser = new INIFileParser();
		boolean bRet = parser.doParsing(inputStream);
		if(true == bRet) {
			// Returns the raw BuildNumber value, without getProductVersion's reformatting.
			Ret = parser.getValue("Build", "BuildNumber");
			return Ret;
		}
		return Ret;
    }
    
    public static String getProductBuildNumber() {      
    	return null;
    } 
    
    /**
     * 제품 버전 Get(Engine Version)
     * @param ctx ammCtx Application Context
     * @return version ("" ==fail)
     */
    public static String getEngineVersion(Context ctx) {

    	PreferenceMgr  prefMgr = new PreferenceMgr(ctx);
    	// Reads the "engineversion" preference and falls back to an empty string when it is unset.
    	return prefMgr.getStringValue("engineversion", "");
    }
    
    
    public static String getLastUpdateDate() {
    	return null;
    }
    
    public static String getLastScanDate() {
    	return null;
    }

    public static boolean getRTSState() {
    	return false;
    }
    
    public static String getAuthServerURL(String aFilePath,String aSectionKey,String aCountryCode) {

    	String sResult = null;
    	// The encrypted INI is SEED; doParsing's result is ignored, so a parse failure reads
    	// through getValue.
    	byte[] baValue = InternalManager.readInternalFileByteAndDecrypt(aFilePath, V3MEnDeManager.ENDEMGR_SEED);
    	if(baValue != null) {
    		INIFileParser parser = new INIFileParser();
            ByteArrayInputStream is = new ByteArrayInputStream(baValue);
            parser.doParsing(is);
            // aCountryCode is used as the key inside section aSectionKey; a missing file or failed
            // decryption returns null before any parsing.
            sResult = parser.getValue(aSectionKey, aCountryCode);
    	}
    	return sResult;
    }

    public static String getAuthServerURL(String aFilePath,String aSectionKey,String aCountryCode, String aDKey) {

    	String sResult = null;
    	// Same lookup as the overload above, but decrypts with the caller-supplied aDKey.
    	byte[] baValue = InternalManager.readInternalFileByteAndDecrypt(aFilePath, V3MEnDeManager.ENDEMGR_SEED, aDKey);
    	if(baValue != null) {
    		INIFileParser parser = new INIFileParser();
            ByteArrayInputStream is = new ByteArrayInputStream(baValue);
            parser.doParsing(is);
            sResult = parser.getValue(aSectionKey, aCountryCode);
    	}
    	return sResult;
    }
}
