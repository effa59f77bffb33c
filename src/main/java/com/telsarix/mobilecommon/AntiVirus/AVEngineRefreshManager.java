/*
 * Moves newer antivirus engine and rule files from the private "update" directory into the app's
 * files directory, then has the engine report its signature version. A file counts as new when its
 * time in "update" is later than that of the same name in the files directory. refresh3 and
 * refresh back up replaced files as ".backup" and restore them on failure. refreshRule copies
 * ".v3d" files as ".new" and hands them to updateSignatureRule. If no version can be read
 * afterwards, the engine files are deleted and extracted again from the APK.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Log.ahnLog;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AVEngineRefreshManager
{
	private static final String TAG = AVEngineRefreshManager.class.getSimpleName();
	
	/**
	 * Passed to Context.getDir, so update files live in the app-private "app_update" directory
	 * rather than under getFilesDir().
	 */
	private static final String PRIVIATE_UPDATE_DIR = "update";
	/**
	 * Suffix that marks rule files for refreshRule; combined with the other suffixes it gives
	 * names such as "v3mobilen.v3d.backup".
	 */
	private static final String RULE_FILE_POSTFIX = ".v3d";
	private static final String NEW_FILE_POSTFIX = ".new";
	private static final String BACKUP_FILE_POSTFIX = ".backup";
	
	/**
	 * Marks aState in AVEngine3StateMgr only while the private refreshRule runs, then clears that
	 * same state.
	 */
	public static int refreshRule( Context aContext, int aState )
	{
		int result;
		
		AVEngine3StateMgr.setState( aState );
		
		result = refreshRule( aContext );
		
		AVEngine3StateMgr.clearState( aState );
		
		return result;
	}
	
	/**
	 * Starts from FILE_RESET_ERROR, and every branch below overwrites it. It only cancels a
	 * running scan: unlike refresh3, it does not unload the engine before updateSignatureRule.
	 */
	private static int refreshRule( Context aContext )
	{
		int result				= AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
		String privateFilesDir	= aContext.getFilesDir() + "/";
		AVEngInterface avEngInterface = new AVEngInterface();
		AVScanInfoData3 scanInfoData = new AVScanInfoData3( aContext );
		
		scanInfoData.cancelScan();
		
		// A null list means the update directory could not be listed or a file check threw. An
		// empty list means no ".v3d" there is newer than its counterpart in the files directory.
		ArrayList<String> updateFileList = getUpdateFilesByExtension( aContext, RULE_FILE_POSTFIX );
		
		if( updateFileList == null )
		{
			ahnLog.d( TAG, "[AV Rule Refresh] - AV_ENGINE_REFRESH_ERROR" );
			result = AVError.ERROR;
		}		
		else if( updateFileList.size() == 0 )
		{
			ahnLog.d( TAG, "[AV Rule Refresh] - AV_ENGINE_REFRESH_ALREADY_SUCCESS" );
			result = AVCommonValue.AV_ENGINE_REFRESH_ALREADY_SUCCESS;
		}
		else
		{
			// Each listed rule is copied as name + ".new", for example "v3mobilen.v3d.new". Any
			// negative result is reported to the caller as ERR_AV_ENGINE_LOAD.
			result = writeNewFiles( aContext, updateFileList );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Rule Refresh] - AV_ENGINE_REFRESH_UPDATE_ERROR(" + result + ")" );
				result = AVError.ERR_AV_ENGINE_LOAD;
			}
			else
			{
				// The engine reads the rules from the files directory, whose path is given with a
				// trailing slash. A negative result is returned unchanged.
				result = avEngInterface.updateSignatureRule( privateFilesDir );
				
				if( result < 0 )
				{
					ahnLog.d( TAG, "[AV Rule Refresh Rule] updateSignatureRule() - result(" + result + ")" );
				}
				else
				{
					// A rule update counts as SUCCESS only when the engine loads and
					// getSignatureVersion returns non-null.
					boolean isValidEngine = setEngineVersion30( aContext, avEngInterface );
					
					if( !isValidEngine )
					{
						ahnLog.d( TAG, "[AV Rule Refresh Rule] - try updateFromAsset() get engine version is failed." );
						
						// A fresh AVScanInfoData3 is passed, and updateFromAsset unloads the
						// engine through it before deleting engine files. After the reset the
						// version is read again, and only if that works is FILE_RESET returned.
						if( updateFromAsset( aContext, new AVScanInfoData3( aContext ) ) < 0 )
						{
							ahnLog.d( TAG, "[AV Rule Refresh Rule] - updateFromAsset() failed, isValidEngine: " + isValidEngine );
							
							result = AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
						}
						else
						{
							boolean setEngineVersionResult = setEngineVersion30( aContext, avEngInterface );
							
							if( !setEngineVersionResult )
							{
								ahnLog.d( TAG, "[AV Rule Refresh Rule] - updateFromAsset() failed, set Engine version failed" );
								
								result = AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
							}
							else
							{
								result = AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET;
							}
						}
					}
					else
					{
						ahnLog.d( TAG, "[AV Rule Refresh Rule] - result(" + result + ")" + ", isValidEngine: " + isValidEngine );
						
						result = AVCommonValue.AV_ENGINE_REFRESH_SUCCESS;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same state wrapping as refreshRule(Context, int), here around refresh3(Context).
	 */
	public static int refresh3( Context aContext, int aState )
	{
		int result; 
		
		AVEngine3StateMgr.setState( aState );
		
		result = refresh3( aContext );
		
		AVEngine3StateMgr.clearState( aState );
		
		return result;
	}
	
	/**
	 * Requires unloadAVEngine() to return exactly 0. Any other value gives UNLOAD_ERROR without
	 * touching a file.
	 */
	public static int refresh3( Context aContext )
	{
		int result				= AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
		AVScanInfoData3 scanInfoData = new AVScanInfoData3( aContext );
		
		if( scanInfoData.unloadAVEngine() == 0)
		{
			// Takes every regular file in the update directory except "ahn.ui", not only ".v3d"
			// files.
			ArrayList<String> updateFileList = getUpdateAVFilelist( aContext );
			
			if( updateFileList == null )
			{
				ahnLog.d( TAG, "[AV Engine Refresh3] - AV_ENGINE_REFRESH_ERROR" );
				return AVError.ERROR;
			}
			
			if( updateFileList.size() == 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh3] - AV_ENGINE_ALREADY_SUCCESS" );
				return AVCommonValue.AV_ENGINE_REFRESH_ALREADY_SUCCESS;
			}
			
			result = updateAVFiles( aContext, updateFileList );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh3] - AV_ENGINE_REFRESH_UPDATE_ERROR(" + result + ")" );
				return AVError.ERR_FAILURE;
			}
			
			// Removes every "*.backup" in the files directory once all copies succeeded. A listing
			// failure only sets REMOVE_BACKUP_ERROR and does not stop the version check.
			result = removeFiles( aContext, BACKUP_FILE_POSTFIX );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh3] - AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR" );
				result = AVCommonValue.AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR;
			}
			
			boolean isValidEngine = true;
			AVEngInterface avEngInterface = new AVEngInterface();
			
			isValidEngine = setEngineVersion30( aContext, avEngInterface );
			
			// With a valid version the method falls through and returns result, which is then 0 or
			// REMOVE_BACKUP_ERROR, not AV_ENGINE_REFRESH_SUCCESS.
			if( !isValidEngine )
			{
				ahnLog.d( TAG, "[AV Rule Refresh3] - try updateFromAsset() get engine version is failed." );
				
				// Reuses the same scanInfoData, whose engine was unloaded above.
				result = updateFromAsset( aContext, scanInfoData );
				
				if( result < 0 )
				{
					ahnLog.d( TAG, "[AV Rule Refresh3] - updateFromAsset() failed, isValidEngine: " + isValidEngine );
					return AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
				}
				
				boolean setEngineVersionResult = setEngineVersion30( aContext, avEngInterface );
				
				if( !setEngineVersionResult )
				{
					ahnLog.d( TAG, "[AV Rule Refresh3] - updateFromAsset() failed, set Engine version failed" );
					
					return AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET_ERROR;
				}
				
				return AVCommonValue.AV_ENGINE_REFRESH_FILE_RESET;
			}
		}
		else
		{
			ahnLog.d( TAG, "[AV Engine Refresh3] - AV_ENGINE_REFRESH_UNLOAD_ERROR" );
			result = AVCommonValue.AV_ENGINE_REFRESH_UNLOAD_ERROR;
		}
		ahnLog.d( TAG, "[AV Engine Refresh3] - result (" + result + ")" );
		return result;
	}
	
	/**
	 * Does the same file replacement as refresh3, but through AVScanInfoData and setEngineVersion
	 * and with no asset reset. It removes only "*.v3d.backup" files, so other backups made by
	 * updateAVFiles stay in place.
	 */
	public static int refresh( Context aContext )
	{
		int result				= AVError.ERR_FAILURE;
		AVScanInfoData scanInfoData = new AVScanInfoData( aContext );
		
		if( scanInfoData.unloadAVEngine() == 0)
		{
			ArrayList<String> updateFileList = getUpdateAVFilelist( aContext );
			
			if( updateFileList == null )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - AV_ENGINE_REFRESH_ERROR" );
				return AVError.ERROR;
			}
			
			if( updateFileList.size() == 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - AV_ENGINE_REFRESH_ALREADY_SUCCESS" );
				return AVCommonValue.AV_ENGINE_REFRESH_ALREADY_SUCCESS;
			}
			
			result = updateAVFiles( aContext, updateFileList );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - AV_ENGINE_REFRESH_UPDATE_ERROR(" + result + ")" );
				
				return AVError.ERR_FAILURE;
			}
			
			// The version is stored before backups are removed, and its outcome is not checked; a
			// failed load stores null.
			setEngineVersion( aContext );
			
			result = removeFiles( aContext, RULE_FILE_POSTFIX + BACKUP_FILE_POSTFIX );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR" );
				result = AVCommonValue.AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR;
			}
		}
		else
		{
			ahnLog.d( TAG, "[AV Engine Refresh] - AV_ENGINE_REFRESH_UNLOAD_ERROR" );
			result = AVCommonValue.AV_ENGINE_REFRESH_UNLOAD_ERROR;
		}
		
		ahnLog.d( TAG, "[AV Engine Refresh] - result(" + result + ")" );
		return result;
	}
	
	/**
	 * Returns names, not paths, of regular files in the update directory that end in
	 * aExtensionFileName and are newer than the same name in getFilesDir(). A name missing from
	 * the files directory has lastModified() of 0, so it is listed whenever the update file has a
	 * positive time. Equal times are not listed.
	 */
	public static ArrayList<String> getUpdateFilesByExtension( Context aContext, String aExtensionFileName )
	{
		ArrayList<String> updateFileList = new ArrayList<String>();
		File updateFiles = aContext.getDir( PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE );
		File[] fileList = updateFiles.listFiles();
		
		if( fileList != null )
		{
			for(File updateFile : fileList)
			{
				try
				{
					String fileName = updateFile.getName();
					
					if( true != updateFile.isDirectory() )
					{
						if( fileName.endsWith( aExtensionFileName ) )
						{
							File privateDir = aContext.getFilesDir();
							File privateFp = new File( privateDir, fileName );
							
							// Example: update/v3mobiled.v3d at 2000 ms and files/v3mobiled.v3d at
							// 1000 ms gives 1000 < 2000, so the file is listed. Once a copy sets
							// the files-directory time to 2000, it is not.
							if( privateFp.lastModified() < updateFile.lastModified() )
							{
								updateFileList.add( updateFile.getName() );
							}
						}
					}
				}
				catch(Exception e)
				{
					// Any exception throws away partial results and returns null, which callers
					// turn into AVError.ERROR.
					updateFileList.clear();
					updateFileList = null;
					break;
				}
			}
		}
		else
		{
			updateFileList = null;
		}
		
		return updateFileList;
	}
	
	
	/**
	 * Copies each listed file under name + ".new" and stamps the file of that name in the files
	 * directory with the update file's time. At the first negative copy result it stops, deletes
	 * every "*.v3d.new" in the files directory, including earlier copies, and returns
	 * ERR_AV_ENGINE_LOAD. Otherwise it returns the last copy's result, or 0 for an empty list.
	 */
	private static int writeNewFiles( Context aContext, ArrayList<String> aUpdateFileList )
	{
		int result = 0;
		File updateDir = aContext.getDir( PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE );
		
		for( int i=0; i<aUpdateFileList.size(); i++ )
		{
			String fileName = aUpdateFileList.get( i );
			String dstfname = fileName + NEW_FILE_POSTFIX;
			
			result = InternalManager.copyInternalFile( aContext, PRIVIATE_UPDATE_DIR, null, fileName, dstfname, Context.MODE_PRIVATE );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - writeNewFiles(fail copyInternalFile)" );
				break;
			}
			
			File updateFp = new File( updateDir, fileName );
			
			changeFileLastModified( aContext, dstfname, null, updateFp.lastModified() );
		}
		if( result < 0 )
		{
			removeFiles( aContext, RULE_FILE_POSTFIX + NEW_FILE_POSTFIX );
			
			result = AVError.ERR_AV_ENGINE_LOAD;
			ahnLog.d( TAG, "[AV Engine Refresh] - writeNewFiles(fail copyInternalFile)" );
		}
		
		return result;
	}
	
	/**
	 * Applies the same newer-than test as getUpdateFilesByExtension to every regular file except
	 * "ahn.ui". Null and an empty list mean the same as there.
	 */
	public static ArrayList<String> getUpdateAVFilelist( Context aContext )
	{
		ArrayList<String> updateFileList = new ArrayList<String>();
		File updateFiles = aContext.getDir( PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE );
		File[] fileList = updateFiles.listFiles();
		
		if( fileList != null )
		{
			for(File updateFile : fileList)
			{
				try
				{
					if( true != updateFile.isDirectory() )
					{
						String fileName = updateFile.getName();
					
						if( !fileName.equals( "ahn.ui" ) )
						{
							File privateDir = aContext.getFilesDir();
							File privateFp = new File( privateDir, fileName );
							
							if( privateFp.lastModified() < updateFile.lastModified() )
							{
								updateFileList.add( updateFile.getName() );
							}
						}
					}
				}
				catch(Exception e)
				{
					updateFileList.clear();
					updateFileList = null;
					break;
				}
			}
		}
		else
		{
			updateFileList = null;
		}
		
		return updateFileList;
	}
	
	/**
	 * Returns true only when both arguments are non-null, loadAVEngine succeeds or reports
	 * EALREADY, and getSignatureVersion returns non-null; only then is "engineversion" written.
	 * The load goes through a new AVScanInfoData3, while the version comes from the caller's
	 * aEngineInterface.
	 */
	public static boolean setEngineVersion30( Context aContext, AVEngInterface aEngineInterface )
	{
		boolean bResult = false;
		
		if( aContext != null && aEngineInterface != null )
		{
			int result = -1;
			AVScanInfoData3 ai3 = new AVScanInfoData3( aContext );
			
			result = ai3.loadAVEngine();
			
			if( result < 0 && AVEngInterface.EALREADY != result )
			{
				ahnLog.d( TAG, "[AV Rule Refresh3] - setEngineVersion30() loadAVEngine failed. ret = " + result );
			}
			else
			{
				String engVersion = aEngineInterface.getSignatureVersion();
				
				if( engVersion == null )
				{
					ahnLog.d( TAG, "[AV Rule Refresh3] - setEngineVersion30() getSignatureVersion failed" );
				}
				else
				{
					bResult = true;
					PreferenceMgr prefMgr = new PreferenceMgr( aContext );
					ahnLog.d( TAG, "[AV Rule Refresh3] - setEngineVersion30() engine version: " + engVersion );
					prefMgr.setStringValue( "engineversion", engVersion );
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Loads the engine from the fixed library path and two ".v3d" paths in the files directory,
	 * and reads a version only when the load returns more than 0. "engineversion" is written
	 * either way, and it is null when the load gave 0 or less.
	 */
	public static void setEngineVersion( Context aContext )
	{
		String engLibPath		= aContext.getFilesDir() + "/libavengine.so";
		String engNameV3DPath	= aContext.getFilesDir() + "/v3mobilen.v3d";
		String engDataV3DPath	= aContext.getFilesDir() + "/v3mobiled.v3d";
		AVEngInterface eng 		= new AVEngInterface();
		String engVersion		= null;
		
		if( eng.loadAVEngine( engNameV3DPath, engDataV3DPath, engLibPath ) > 0 )
		{
			engVersion = eng.getSignatureVersion();
		}
		PreferenceMgr prefMgr = new PreferenceMgr( aContext );
		
		prefMgr.setStringValue( "engineversion", engVersion );
	}
	
	/**
	 * Replaces each listed file in the files directory with its copy from the update directory. An
	 * existing file is first renamed to name + ".backup", after any older backup is deleted, and
	 * that backup name is recorded. At the first failure the loop stops and the recorded backups
	 * are restored; the method returns ROLLBACK_ERROR if the restore failed, else ERR_FAILURE. On
	 * success it returns the last copy's non-negative result.
	 */
	private static int updateAVFiles( Context aContext, ArrayList<String> aUpdateFileList )
	{
		int result = 0;
		File backupFile;
		File updateFp;
		ArrayList<String> backupFileList = new ArrayList<String>();
		File privateDir = aContext.getFilesDir();
		File updateDir = aContext.getDir( PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE );
		
		for( int i=0; i<aUpdateFileList.size(); i++ )
		{
			String fileName = aUpdateFileList.get( i );
			File privateFp = new File( privateDir, fileName );
			
			if( true == privateFp.exists() )
			{
				backupFile = new File( privateDir, fileName + BACKUP_FILE_POSTFIX );
				
				if( backupFile.exists() )
				{
					if( !backupFile.delete() )
					{
						ahnLog.d( TAG, "[AV Engine Refresh] - updateAVFiles(delete fail: " + backupFile.getName() + ")" );
						result = AVError.ERR_FAILURE;
						break;
					}
				}
				
				// The time is read before the rename and set again after it, so the backup keeps
				// the original time that rollbackAVFileList puts back.
				long backupFileLastModified = privateFp.lastModified(); 
				
				if( !privateFp.renameTo( backupFile ) )
				{
					ahnLog.d( TAG, "[AV Engine Refresh] - updateAVFiles(fail rename" + privateFp.getName() +")" );
					result = AVCommonValue.AV_ENGINE_REFRESH_FILE_RENAME_ERROR;
					break;
				}
				
				backupFile.setLastModified( backupFileLastModified );
				backupFileList.add( fileName + BACKUP_FILE_POSTFIX );
			}			
			
			// If this copy fails after the rename, the file exists only as its ".backup" until
			// rollback renames it back.
			result = InternalManager.copyInternalFile( aContext, PRIVIATE_UPDATE_DIR, null, fileName, fileName, Context.MODE_PRIVATE );
			
			if( result < 0 )
			{
				ahnLog.d( TAG, "[AV Engine Refresh] - updateAVFiles(fail copyInternalFile)" );
				result = AVError.ERR_AV_ENGINE_LOAD;
				break;
			}
			
			updateFp = new File( updateDir, fileName );
			
			// Giving the copy the update file's time makes the newer-than test in
			// getUpdateAVFilelist false on the next run, so the same file is not copied twice.
			changeFileLastModified( aContext, fileName, null, updateFp.lastModified() );
		}
		if( result < 0 )
		{
			if( rollbackAVFileList( aContext, backupFileList ) < 0 )
			{
				result = AVCommonValue.AV_ENGINE_REFRESH_ROLLBACK_ERROR;
			}
			else
			{
				result = AVError.ERR_FAILURE;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets aModifiedTime on aFileName in getFilesDir() when aPrivateAppdir is null, otherwise in
	 * getDir(aPrivateAppdir). A missing file is skipped and the setLastModified result is ignored;
	 * the method always returns 0.
	 */
	private static int changeFileLastModified( Context aContext, String aFileName, String aPrivateAppdir, long aModifiedTime )
	{
		int ret = 0;
		File fp;
		File fpDir;

		if (aPrivateAppdir != null)
		{
			fpDir = aContext.getDir( aPrivateAppdir, Context.MODE_PRIVATE );
		}
		else
		{
			fpDir = aContext.getFilesDir();
		}
		fp = new File( fpDir, aFileName );

		if (fp.exists())
		{
			fp.setLastModified( aModifiedTime );
		}
		return ret;
	}

	/**
	 * Deletes every entry in the files directory whose name ends with aPostfix and ignores single
	 * delete failures. Returns -1 only when the directory cannot be listed, else 0. Example:
	 * ".v3d" + ".backup" matches "v3mobilen.v3d.backup" but not "libavengine.so.backup".
	 */
	private static int removeFiles( Context aContext, String aPostfix )
	{
		int result = 0;
		File privateDir = aContext.getFilesDir();
		File[] privateFiles = privateDir.listFiles();
		
		if( privateFiles == null )
		{
			result = -1;
		}
		else
		{
			for(File file : privateFiles)
			{
				if( true == file.getName().endsWith( aPostfix ) )
				{
					file.delete();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * For each ".backup" in the list, the new copy (if any) is deleted and the backup is renamed
	 * back with its old time restored. Returns -2 on the first rename that fails.
	 */
	private static int rollbackAVFileList( Context aContext, ArrayList<String> aRollbackFileList )
	{
		File privateFileListDir = aContext.getFilesDir();
		File[] privateFileList = privateFileListDir.listFiles();
		
		// Returns -1 when the files directory cannot be listed or no list was given.
		if( privateFileList == null || aRollbackFileList == null )
		{
			return -1;
		}
		
		for(File file : privateFileList)
		{
			if( true == aRollbackFileList.contains( file.getName() ) )
			{
				// Strips the 7-character ".backup", so "v3mobilen.v3d.backup" becomes
				// "v3mobilen.v3d".
				String fileName = file.getName().substring( 0, file.getName().length() - BACKUP_FILE_POSTFIX.length() );
				new File( privateFileListDir, fileName ).delete();
				
				File rollbackFile = new File( privateFileListDir, fileName + BACKUP_FILE_POSTFIX );
				
				if( true == rollbackFile.exists() )
				{
					long rollbackLastModified = rollbackFile.lastModified();
					File originalFile = new File( privateFileListDir, fileName );
					
					if( !rollbackFile.renameTo( originalFile ) )
					{
						return -2;
					}
					else
					{
						originalFile.setLastModified( rollbackLastModified );
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * AV 엔진을 언로드한 뒤 엔진파일을 지우고 에셋의 엔진파일로 롤백
	 * 
	 * @param aContext
	 * @param aScanInfo
	 * @return 성공 : 0, 실패 : 0미만
	 */
	public static int updateFromAsset( Context aContext, AVScanInfoData3 aScanInfo )
	{
		int ret = -1;
		int loadResult = aScanInfo.unloadAVEngine();
		
		// An unload result of EALREADY counts as success. If the unload fails, no files are
		// touched and -1 is returned; otherwise the result is that of rollbackToAsset, even if
		// some deletions failed.
		if( loadResult < 0 && loadResult != AVEngInterface.EALREADY )
		{
			ahnLog.d( TAG, "updateFromAsset() : av engine unloading failure" );
			ret = -1;
		}
		else
		{
			// Both directories are cleared before copying, so an engine file absent from the APK
			// ends up missing in both.
			deleteFilesInUpdate( aContext );
			deleteFilesInFiles( aContext );
			
			ret = rollbackToAsset( aContext );
		}
		
		return ret;
	}
	/**
	 * Deletes the engine files matched by isEngineFiles from the update directory and ignores
	 * delete results.
	 */
	private static void deleteFilesInUpdate( Context aContext )
	{
		File[] updateList = aContext.getDir( PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE ).listFiles();
		
		if( updateList != null && updateList.length != 0 )
		{
			for( File file : updateList )
			{
				if( isEngineFiles( file.getName() ) )
				{
					file.delete();
				}
			}
		}
	}
	/**
	 * Deletes the same engine files from getFilesDir() and ignores delete results.
	 */
	private static void deleteFilesInFiles( Context aContext )
	{
		File[] filesList = aContext.getFilesDir().listFiles();
		
		if( filesList != null && filesList.length != 0 )
		{
			for( File file : filesList )
			{
				if( isEngineFiles( file.getName() ) )
				{
					file.delete();
				}
			}
		}		
	}
	/**
	 * Compares case-insensitively against the three engine file names, which are the only files
	 * the asset reset deletes or restores.
	 */
	private static boolean isEngineFiles( String aFileName )
	{
		return aFileName.equalsIgnoreCase( "v3mobilen.v3d" )
				|| aFileName.equalsIgnoreCase( "v3mobiled.v3d" )
				|| aFileName.equalsIgnoreCase( "libavengine.so" );
	}
	
	/**
	 * Reads the installed APK at sourceDir as a zip. Each entry whose base name is an engine file
	 * is copied into both the files directory and the update directory, and the entry's zip time
	 * is passed to both copies. Any exception while reading gives -1.
	 */
	private static int rollbackToAsset( Context aContext )
	{
		int ret = 0;
		String apkPath = aContext.getApplicationInfo().sourceDir;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		
		try
		{
			fis = new FileInputStream( apkPath );
			zis = new ZipInputStream( fis );
			ZipEntry zipentry;
			
			while ( ( zipentry = zis.getNextEntry() ) != null )
			{
				// Entry names include their folder path, and File.getName keeps only the last
				// segment, so the match ignores where in the APK the file sits.
				String fileName = new File( zipentry.getName() ).getName();
				
				if( isEngineFiles( fileName ) )
				{
					ahnLog.d( TAG, "rollbackToAsset() file: " + fileName );
					long fileTime = zipentry.getTime();
					InternalManager.copyAssetToInternal( aContext, null, fileName, fileTime );
					InternalManager.copyAssetToInternal( aContext, PRIVIATE_UPDATE_DIR, fileName, fileTime );
				}
				zis.closeEntry();
			}
		}
		catch( Exception e )
		{
			ret = -1;
		}
		finally
		{
			try
			{
				zis.close();
			}
			catch( IOException e )
			{
			}
		}
		
		return ret;
	}
}
