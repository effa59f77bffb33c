/*
 * Encrypts a file into a copy named with ".aed" appended, or decrypts such a copy back to the name
 * without its last four characters, one fixed-size chunk per call. The caller first calls
 * setEnDeType with the mode and password. Next, setFile opens both streams and returns the chunk
 * count or a status code. Then doJobs runs with 0, 1, 2 and so on up to that count minus one; the
 * last chunk closes the streams and deletes the source. cancelJobs stops midway and removes
 * unfinished output. Streams, remaining size and chunk count are shared fields, so one object
 * handles one file at a time.
 */
package com.telsarix.msecurity2.fileende;

import android.os.Environment;
import android.os.StatFs;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.msecurity2.main.V3MCommon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class fileEnDeManager {
    /**
     * Chooses between encryption and decryption; any value other than the two V3MCommon types
     * makes setFile and doJobs return FILEENDE_FAILURE.
     */
    private int mType = 0;

    private V3MEnDeManager mSec = null;

    /**
     * Free external-storage bytes, measured once in the constructor and lowered by each finished
     * encryption's estimated output size. Files encrypted in a row are therefore checked against
     * the space still left.
     */
    private long initSdcardAvailableSize = 0;
    private BufferedOutputStream mBos = null;
    private FileOutputStream mFos = null;
    private String mPwd = null;
    private String mCurrentFilePath = null;
    private long mCurrentFileSize = 0;
    private long mCurrentFileNewSize = 0;

    private BufferedInputStream mBis = null;
    private FileInputStream mFis = null;

    /**
     * Chunks in the current file; set to 0 after the last chunk is written, which cancelJobs reads
     * as finished.
     */
    private int mDividedCount = 0;

    private byte mReadBuffer[] = null;
    private byte mWriteBuffer[] = null;

    public fileEnDeManager() {
        initSdcardAvailableSize = getSdcardAvailableSize();
    }

    //-----------------------------------------------------------
    //	외부에서 호출하는 API
    //-----------------------------------------------------------

    public void setEnDeType(int type, String password) {
        // Encryption reads 1024-byte chunks and decryption reads 1040-byte chunks, the stored size
        // of one encrypted 1024-byte chunk; any other type leaves mReadBuffer untouched. This must
        // run before setFile, which uses mSec, the password and, for decryption, mReadBuffer.
        mType = type;
        mSec = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_AESHASH, password);
        mPwd = password;

        if (V3MCommon.FILEENDE_TYPE_ENCRYPT == type) {
            mReadBuffer = new byte[1024];
        } else if (V3MCommon.FILEENDE_TYPE_DECRYPT == type) {
            mReadBuffer = new byte[1040];
        }
    }

    public int setFile(String filePath) {
        if (V3MCommon.FILEENDE_TYPE_ENCRYPT == mType) {
            return setEncFile(filePath);
        } else if (V3MCommon.FILEENDE_TYPE_DECRYPT == mType) {
            return setDecFile(filePath);
        }

        return V3MCommon.FILEENDE_FAILURE;
    }

    public int doJobs(int number) {
        if (V3MCommon.FILEENDE_TYPE_ENCRYPT == mType) {
            return doEncJob(number);
        } else if (V3MCommon.FILEENDE_TYPE_DECRYPT == mType) {
            return doDecJob(number);
        }

        return V3MCommon.FILEENDE_FAILURE;
    }


    public int cancelJobs() {
        int result = V3MCommon.FILEENDE_FAILURE;
        try {
            mBos.close();
            mFos.close();
            mBis.close();
            mFis.close();

            if (0 == mDividedCount) {
                // The last file was finished: its output stays.
                result = V3MCommon.FILEENDE_SUCCESS;
            } else if (V3MCommon.FILEENDE_TYPE_ENCRYPT == mType) {
                // The partial ".aed" file is removed while the source stays.
                File deletefile = new File(mCurrentFilePath + ".aed");
                deletefile.delete();
                result = V3MCommon.FILEENDE_SUCCESS;
            } else if (V3MCommon.FILEENDE_TYPE_DECRYPT == mType) {
                // Output was named by dropping the last four characters, so for "a.txt.aed" this
                // removes "a.txt".
                File deletefile = new File(mCurrentFilePath.substring(0, mCurrentFilePath.length() - 4));
                deletefile.delete();
                result = V3MCommon.FILEENDE_SUCCESS;
            }
        } catch (Exception e) {
            result = V3MCommon.FILEENDE_IO_ERROR;
        }
        return result;
    }

    //-----------------------------------------------------------
    //	내부적으로만 사용되는 함수 : 초기 설정 및 종료 설정
    private int setEncFile(String filePath) {
        // Checks that the source's folder is writable and, for files under external storage, that
        // the estimated output fits, then creates path + ".aed". Any exception deletes that
        // partial file.
        try {
            mCurrentFilePath = filePath;

            File readfile = new File(filePath);
            mFis = new FileInputStream(readfile);
            mBis = new BufferedInputStream(mFis);
            mCurrentFileSize = readfile.length();

            if (checkWritableDirectory(readfile) == false) {
                mBis.close();
                return V3MCommon.FILEENDE_READONLY;
            }

            if (true == isSdcardPath(readfile)) {
                if (checkAvailableSize(mCurrentFileSize) == false) {
                    mBis.close();
                    return V3MCommon.FILEENDE_NO_SPACE;
                }
            }

            File writeFile = new File(filePath + ".aed");
            mFos = new FileOutputStream(writeFile);
            mBos = new BufferedOutputStream(mFos, 8192);

            // The header is the 32-character string mSec derives from the password; setDecFile
            // compares it before decrypting.
            mBos.write(mSec.getAhnMd5FromString(mPwd).getBytes());
            // One chunk per full 1024 bytes plus one for the rest: 2500 bytes gives 2 + 1 = 3, and
            // 2048 bytes also gives 3, its last chunk empty.
            mDividedCount = (int) ((mCurrentFileSize / (double) 1024)) + 1;
        } catch (Exception e) {
            File deletefile = new File(filePath + ".aed");
            deletefile.delete();
            return V3MCommon.FILEENDE_IO_ERROR;
        }
        return mDividedCount;
    }

    private int setDecFile(String filePath) {
        try {
            mCurrentFilePath = filePath;

            File readfile = new File(filePath);
            mFis = new FileInputStream(readfile);
            mBis = new BufferedInputStream(mFis);

            // Reads only the 32-byte header; the String is built from the whole buffer and cut to
            // 32 characters.
            mBis.read(mReadBuffer, 0, 32);
            String pswHash = new String(mReadBuffer).substring(0, 32);

            if (pswHash.equals(mSec.getAhnMd5FromString(mPwd)) == false) {
                mBis.close();
                return V3MCommon.FILEENDE_WRONG_PASSWROD;
            }

            mCurrentFileSize = readfile.length() - 32;

            if (checkWritableDirectory(readfile) == false) {
                mBis.close();
                return V3MCommon.FILEENDE_READONLY;
            }

            File writeFile = new File(filePath.substring(0, filePath.length() - 4));
            mFos = new FileOutputStream(writeFile);
            mBos = new BufferedOutputStream(mFos, 8192);

            // A 2600-byte body after the header gives 2 full 1040-byte chunks plus a 520-byte last
            // one, so 3.
            mDividedCount = ((int) mCurrentFileSize / 1040) + 1;
        } catch (Exception e) {
            return V3MCommon.FILEENDE_IO_ERROR;
        }
        return mDividedCount;
    }

    //	내부적으로만 사용되는 함수 : 파일 인크립션 및 디크립션 job 각 1개씩
    private int doEncJob(int number) {
        int result = V3MCommon.FILEENDE_FAILURE;

        try {
            // Every chunk but the last reads a full buffer and lowers the remaining size by 1024,
            // which sizes the final read.
            if (number < (mDividedCount - 1)) {
                mBis.read(mReadBuffer);
                mWriteBuffer = mSec.getAhnAesEncryptFromByteAndStringKey(mReadBuffer);
                mBos.write(mWriteBuffer);
                mCurrentFileSize = mCurrentFileSize - 1024;
                result = V3MCommon.FILEENDE_SUCCESS;
            } else {
                // For a 2500-byte file this last buffer holds 2500 - 2048 = 452 bytes.
                byte[] lastBuffer = new byte[(int) mCurrentFileSize];
                mBis.read(lastBuffer);
                mWriteBuffer = mSec.getAhnAesEncryptFromByteAndStringKey(lastBuffer);
                mBos.write(mWriteBuffer);

                mCurrentFileSize = 0;
                mDividedCount = 0;
                initSdcardAvailableSize = initSdcardAvailableSize - mCurrentFileNewSize;

                mBos.close();
                mFos.close();
                mBis.close();
                mFis.close();

                // The source is deleted only after all output is written and the streams closed.
                File deletefile = new File(mCurrentFilePath);
                deletefile.delete();
                result = V3MCommon.FILEENDE_FINAL_SUCCESS;
            }
        } catch (Exception e) {
            // Any failure removes the partial ".aed" output; the source is kept.
            File deletefile = new File(mCurrentFilePath + ".aed");
            deletefile.delete();
            result = V3MCommon.FILEENDE_IO_ERROR;
        }
        return result;
    }

    private int doDecJob(int number) {
        int result = V3MCommon.FILEENDE_FAILURE;

        try {
            if (number < (mDividedCount - 1)) {
                mBis.read(mReadBuffer);
                mWriteBuffer = mSec.getAhnAesDecryptFromByteAndStringKey(mReadBuffer);
                mBos.write(mWriteBuffer);
                mCurrentFileSize = mCurrentFileSize - 1040;
                result = V3MCommon.FILEENDE_SUCCESS;
            } else {
                byte[] lastBuffer = new byte[(int) mCurrentFileSize];
                mBis.read(lastBuffer);
                mWriteBuffer = mSec.getAhnAesDecryptFromByteAndStringKey(lastBuffer);
                mBos.write(mWriteBuffer);

                mCurrentFileSize = 0;
                mDividedCount = 0;

                mBos.close();
                mFos.close();
                mBis.close();
                mFis.close();

                File deletefile = new File(mCurrentFilePath);
                deletefile.delete();
                result = V3MCommon.FILEENDE_FINAL_SUCCESS;
            }
        } catch (Exception e) {
            result = V3MCommon.FILEENDE_IO_ERROR;
            // On failure the partial decrypted file is removed and the encrypted file is kept.
            File deletefile = new File(mCurrentFilePath.substring(0, mCurrentFilePath.length() - 4));
            deletefile.delete();
        }

        return result;
    }

    //-----------------------------------------------------------
    //	기타 함수
    private boolean isSdcardPath(File file) {
        // A file counts as external storage when its absolute path starts with the storage
        // directory's path.
        String sdcardPath = Environment.getExternalStorageDirectory().toString();
        boolean result = false;
        if (true == file.getAbsolutePath().startsWith(sdcardPath)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    private boolean checkAvailableSize(long fileOrgSize) {
        // For 2500 bytes: 2 full chunks give 2 × 1040 = 2080, remainder 452, 452 % 16 = 4, so 2080
        // + 456 + 32 = 2568. The estimate stays in mCurrentFileNewSize for the deduction after
        // encryption.
        int remain = (int) fileOrgSize % 1024;

        // estimated size of the encrypted file, including the 32-byte password hash header
        mCurrentFileNewSize = (int) fileOrgSize / 1024 * 1040 + (remain + (remain % 16)) + 32;
        if (initSdcardAvailableSize > mCurrentFileNewSize) {
            return true;
        }

        return false;
    }

    private long getSdcardAvailableSize() {
        File sdcard_path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(sdcard_path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // Available blocks times block size gives free bytes.
        return availableBlocks * blockSize;
    }

    private boolean checkWritableDirectory(File file) {
        // Output is created beside the input, so the parent folder must be writable, not the file
        // itself.
        File tpFile = file.getParentFile();
        return tpFile.canWrite();
    }
}
