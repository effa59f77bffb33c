/*
 * Resolves app storage paths and moves bytes between internal storage, assets and arbitrary files.
 * The write and copy routines return 0 for success and -1 for failure, while the read and path
 * helpers return null on failure. Readers load a whole file into one array sized by available(),
 * and the decrypting variants pass that array to V3MEnDeManager. Copy routines open a source and a
 * destination, hand both to V3MFileUtil.copyFile, then close them. getInternalDir is the shared
 * resolver: it maps a null directory name to the files directory and any other name to a
 * Context.getDir directory. All members are static and share no state.
 */
package com.telsarix.mobilecommon.Util.Internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Etc.V3MFileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class InternalManager 
{
	private final static String TAG = "MobileCommon/InternalManager";
	
	/**
	 * Returns the package's data directory from PackageManager, or null when the context is null
	 * or the lookup throws.
	 */
	public static String getAppDataDir(Context ctx) 
	{
		String dataDir = null;
		if (ctx == null) return dataDir;

		PackageManager packMgr = ctx.getPackageManager();
		try {
			// Only applicationInfo.dataDir is read from the result, and any lookup failure leaves
			// the result null.
			PackageInfo info = packMgr.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			dataDir = info.applicationInfo.dataDir;
		} catch (Exception e) {
		}
		return dataDir;
	}

	/**
	 * Resolves a base directory: a null aPrivateDir gives getFilesDir, and any other name gives
	 * getDir(name, MODE_PRIVATE), which the platform creates when absent; a null context gives
	 * null.
	 */
	public static String getInternalDir(Context aCtx, String aPrivateDir) 
	{
		String dataDir = null;
		if (aCtx == null) {
			return dataDir;
		}
		else 
		{
			if(aPrivateDir == null) {
				dataDir = aCtx.getFilesDir().getAbsolutePath();
			}
			else {
				dataDir = aCtx.getDir(aPrivateDir, Context.MODE_PRIVATE).getAbsolutePath();
			}	 
		}

		return dataDir;
	}
	
	@Deprecated
	public static String getInternalFilesPath(Context aCtx, String aSubFilePath)
	{
		String sInternalFilePath = null;
		if( aCtx == null || aSubFilePath == null ) {
			return null;
		}
		else 
		{
			// Joins by plain concatenation with no separator, so aSubFilePath must start with one:
			// a data dir "/data/data/x" and "/files/a.ini" give "/data/data/x/files/a.ini".
			final String sAppdataDir = getAppDataDir(aCtx);
			if( sAppdataDir != null ) {
				sInternalFilePath = sAppdataDir + aSubFilePath;
			}
		}
		return sInternalFilePath;
	}
	
	/**
	 * Description
	 *  내부 파일을 읽기전용으로 기존의 Instance을 생성해서 사용시
	 * Parameter
	 *  1)aFilePath => 내부 파일명 fullPath
	 *  2)aType => enum E_V3MEnDEM_SEEDKey  
	 * Return
	 *  내부파일의 실재 byte 변환값(null: fail)      
	 */
	public static byte[] readInternalFileByteAndDecrypt(String aFilePath, int aType) 
	{
		// Any failure to open or read returns null before decryption is attempted.
		byte[] decodeByte = null;
	    byte[] byteData = null;
		
	    try
	    {
		     /* 암호화 내부 파일을 Byte Convert */
		     File file = new File(aFilePath);
		     InputStream in = new FileInputStream(file);
		     // The buffer size is taken from available() right after opening, and one read call is
		     // made into it; an empty file gives a zero-length array.
		     byteData = new byte[in.available()];
		     in.read(byteData);
		     in.close();	
	    }
	    catch( Exception e) {
	    	return decodeByte;
	    }
	    
	    // Passes a null key to V3MEnDeManager, whereas the overload below passes the caller's key.
	    V3MEnDeManager classEnDeM = new V3MEnDeManager(aType, null);
	    decodeByte = classEnDeM.getAhnSeedDecryptFromByte(byteData);
		return decodeByte;
	}
	
	/**
	 * Same as the overload above but hands aKey to V3MEnDeManager; a read failure returns null
	 * without using the key.
	 */
	public static byte[] readInternalFileByteAndDecrypt(String aFilePath, int aType, String aKey) 
	{
		byte[] decodeByte = null;
	    byte[] byteData = null;
		
	    try
	    {
		     /* 암호화 내부 파일을 Byte Convert */
		     File file = new File(aFilePath);
		     InputStream in = new FileInputStream(file);
		     byteData = new byte[in.available()];
		     in.read(byteData);
		     in.close();	
	    }
	    catch( Exception e) {
	    	return decodeByte;
	    }
	    
	    /* Key값을 지정해서 사용할 경우 */
	    V3MEnDeManager classEnDeM = new V3MEnDeManager(aType, aKey);
	    decodeByte = classEnDeM.getAhnSeedDecryptFromByte(byteData);
		return decodeByte;
	}
	
	/**
	 * Reads the file into one array without decrypting; any exception, including a missing file,
	 * yields null.
	 */
	public static byte[] readInternalFileByte(String aFilePath) 
	{
		byte[] byteData = null;
		
	    try
	    {
		     /* 내부 파일을 Byte Convert */
		     File file = new File(aFilePath);
		     InputStream in = new FileInputStream(file);
		     byteData = new byte[in.available()];
		     in.read(byteData);
		     in.close();	
	    }
	    catch( Exception e) {
	    	byteData = null;
	    }
	    
		return byteData;
	}
	
	/**
	 * Returns an open FileInputStream that the caller must close, or null when the file cannot be
	 * opened; ProductInfo passes this straight to INIFileParser.
	 */
	public static InputStream readInternalFileStream(String aFilePath) 
	{
		InputStream in = null;
	    try
	    {
		     File file = new File(aFilePath);			     
		     in = new FileInputStream(file);
	    }
	    catch( Exception e) {
	    }
	    
		return in;
	}
		
	/**
	 * Writes the stream into the app files directory under aFileName with MODE_PRIVATE, replacing
	 * existing content. It returns -1 for a null stream or any failure, including a null context,
	 * because that exception is caught too.
	 */
	public static int writeFileFromStream(Context aCtx, InputStream aFileInputStream, String aFileName)
	{
		if( aFileInputStream == null )	return -1;

		int result = -1;
		OutputStream downloadFile = null;
		
		try{
			
            downloadFile = aCtx.openFileOutput(aFileName,Context.MODE_PRIVATE);            
            BufferedOutputStream bufferedOutLang = new BufferedOutputStream(downloadFile);
            
            // Copies in 1024-byte chunks until read returns -1; closing the buffered wrapper
            // flushes it and also closes downloadFile.
            int read = 0; byte[] bBuf = new byte[1024];

            while( (read = aFileInputStream.read(bBuf)) != -1 ){
                    bufferedOutLang.write(bBuf, 0, read);
            }

            bufferedOutLang.close();
            // The input stream is closed only on success; after an exception the caller still owns
            // it, and the output stream is closed here.
            aFileInputStream.close();
            result = 0;
            
		}		
	    catch( Exception e ){
	    	if (downloadFile != null) try { downloadFile.close(); } catch (Exception ce) { }
	    	return result;
	    }

	    return result;

	}
	
	/**
	 * Works like writeFileFromStream, but the target lives in the getDir directory named
	 * aPrivateAppDir, and the stream, directory and name must all be non-null.
	 */
	public static int writeEngFileFromStream(Context aCtx, InputStream aFileInputStream, String aPrivateAppDir, String aFileName)
	{
		if( aFileInputStream == null || aPrivateAppDir == null || aFileName == null )	return -1;

		int result = 0;
		FileOutputStream fos = null;
		
		try
		{
			File fpDir = aCtx.getDir(aPrivateAppDir,Context.MODE_PRIVATE);
			File fp = new File(fpDir,aFileName);
			
			fos = new FileOutputStream(fp);
			BufferedOutputStream bufferedOutLang = new BufferedOutputStream(fos);
			
            int read = 0; byte[] bBuf = new byte[1024];

            while( (read = aFileInputStream.read(bBuf)) != -1 ){
                    bufferedOutLang.write(bBuf, 0, read);
            }

            bufferedOutLang.close();
            aFileInputStream.close();
            result = 0;
            
		}		
	    catch( Exception e ){
	    	if (fos != null) try { fos.close(); } catch (Exception ce) { }
	    	result = -1;
	    }

	    return result;

	}
	
	/**
	 * Copies any readable path into app storage: a null aPrivateAppDir writes through
	 * openFileOutput into the files directory, and any other name writes into the getDir directory
	 * of that name.
	 */
	public static int copyToInternalFileFromEtcFile(Context aCtx, String aPrivateAppDir, String aSrcFile, String aDesFile)
	{
		int nRet = 0;
		
		if( aCtx == null || aSrcFile == null || aDesFile == null ){
			return -1;
		}
		else
		{
		    FileOutputStream fos = null;
			FileInputStream fis = null;

			try 
			{
				File srcfp =new File(aSrcFile);
		        fis =new FileInputStream(srcfp);				        
		        if( aPrivateAppDir != null )
		        {
		        	File fpDir = aCtx.getDir(aPrivateAppDir,Context.MODE_PRIVATE);
			        File desfp = new File(fpDir,aDesFile);				        
		        	fos =new FileOutputStream(desfp);
		        }
		        else {
		        	fos = aCtx.openFileOutput(aDesFile,Context.MODE_PRIVATE);
		        }
		
		        V3MFileUtil.copyFile(fis, fos);
		        
		        fis.close();
		        // Nulling each stream after a successful close keeps the finally block from
		        // closing it again; after an exception, the streams still non-null are closed
		        // there.
		        fis = null;
		        
		        fos.close();
		        fos = null;
			} 
			catch (Exception e) {
				nRet = -1;
			}
			finally
			{
				if( fos != null )
				{
					try{
						fos.close();
					}
					catch(Exception e ){
						
					}
				}
				
				if( fis != null )
				{
					try{
						fis.close();
					}
					catch(Exception e){
						
					}
				}				
			}
		}
		return nRet;
	}
	
	/**
	 * The source is srcFileName lowercased inside getInternalDir(srcDir), while the destination
	 * keeps desFileName's case, in getDir(desDir, mode) or, for a null desDir, in the files
	 * directory opened with mode. Example: srcDir null and "Data.DB" read getFilesDir()/data.db.
	 */
	public static int copyInternalFile( Context aCtx, String srcDir, String desDir, String srcFileName, String desFileName, int mode )
	{
		int nRet = 0;
		if((aCtx == null) || (srcFileName == null) || (desFileName == null)) {
			return -1;
		}
	 
	    InputStream in = null;
	    OutputStream out = null;
	    
		try
		{
	 		String sourceFileDir = getInternalDir(aCtx, srcDir) + File.separatorChar + srcFileName.toLowerCase();
	        in = new FileInputStream(sourceFileDir);
	        
	        if( desDir != null )
	        {
	        	File fpDir = aCtx.getDir(desDir,mode);
		        File desfp = new File(fpDir,desFileName);
		        
	        	out =new FileOutputStream(desfp);
	        }
	        else {
	        	out = aCtx.openFileOutput(desFileName,mode);
	        }
	 
	        V3MFileUtil.copyFile(in, out);	
	       	       
	    }
	    catch(Exception e){
	    	nRet = -1;
	    }
		finally
		{
			try{
	            in.close();
	            out.close();
			}
			catch(Exception e){
				
			}
		}
		
	    return nRet;
	}

    /**
     * COPY file inner app 
     * from private Dir -> to internal files Dir
     * @param aCtx Application Context
     * @param aPrivateAppDir private Dir Name of the source file
     * @param readFileName source File name
     * @param writeFileName destination File Name
     * @param aContextMode mode (MODE_PRIVATE | MODE_APPEND | MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE)
     * @return (0:success, -1: fail)
     */
	@Deprecated
	public static int copyInternalFile( Context aCtx, String aPrivateAppDir, String readFileName, String writeFileName, int aContextMode )
	{
		int nRet = 0;
		if((aPrivateAppDir == null) || (readFileName == null) || (writeFileName == null)) 
		{
			nRet = -1;
		}
		else
		{
			// Passing aPrivateAppDir as the source and null as the destination directory sends the
			// copy into the files directory, so this overload always writes there.
			nRet = copyInternalFile(aCtx, aPrivateAppDir, null, readFileName, writeFileName, aContextMode);
		}

	    return nRet;
	}
	

	/**
	 * COPY TO internal Area from PrivateDir(asset)
	 * form:AssetFile -> to :internal
	 * @param aCtx Application Context
	 * @param aPrivateDir  PrivateDir(if null it is top resource dir)
	 * @param aFileName  form: File Name
	 * @param aFileTime  last modified time of the copied file (negative: skip)
	 * @return (0:success, -1: fail)
	 */
	@Deprecated
	public static int copyToAssetFromInternalFile( Context aCtx, String aPrivateDir, String aFileName, long aFileTime )
	{
        // Copies from assets into internal storage exactly as copyAssetToInternal does.
        return copyAssetToInternal(aCtx, aPrivateDir, aFileName, aFileTime);
	}
	
	/**
	 *  Copy TO internal Area From Asset
	 *  @param ctx Application Context
	 *  @param dir  PrivateDir(if null it is top resource dir)
	 *  @param aFileName  form: Asset File Name
	 *  @param lastModifiedTime  last modified time of the copied file (negative: skip)
	 *  @return s(0: success, -1:fail)
	 */
   public static int copyAssetToInternal(Context ctx, String dir, String aFileName, long lastModifiedTime) {
        // nRet stays -1 until every step succeeds, and the finally block uses it to decide whether
        // to delete the destination.
        int nRet = -1;
        if( ctx == null || aFileName == null ){
            return -1;
        } else {
            InputStream in = null;
            OutputStream out = null;
            String dstFile = null;
            try {
                in = ctx.getAssets().open(aFileName);

                // The asset is opened by its exact name but stored lowercased: "Rules.DAT" under a
                // null dir becomes getFilesDir()/rules.dat.
                dstFile = getInternalDir(ctx, dir) + File.separatorChar + aFileName.toLowerCase();
                out = new FileOutputStream(dstFile);
                V3MFileUtil.copyFile(in, out);
                in.close();
                in = null;
                out.close();
                out = null;
                // A negative time leaves the modification time that the write itself set.
                if (lastModifiedTime >= 0)
                    new File(dstFile).setLastModified(lastModifiedTime);
                nRet = 0;
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }

                // On any failure the destination is removed, so no partial copy remains.
                if (nRet == -1)
                    V3MFileUtil.removeFile(dstFile);
            }
        }
        return nRet;
    }

    /**
     * context must be non-null. The path is the files directory plus "/" plus aFilename, and the
     * result is File.delete's, which is false when nothing was deleted.
     */
    public static boolean deleteFileFromInternal(Context context, String aFilename) {
        String stFilesPath=context.getFilesDir()+"/" +aFilename;
        File fp=new File(stFilesPath);
        return fp.delete();
    }
    
}
