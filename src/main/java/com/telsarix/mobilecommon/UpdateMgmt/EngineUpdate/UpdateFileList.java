/*
 * Builds the list of engine files to download or refresh from a parsed index file (ahn.ui) kept in
 * an app-private directory. parserAhnUi must run first, because every later query reads the shared
 * parser, and getSubKeyArray then stores the file-section name that the listing loop reads.
 * getUpdateFileList drops files whose downloaded copy already matches the index, while
 * checkUpdateFileList keeps only files whose installed copy in the files directory is older than
 * the index. The index build date is stored in preferences under a separate key for the "update"
 * and "patch" directories, so checkAhnUiVersion can tell whether a new index arrived.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UpdateFileList {
	private final int SUCCESS = 0;
	private final int FAILURE = -1;
	
	final String AHNUI_SECTION_UPDATE 						= "UPDATE";
	final String AHNUI_SUB_SECTION_BD 						= "BuildDate";
	
	final String AHNUI_SUB_SECTION_WARP 					= ".SUBSET_WARP";
	final String AHNUI_SUB_SECTION_INCLUDE 					= ".INCLUDE";
	
	final String AHNUI_SUB_SECTION_BASE 					= ".BASE";
	final String AHNUI_SUB_SECTION_CODEPAGE 				= ".CODEPAGE";
	final String AHNUI_SUB_SECTION_OS 						= ".OS";

	final String SLASH 										= "/";
	final String BACKSLASH 									= "\\";

	final String PRVIATE_UPDATE_DIR 						= "update";
	final String PRVIATE_PATCH_DIR 							= "patch";

	final String AHN_UI_FILE 								= "ahn.ui";
	final String FILE_TIME_FORMAT							= "yyyy-MM-dd HH:mm";

	final String AHN_UI_BUILDDATE_SPLIT 					= "\\.";
	final String AHN_UI_FILEINFO_SPLIT 						= "\\,";

	private INIFileParser mParser 							= null;
	private Context mContext 								= null;
	private String mMainSectionName 						= null;
	private String mWarpSectionName 						= null;
	private String mPrivateAppDir   						= null;
	
	public UpdateFileList(Context aCtx) {	
		mContext = aCtx;
		mParser = new INIFileParser();
	}
	
	/**
	 * Must be called before parsing. The section name selects the entry whose sub-keys name the
	 * file section, and the directory name selects the storage directory, the preference key and
	 * the sub-key used.
	 */
	public void initUpdateFileList(String aSectionName, String aPrivateAppDir) {
		mMainSectionName = aSectionName;
		mPrivateAppDir = aPrivateAppDir;
	}
	
	/**
	 * Returns FAILURE when the index file cannot be opened or the parser rejects it. On SUCCESS
	 * the parser holds the index for all later calls.
	 */
	public int parserAhnUi() {
		int ret = SUCCESS;
		
		// 1. 파일 스트림을 가져온다.
		File fpDir = mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE );
		InputStream readAhnUi = InternalManager.readInternalFileStream( fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE );
		if( null != readAhnUi ) {
			// 2. 파싱 한다.
			if( false == mParser.doParsing( readAhnUi ) ) {		
				ret = FAILURE;
			}
		} else {
			ret = FAILURE;
		}
		
		return ret;
	}
	
	public int getUpdateFileList( ArrayList<UpdateFileInfo> aUpdateFileList, String aDownURL ) {

		int ret = SUCCESS;
		
		// When the build dates match, or the new one is older, nothing is listed and SUCCESS is
		// returned with the list unchanged.
		if( FAILURE == checkAhnUiVersion( ) ) {
			// Check AhnUiFile Safe Version 
		} else {
			// Insert AhnUiFile Update File List
			ret = getAhnUiUpdateFileList( aUpdateFileList, aDownURL );
			if( FAILURE != ret ) {
				// Check Same Version File
				ret = checkNewDownloadFile( aUpdateFileList );
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns FAILURE if any listed file still needs downloading, so a refresh only goes ahead
	 * once every download in the private directory is current.
	 */
	public int checkUpdateFileList( ArrayList<UpdateFileInfo> aUpdateFileList ) {

		int ret = FAILURE;
		
		ret = getAhnUiUpdateFileList( aUpdateFileList, null );
		if( FAILURE != ret ) {
			// Check Same Version File
			ret = checkNewRefreshFile( aUpdateFileList );
			if( FAILURE != ret ) {
				ret = SUCCESS;
			}
		}
		
		return ret;
	}
	
	/**
	 * Stores the new index's build date under the update key, and checkAhnUiVersion compares
	 * against it on the next run.
	 */
	public void reflashUpdateBuildDate() {
		
		if( null != mParser ) {
			PreferenceMgr pMgr = new PreferenceMgr( mContext );
			String newBuildDate = mParser.getValue( AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD );
			pMgr.setStringValue( "updateahnuibuilddate", newBuildDate );
		}
	}
	
	/**
	 * Same as reflashUpdateBuildDate, but under the key that checkAhnUiVersion reads for the
	 * "patch" directory.
	 */
	public void reflashPatchBuildDate() {
		
		if( null != mParser ) {
			PreferenceMgr pMgr = new PreferenceMgr( mContext );

			String newBuildDate = mParser.getValue( AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD );
			pMgr.setStringValue( "patchahnuibuilddate", newBuildDate );
		}
	}
	

	/**
	 * SUCCESS means a newer index is present. A missing stored date, a missing new date, or a
	 * directory other than "update" or "patch" all count as new, equal dates count as not new, and
	 * differing dates go to compareBuildDateVersion.
	 */
	public int checkAhnUiVersion( ) {

		int ret = FAILURE;
		String currBuildDate = null;
		
		PreferenceMgr pMgr = new PreferenceMgr( mContext );
		String newBuildDate = mParser.getValue( AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD );

		if( mPrivateAppDir.equals( PRVIATE_UPDATE_DIR ) ) {
			currBuildDate = pMgr.getStringValue( "updateahnuibuilddate", null );
		} else if( mPrivateAppDir.equals( PRVIATE_PATCH_DIR ) ) {
			currBuildDate = pMgr.getStringValue( "patchahnuibuilddate", null );
		}
		
		if( null == currBuildDate || null == newBuildDate ) {
			ret = SUCCESS;
		} else if( false == currBuildDate.equals( newBuildDate ) ) {
			
			String[] newBuildDateSplit  	= newBuildDate.split( AHN_UI_BUILDDATE_SPLIT );
			String[] currBuildDateSplit 	= currBuildDate.split( AHN_UI_BUILDDATE_SPLIT );

			ret = compareBuildDateVersion( newBuildDateSplit , currBuildDateSplit );
		}
		
		return ret;
	}
	
	/**
	 * Besides one sub-key per file, the section has special keys: .BASE gives the path appended to
	 * the download URL, and .CODEPAGE and .OS are skipped. URLs are built only after the loop, so
	 * every entry shares the URL derived from .BASE whatever the key order. Example: base value
	 * "eng\x86" with base URL U gives U + "eng/x86/".
	 */
	private int getAhnUiUpdateFileList( ArrayList<UpdateFileInfo> aUpdateFileList, String aDownURL ) {

		int ret = SUCCESS;
		String middlePath = null;
		String downLoadURL = null;
		UpdateFileInfo dnEngFileList = null;
		
		ArrayList<String> dnFileName = new ArrayList<String>();
		ArrayList<String> subKeyArray = getSubKeyArray( );
		
		if( null == subKeyArray ) {
			ret = FAILURE;
		} else {
			File privateDir = mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE );
			File filesDir = mContext.getFilesDir();
			for( int i = 0; i < subKeyArray.size( ); i++ ) {
				if( true == subKeyArray.get( i ).equals( AHNUI_SUB_SECTION_BASE ) ) {
					
					middlePath = mParser.getValue( mWarpSectionName, subKeyArray.get( i ) ) + SLASH ;
					
					if( true == middlePath.contains( BACKSLASH ) ) {
						middlePath = middlePath.replace( BACKSLASH, SLASH );
					}
					downLoadURL = aDownURL + middlePath;
				} else if( true == subKeyArray.get( i ).equals( AHNUI_SUB_SECTION_CODEPAGE ) || 
						   true == subKeyArray.get( i ).equals( AHNUI_SUB_SECTION_OS )) {
				} else if( isInsideDir( privateDir, subKeyArray.get( i ) ) &&
						   isInsideDir( filesDir, subKeyArray.get( i ) ) ) {
					// Reached only for file-name keys that resolve strictly inside both the
					// private directory and the files directory, so a name such as "../x" is
					// dropped.
					dnFileName.add( subKeyArray.get( i ) );
				}
			}
			
			for( int j = 0; j < dnFileName.size(); j++ ) {
				String fileInfoStr = mParser.getValue( mWarpSectionName, dnFileName.get(j) );
				
				// The result is null when the key has no value; such a file is left out.
				dnEngFileList = parsingAhnUiFileInfo( downLoadURL, dnFileName.get(j), fileInfoStr, middlePath );
				if( null != dnEngFileList ) {
					aUpdateFileList.add( dnEngFileList );
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Resolves the name against aDir with canonical paths, which follow ".." and symbolic links,
	 * and requires the result to lie below aDir. The directory itself, a null name or an
	 * IOException all give false.
	 */
	private boolean isInsideDir( File aDir, String aFileName ) {
		if( null == aFileName ) {
			return false;
		}
		try {
			String basePath = aDir.getCanonicalPath();
			String targetPath = new File( aDir, aFileName ).getCanonicalPath();
			return targetPath.startsWith( basePath + File.separator );
		} catch( IOException e ) {
			return false;
		}
	}

	private int compareBuildDateVersion( String[] aNewVersion, String[] aCurrentVersion ) {

		int ret = FAILURE;
		int newVersion = 0;
		int currentVersion = 0;

		for( int i = 0; i < 4; i++ ) {
			try {
				newVersion 		= Integer.valueOf( aNewVersion[i] );
				currentVersion 	= Integer.valueOf( aCurrentVersion[i] );
			} catch( Exception e ) {
				return SUCCESS;
			}

			if( newVersion > currentVersion ) {
				ret = SUCCESS;
				break;
			} else if( newVersion == currentVersion ) {
				continue;
			} else { 
				break;
			}
		}

		return ret;
	}
	
	/**
	 * The "update" directory reads the file-section name from .SUBSET_WARP and "patch" reads it
	 * from .INCLUDE; any other or null directory falls back to .SUBSET_WARP. The name is kept in
	 * mWarpSectionName for the caller's lookups, and null is returned when the parser reports
	 * FAILURE for that section.
	 */
	private ArrayList<String> getSubKeyArray() {

		ArrayList<String> subKeyArray = new ArrayList<String>();

		if( mPrivateAppDir != null && mPrivateAppDir.equals( PRVIATE_UPDATE_DIR ) ) {
			mWarpSectionName = mParser.getValue( mMainSectionName, AHNUI_SUB_SECTION_WARP );
		} else if( mPrivateAppDir != null && mPrivateAppDir.equals( PRVIATE_PATCH_DIR ) ) {
			mWarpSectionName = mParser.getValue( mMainSectionName, AHNUI_SUB_SECTION_INCLUDE );
		} else { 
			mWarpSectionName = mParser.getValue( mMainSectionName, AHNUI_SUB_SECTION_WARP );
		}
		
		int ret = mParser.getFirstKeyMapData( subKeyArray, mWarpSectionName );

		if( ret == FAILURE ) {
			subKeyArray = null;
		}
		
		return subKeyArray;
	}

	/**
	 * The value needs at least six comma-separated fields, in this order: size, time, copy path,
	 * original name, version and CRC; fewer fields throw ArrayIndexOutOfBoundsException. The
	 * download path and the updateFilePath use the same file name, in the private directory and
	 * the files directory respectively.
	 */
	private UpdateFileInfo parsingAhnUiFileInfo( String aDownURL, String aFileName, String aFileInfoStr, String aMiddleDir ) {

		UpdateFileInfo updateFileInfo = null;
		
		if( null == aFileInfoStr ) {
			updateFileInfo = null;
		} else {
			String[] fileInfoSplit = aFileInfoStr.split( AHN_UI_FILEINFO_SPLIT );
			String fileSize = fileInfoSplit[0];
			String fileTime = fileInfoSplit[1];
			String copyPath = fileInfoSplit[2];
			String orgName  = fileInfoSplit[3];
			String fileVersion = fileInfoSplit[4];
			String fileCRC = fileInfoSplit[5];

			File fpDir = mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE );

			String downloadPath = fpDir.getAbsolutePath() + SLASH + aFileName;
			String updateFilePath = mContext.getFilesDir() + SLASH + aFileName;
			
			updateFileInfo = new UpdateFileInfo(aFileName, fileSize, fileTime, 
											    copyPath, orgName,  fileVersion, fileCRC,
											    downloadPath, updateFilePath, aDownURL + aFileName );
		}

		return updateFileInfo;
	}

	/**
	 * Keeps only entries that still need downloading, and deletes the stale local copy of each
	 * kept entry. Stepping i back after a remove stops the next entry from being skipped. Always
	 * returns SUCCESS.
	 */
	private int checkNewDownloadFile( ArrayList<UpdateFileInfo> aFileList ) {

		int result = SUCCESS;
		
		for( int i = 0; i < aFileList.size(); i++ ) {
			if( false == isNewDownloadFile( aFileList.get(i) )) {
				aFileList.remove( i );
				i--;
			} else {
				File deleteFile = new File( aFileList.get(i).getDownLoadFilePath() );
				deleteFile.delete( );
			}
		}

		return result;
	}

	private int checkNewRefreshFile( ArrayList<UpdateFileInfo> aFileList ) {
		
		int result = SUCCESS;
		boolean status = false;
		
		for( int i = 0; i < aFileList.size(); i++ ) {
			if( true == isNewDownloadFile( aFileList.get(i) )) {
				status = true;
				break;
			}
		}

		if( true == status ) {
			result = FAILURE;
		} else { 
			// Every download is current at this point, so entries are now judged only by the
			// installed copy's time.
			for( int i = 0; i < aFileList.size(); i++ ) {
				if( false == isNewRefreshFile( aFileList.get(i) )) {
					aFileList.remove( i );
					i--;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * A file counts as already downloaded only when it exists, its modified time is at or after
	 * the index time (minute precision), its length equals the listed size and its CRC check does
	 * not fail. A size that cannot be parsed leaves it new.
	 */
	private boolean isNewDownloadFile( UpdateFileInfo aFileInfo ) {

		boolean isNew = true;
		File fp = new File( aFileInfo.getDownLoadFilePath( ) );

		if( fp.exists( ) ) {
			long localFileTime = fp.lastModified();
			long localFileSize = fp.length();

			if( localFileTime >= TimeCheckUtil.getTimeLong( FILE_TIME_FORMAT, aFileInfo.getFileTime() ) ) {
				try{
					if( localFileSize == Long.valueOf( aFileInfo.getFileSize( ) ) ) {
						if( FAILURE != CheckFILECRC.compareFileCRC( aFileInfo.getDownLoadFilePath(), aFileInfo.getFileCRC( ) ) ) {
							isNew = false;
						}
					}
				}catch( Exception e ) {

				}
			}
		}

		return isNew;
	}

	/**
	 * Only the modified time of the installed copy is checked, not its size or CRC.
	 */
	private boolean isNewRefreshFile( UpdateFileInfo aFileInfo ) {

		boolean isNew = true;
		File fp = new File( aFileInfo.getUpdateFilePath( ) );

		if( true == fp.exists( ) ) {
			long localFileTime = fp.lastModified();
			if( localFileTime >= TimeCheckUtil.getTimeLong( FILE_TIME_FORMAT, aFileInfo.getFileTime() ) ) {
				isNew = false;
			}
		}

		return isNew;
	}
}
