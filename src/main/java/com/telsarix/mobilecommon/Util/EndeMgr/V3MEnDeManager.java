/*
 * Builds one helper, chosen by type, when constructed, and routes every call to it. Helpers that
 * were not chosen stay null, so methods belonging to another type return null or -1 instead of
 * working. The CRC type builds V3MCrc, the SEED type builds V3MSeed keyed by the password, and
 * both AES types build V3MAesHash, keeping the key in mPassword. The encrypt and decrypt wrappers
 * swallow exceptions and return null on failure.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class V3MEnDeManager
{
    public static final int ENDEMGR_CRC     = 1;
    public static final int ENDEMGR_SEED    = 2;
    public static final int ENDEMGR_AESHASH = 3;
    public static final int ENDEMGR_AES256  = 4;
    
    private V3MCrc      mCrc;
    private V3MSeed     mSeed;
    private V3MAesHash  mAesHash;
    private String      mPassword;

    /**
     * The password length ENDEMGR_AES256 requires; null or any other length leaves mPassword null,
     * and that null is passed on to encrypt and decrypt.
     */
    private final int KEY_LENGTH = 32;

    public V3MEnDeManager(int nType, String aPassword) {
        switch(nType) {
        case ENDEMGR_CRC :
            mCrc        = new V3MCrc();
            mSeed       = null;
            mAesHash    = null;
            mPassword   = null;
            break;
        case ENDEMGR_SEED :
            mCrc        = null;
            mSeed       = new V3MSeed();

            if (null != aPassword)
                mSeed.setKey(aPassword);

            mAesHash    = null;
            mPassword   = null;
            break;
        case ENDEMGR_AESHASH :
            mCrc        = null;
            mSeed       = null;
            mAesHash    = new V3MAesHash();

            // This works only because mAesHash is assigned just above; the key stored is the MD5
            // string of the password, not the password itself.
            mPassword   = getAhnMd5FromString(aPassword);
            break;
        case ENDEMGR_AES256:
            mCrc        = null;
            mSeed       = null;
            mAesHash    = new V3MAesHash();
            
            if( (aPassword != null) && (KEY_LENGTH == aPassword.length()) ) {
                mPassword = aPassword;
            }
        	break;
        // Unknown types leave every helper null, so all methods then return null or -1.
        default :
            mCrc        = null;
            mSeed       = null;
            mAesHash    = null;
            mPassword   = null;
            break;
        }
    }

    public byte[] getAhnAesEncryptFromByteAndStringKey(byte[] aInData)
    {
        byte[] rDataBuffer = null;

        // Null unless the manager was built with an AES type.
        if (null == mAesHash)
            return rDataBuffer;

        try {
            rDataBuffer = mAesHash.encrypt(aInData, mPassword);
        } catch(Exception e) {
        }

        return rDataBuffer;
    }
    
    public byte[] getAhnAesDecryptFromByteAndStringKey(byte[] aInData)
    {
        byte[] rDataBuffer = null;
        if (null == mAesHash)
            return rDataBuffer;

        // Ciphertext that is not a whole number of 16-byte blocks is rejected before decrypting; a
        // null input throws here, because this check is outside the try.
        if (0 != (aInData.length % 16))
            return rDataBuffer;

        try {
            rDataBuffer = mAesHash.decrypt(aInData, mPassword);
        } catch(Exception e) {
        }

        return rDataBuffer;
    }

    public String getAhnMd5FromString(String aPlainText)
    {
        String rDataBuffer = null;
        // Returns null unless an AES type was chosen, which is why the constructor assigns
        // mAesHash first.
        if (null == mAesHash) {
            return rDataBuffer;
        }

        rDataBuffer = mAesHash.getMd5Result(aPlainText);

        return rDataBuffer;
    }

    public long getAhnCRCFromByte2Long(byte[] aInBuffer)
    {
        // -1 is returned only when there is no CRC helper; otherwise the result comes back through
        // the one-element array nData.
        long nOut = -1L;
        long[] nData = null;

        if (null == mCrc)
            return nOut;

        nData = new long[1];
        mCrc.GetFileCRC(aInBuffer, aInBuffer.length, nData);
        return nData[0];
    }

    public long getAhnCRCFromFileName(String aFileName)
    {
        long nOut = -1L;
        long[] nData = null;

        if (null == mCrc)
            return nOut;

        nData = new long[1];
        // UIM_GetFileCRC writes its result into nData[0], just as GetFileCRC does for buffers.
        mCrc.UIM_GetFileCRC(aFileName, nData);
        return nData[0];
    }
    
    /**
     * Passes a length the caller chooses instead of the full array length.
     */
    public long getAhnCRCFromByte2Long(byte[] aInBuffer, int aBufferLength)
    {
        long nOut = -1L;
        long[] nData = null;

        if (null == mCrc)
            return nOut;

        nData = new long[1];

        mCrc.GetFileCRC(aInBuffer, aBufferLength, nData);
        return nData[0];
    }

    public String getAhnCRCFromByte2Hex(byte[] aInBuffer)
    {
        String strHex = null;
        long[] nCRC   = null;

        if (null == mCrc)
            return strHex;

        nCRC = new long[1];
        mCrc.GetFileCRC(aInBuffer, aInBuffer.length, nCRC);
        // The hex form has no leading zeros; for example, a CRC of 0x0ABC gives "ABC" after the
        // upper-casing below.
        strHex = Long.toHexString(nCRC[0]);
        strHex = strHex.toUpperCase();
        
        return strHex;
    }

    public long getAhnCRCFromString2Long(String aInString)
    {
        // getBytes uses the platform default charset, so the result depends on that default for
        // non-ASCII text.
        return getAhnCRCFromByte2Long(aInString.getBytes());
    }

    public String getAhnCRCFromString2Hex(String aInString)
    {
        return getAhnCRCFromByte2Hex(aInString.getBytes());
    }

    public byte[] getAhnSeedDecryptFromByte(byte[] aInData)
    {
        byte[] rDataBuffer = null;

        // Null unless the manager was built with ENDEMGR_SEED.
        if (null == mSeed) 
            return rDataBuffer;

        try {
            rDataBuffer = mSeed.decrypt(aInData);
        } catch(Exception e) {
        }

        return rDataBuffer;
    }

    public byte[] getAhnSeedEncryptFromByte(byte[] aInData)
    {
        byte[] rDataBuffer = null;

        if (null == mSeed)
            return rDataBuffer;

        try {
            rDataBuffer = mSeed.encrypt(aInData);
        } catch(Exception e) {
        }

        return rDataBuffer;
    }

    public byte[] getAhnSeedDecryptFromString(String aInData)
    {
        // Text goes through default-charset getBytes before being decrypted.
        return getAhnSeedDecryptFromByte(aInData.getBytes());
    }

    public byte[] getAhnSeedEncryptFromString(String aInData)
    {
        return getAhnSeedEncryptFromByte(aInData.getBytes());
    }
}
