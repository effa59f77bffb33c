/*
 * Downloads an engine update. It fetches the index file into an app-private directory, checks its
 * CRC, and has UpdateFileList parse it and choose the files to fetch; it then downloads each file
 * and checks its size and CRC. initUpdateManager must be called first, because every other path
 * uses the UpdateFileList it creates. mFileDownLoadRetryCount sets how many times each connection
 * is tried, and mUpdateExistState records whether the last run fetched any file.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UpdateManager{
	private final String TAG = "MobileCommon/UpdateManager";
	
	// Return Value Success / Failure
	private final int SUCCESS = 0;
	private final int FAILURE = -1;

	// AHN.UI 
	final String AHN_UI_FILE = "ahn.ui";
	final String SLASH                 = "/";
    final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    
    // Http file Download re try count
    final int HTTP_CONN_MAX_RETRY = 3;
    
	private int mFileDownLoadRetryCount = HTTP_CONN_MAX_RETRY;
	private boolean mUpdateExistState = false;
	
	private UpdateFileList mUpdateFile = null;
	private String mPrivateAppDir = null;
	private Context mContext = null;
	
	public UpdateManager( Context aCtx ) {
		mContext = aCtx;
	}
	
	public int initUpdateManager( String aSection, String aPrivateAppDir ) {

		int ret = SUCCESS;
			    
		mPrivateAppDir 	= aPrivateAppDir;

		mUpdateFile = new UpdateFileList( mContext );
		mUpdateFile.initUpdateFileList( aSection, mPrivateAppDir );

		return ret;
	}
	
	/**
	 * The first URL gets one connection attempt per download. On failure the second URL is tried
	 * up to twice (1 + mFileDownLoadRetryCount, which is 1 by then), and the lowered count stays
	 * in effect for later calls. A null first URL returns FAILURE without trying the second.
	 */
	public int startEngineSmartUpdate( String aFirstURL, String aSecondURL ) {

		int ret = FAILURE;
		
		if( aFirstURL != null ) {

			mFileDownLoadRetryCount = 1;
			ret = startEngineSmartUpdate( aFirstURL );

			if( ret != SUCCESS ) {
				if( aSecondURL != null ) {

					for( int i = 0; i < ( 1 + mFileDownLoadRetryCount ); i++ ) {
						ret = startEngineSmartUpdate( aSecondURL );
						if( ret == SUCCESS ) {
							break;
						}
					}
				} else {
					ret = FAILURE;
				}
			}
		}

		return ret;
	}

	/**
	 * Stops at the first file whose download or CRC check fails and deletes only that file, so
	 * files fetched before it remain. The build date is saved and mUpdateExistState set only when
	 * every listed file succeeded and at least one was listed. An unchanged index gives SUCCESS
	 * with no files.
	 */
	public int startEngineSmartUpdate( String aUpdateEngineURL ) {

		int ret = SUCCESS;
		
		ArrayList<UpdateFileInfo> updateFileList = new ArrayList<UpdateFileInfo>();
		
		ret = getUpdateFileList( aUpdateEngineURL, updateFileList );

		if( FAILURE != ret ) {
			if( updateFileList.size() > 0 ) {
				for( int i = 0; i < updateFileList.size(); i++ ) {
					ret = updateFileDownLoad( updateFileList.get(i).getFileDownLoadURL( ), 
											  updateFileList.get(i).getFileName( ), 
											  updateFileList.get(i).getFileTime( ), 
											  updateFileList.get(i).getFileSize( ) );

					if( FAILURE != ret ) {
						ret = CheckFILECRC.compareFileCRC( updateFileList.get(i).getDownLoadFilePath( ), updateFileList.get(i).getFileCRC( ) );
					}

					if( FAILURE == ret ) {
						File deleteFile = new File( updateFileList.get(i).getDownLoadFilePath( ) );
						deleteFile.delete( );
						
						break;
					}
				}
			}
		}

		if( FAILURE != ret && updateFileList.size() > 0 ) {
			mUpdateFile.reflashUpdateBuildDate( );
			
			mUpdateExistState = true;
		} else {
			mUpdateExistState = false;
		}
		
		return ret;
	}

	
	public int getUpdateFileList( String aUpdateEngineURL, ArrayList<UpdateFileInfo> aUpdateFileList ) {

		int ret = SUCCESS;
		
		// The index is fetched with no time or size, so only its own CRC check guards it.
		ret = updateFileDownLoad( aUpdateEngineURL + AHN_UI_FILE, AHN_UI_FILE, null, null );

		if( FAILURE != ret ) {
			// Check new ahn.ui file
			File fpDir = mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE );
			ret = CheckFILECRC.checkAhnuiCRC( fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE );
		}
		
		if( FAILURE != ret ) {
			// Ahn.ui File Parsing
			ret = mUpdateFile.parserAhnUi( );
		}

		if( FAILURE != ret ) {
			// EngineFileList Setting
			ret = mUpdateFile.getUpdateFileList( aUpdateFileList, aUpdateEngineURL );
		}
		
		return ret;
	}


	/**
	 * Re-parses the index already on disk and stores its build date, which is written whatever
	 * parserAhnUi returns.
	 */
	public int refreshAhnUiBuildDate( ){
		int ret = SUCCESS;
		
		if( FAILURE != ret ) {
			// Ahn.ui File Parsing
			ret = mUpdateFile.parserAhnUi( );
		}
		
		mUpdateFile.reflashUpdateBuildDate( );
		
		return ret;
	}
	
	
	public boolean isExistNewUpdateEngVersion( ) {
		int ret = mUpdateFile.checkAhnUiVersion( );

		return (ret == SUCCESS) ? true : false;
	}
	
	public boolean isExistUpdateFile( ) {

		return mUpdateExistState;
	}
	
	@Deprecated
	public int updateFileDownLoad( String aDownloadURL, String aFileName, String aFileTime ) {
		
		return updateFileDownLoad( aDownloadURL, aFileName, aFileTime, null );
	}
	
	/**
	 * The name is checked against the private directory before any connection is made, so a name
	 * leading outside it fails at once. A listed size that does not parse, or does not match the
	 * written length, returns FAILURE and leaves the written file in place. The time is applied
	 * last.
	 */
	public int updateFileDownLoad( String aDownloadURL, String aFileName, String aFileTime, String aFileSize ) {
		
		int ret = FAILURE;
		if( false == isInsideDir( mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE ), aFileName ) ) {
			return FAILURE;
		}
		InputStream in = getHttpConnectionStream( aDownloadURL );
		
		if( null != in ) {
			ret = InternalManager.writeEngFileFromStream( mContext, in, mPrivateAppDir, aFileName );
		}
		
		if( ret != FAILURE && aFileSize != null ) {
			long fileSize = 0;
			
			try{				
				fileSize = Long.valueOf( aFileSize );
			} catch( Exception e ) {
				return FAILURE;
			}
			
			File fp = mContext.getDir( mPrivateAppDir, Context.MODE_PRIVATE );
			File updateFp = new File( fp, aFileName );
			
			if( fileSize != updateFp.length( ) ) {
				return FAILURE;
			}
		}

		if( FAILURE != ret && aFileTime != null ) {
			ret = changeFileLastModified( aFileName, mPrivateAppDir, aFileTime );
		}
		
		return ret;
	}
	
	/**
	 * A null directory means the app's files directory. The time has minute precision, a missing
	 * file is left alone and SUCCESS is always returned.
	 */
	public int changeFileLastModified( String aFileName, String aPrivateAppDir, String aFileTime ) {

		int ret = SUCCESS;
		File fpDir = null;
		
		if( null != aPrivateAppDir ) {
			fpDir = mContext.getDir( aPrivateAppDir, Context.MODE_PRIVATE );
		} else {
			fpDir = mContext.getFilesDir();
		}
		File fp = new File( fpDir, aFileName );
		
		if( fp.exists( ) ) {
			fp.setLastModified( TimeCheckUtil.getTimeLong( FILE_TIME_FORMAT, aFileTime ) );
		}
		
		return ret;
	}
	
	/**
	 * Copies aUpdateFile to aOriFile through InternalManager, then sets the modified time of
	 * aOriFile in the files directory.
	 */
	@Deprecated	
	public int replaceUpdateFile( String aUpdateFile, String aOriFile, String aFileTime ) {
		
		int ret = 0; 
		ret = InternalManager.copyInternalFile( mContext, mPrivateAppDir, aUpdateFile, aOriFile, Context.MODE_PRIVATE );
		
		if( FAILURE != ret && aFileTime != null ) {
			ret = changeFileLastModified( aOriFile, null, aFileTime );
		}

		return ret;
	}
	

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

	/**
	 * Opens a fresh connection for each attempt, up to mFileDownLoadRetryCount times, and returns
	 * the first non-null stream. Returns null when every attempt fails or the count is zero.
	 */
	private InputStream getHttpConnectionStream( String aDownloadURL ) {

		InputStream in = null;
		for( int i = 0; i < mFileDownLoadRetryCount; i++ ) {
			HttpConnectionMgr conn = new HttpConnectionMgr();
			conn.setUrlAndConnection( aDownloadURL );
			in = conn.getInputStreamFromInternet( );
			if( in != null )
				break;
		}
		return in;
	}	
}
