/*
 * Wraps a native file encryption library that the static block loads once per class. Public
 * wrappers call private native methods and turn any Throwable, including one from a library that
 * failed to load, into a -1 return or a null buffer. decryptFileToByte is exposed directly, so its
 * errors reach the caller.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class V3MEnDeEngineInterface
{
	final static int RET_SUCCESS = 0;
    final static int RET_FAILURE = (-1);
    
	/**
	 * The bad-argument to integrity-check errors run from -2 down to -8, while file errors use a
	 * separate range from -30 to -34.
	 */
	final static int ERR_BAD_ARG = RET_FAILURE - 1;
	final static int ERR_MEMORY_ALLOC = RET_FAILURE - 2;
	final static int ERR_SHA256_FAILURE = RET_FAILURE - 3;
	final static int ERR_ENCRYPT_FAILURE = RET_FAILURE - 4;
	final static int ERR_DECRYPT_FAILURE = RET_FAILURE - 5;
	final static int ERR_KEY_CREATION_FAILURE = RET_FAILURE - 6;
	final static int ERR_INTEGRITY_CHECK_FAILURE = RET_FAILURE - 7;

	static final int ERR_FILE_OPEN				= (-30);
	static final int ERR_FILE_EMPTY				= (-31);
	static final int ERR_FILE_READ				= (-32);
	static final int ERR_FILE_WRITE				= (-33);
	static final int ERR_FILE_STAT				= (-34);

	
	static
	{
		try
		{
			// A load failure is swallowed, so later native calls throw UnsatisfiedLinkError, which
			// the wrappers catch.
			System.loadLibrary("ahnendeengine");
		}
		catch (Throwable e)
		{
		}
	}

	public int encryptFileToFileJNI(String pszFile, String pszOutput)
	{
		// Stays at -1 (RET_FAILURE) when the native call throws.
		int nRet = -1;
		try
		{
			nRet = encryptFileToFile(pszFile, pszOutput);
		}
		catch (Throwable e)
		{
		}
		return nRet;
	}
	
	public int decryptFileToFileJNI(String pszFile, String pszOutput)
	{
		int nRet = -1;
		try
		{
			nRet = decryptFileToFile(pszFile, pszOutput);
		}
		catch (Throwable e)
		{
		}
		return nRet;
	}	
	
	public EnDeBuffer encryptFileToByteJNI(String pszFile)
	{
		// Stays null when the native call throws, so callers must check for null before reading
		// errNo.
		EnDeBuffer endebuf = null;
		try
		{
			endebuf = encryptFileToByte(pszFile);
		}
		catch (Throwable e)
		{
		}
		return endebuf;
	}

	private native int encryptFileToFile(String pszFile, String pszOutput);
	private native int decryptFileToFile(String pszFile, String pszOutput);
	private native EnDeBuffer encryptFileToByte(String pszFile);
	public native EnDeBuffer decryptFileToByte(String pszFile);
}
