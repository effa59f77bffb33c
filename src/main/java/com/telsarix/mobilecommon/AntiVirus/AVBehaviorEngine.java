/*
 * Loads a table of permission weights from a binary data file in the app's files directory and
 * uses it to score an installed package by the permissions it requests. loadEngine reads the file
 * into mEngData, then getEngineHeader and loadEngineData decode the header, records and score
 * threshold through the shared cursor mCurrentOffset and counter mTotalNumber. scanBehavior sums
 * the points of matching records and compares the sum with the threshold, so loadEngine must run
 * first for any record to match. refresh copies a newer data file from the private update
 * directory over the working one, and unloadEngine clears the parsed records.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.Util.Etc.ByteConverter;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AVBehaviorEngine
{
    private Context mContext = null;
    private AVBehaviorEngineData[] mAVEngData = null;
    private AVBehaviorEngineHeader mHeader = null;
    /**
     * Whole data file as read by getEngineData; header and records are decoded from it by byte
     * offset, and it is replaced only when the file exists and is read again.
     */
    private byte[] mEngData;
    /**
     * Read cursor into mEngData; getEngineHeader sets it to 32 (0 plus the 32-byte header) and
     * loadEngineData moves it forward record by record.
     */
    private int mCurrentOffset = AVCommonValue.AV_HEU_DATA_INIT_OFFSET;
    /**
     * Record count copied from the header, then reduced by one after parsing so it equals the
     * number of records scanBehavior and unloadEngine walk.
     */
    private int mTotalNumber = 0;

    private static final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Name passed to Context.getDir for the directory holding the downloaded data file that
     * refresh compares and copies.
     */
    private static final String PRIVIATE_UPDATE_DIR = "update";

    /**
     * Only resets the header; nothing is read from disk until loadEngine, so a scan before then
     * matches no record and reports negative.
     */
    public AVBehaviorEngine(Context aCtx)
    {
        mHeader = new AVBehaviorEngineHeader();
        mHeader.mEngineVersion = null;
        mHeader.mFileSymbol = 0;
        mHeader.mTotalNumber = 0;
        mHeader.mMalcodePoint = 0;
        mTotalNumber = 0;
        mContext = aCtx;
    }

    /**
     * scanResult is an out-parameter with at least one slot; the sum must be strictly greater than
     * the threshold, so with matched points 3 and 5 and a threshold of 7 the result is positive,
     * but with a threshold of 8 it is negative.
     */
    public int scanBehavior(PackageManager packageManager, String aPkgName, int[] scanResult)
    {
        int ret = AVError.AV_HEU_NOERR;
        int appPoint = 0;

        try
        {
            String[] permi = packageManager.getPackageInfo(aPkgName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            int i = 0, ii = 0;
            if(permi != null) // If there are permissions that the apk file requests,
            {
                // A record is matched by suffix, so a name such as SEND_SMS matches
                // android.permission.SEND_SMS, and a record matching two requested permissions
                // adds its point twice.
                for(i = 0; i < mTotalNumber; i++)
                {
                    for(ii = 0; ii < permi.length && mAVEngData != null; ii++)
                    {
                        // One of the permissions set in DB is matched to that in permission info, add the point.
                        if(true == permi[ii].endsWith(mAVEngData[i].permissionName))
                        {
                            appPoint += mAVEngData[i].point;
                        }
                    }
                }
            }

            // The app permission point is calculated. (returned in scanResult)
            if(appPoint > mHeader.mMalcodePoint)
            {
                scanResult[0] = AVCommonValue.ENG_SCAN_RESULT_POSITIVE;
            }
            else
            {
                scanResult[0] = AVCommonValue.ENG_SCAN_RESULT_NEGATIVE;
            }

            ret = AVError.AV_HEU_NOERR;
        }
        catch(Exception e)
        {
        }

        // Always returns AV_HEU_NOERR; when getPackageInfo or the loop throws, scanResult[0] keeps
        // whatever value the caller put there.
        return ret;
    }

    // Returns -800 on success, -801 on an unexpected error, -802 on a header error and -803 on a data error.
    public int loadEngine()
    {
        int ret;

        try
        {
            // The return value is not checked, so the header is parsed from whatever mEngData
            // holds at this point.
            getEngineData();

            // getEngineHeader returns the record count, so only a negative count is a header
            // error; a count of zero still reaches loadEngineData.
            if(getEngineHeader() >= 0)
            {
                ret = loadEngineData();
                // Any failure from loadEngineData, which itself reports AV_HEU_HEADER_ERR, is
                // surfaced to the caller as a data error.
                if(AVError.AV_HEU_NOERR != ret)
                {
                    ret = AVError.AV_HEU_SIG_ERR;
                }
            }
            else
            {
                ret = AVError.AV_HEU_HEADER_ERR;
            }
        }
        catch(Exception e)
        {
            ret = AVError.AV_HEU_ENGINE_ERROR;
        }

        return ret;
    }

    /**
     * Reuses mTotalNumber, which loading has already reduced by one, as the record count to clear;
     * after a failed parse there are no records.
     */
    public void unloadEngine()
    {
        mHeader.mEngineVersion = null;
        mHeader.mFileSymbol = 0;
        mHeader.mTotalNumber = 0;

        for(int i = 0; mAVEngData != null && i < mTotalNumber; i++)
        {
            mAVEngData[i].permissionInfo = -1;
            mAVEngData[i].permissionName = "";
            mAVEngData[i].point = 0;
            mAVEngData[i] = null;
        }
        mAVEngData = null;
    }

    private int loadEngineData()
    {
        int ret = AVError.AV_HEU_NOERR;
        try
        {
            int permissionInfo = 0;
            int pkLen = 0;

            if(mTotalNumber > 0)
            {
                mAVEngData = new AVBehaviorEngineData[mTotalNumber];
            }

            // Each record is a 4-byte id, a 2-byte name length, the name and a 2-byte point, so a
            // header count of N gives N-1 records; a name of 8 bytes moves the cursor from 32 to
            // 48.
            for(int i = 0; i < mTotalNumber - 1; i++)
            {
                mAVEngData[i] = new AVBehaviorEngineData();

                permissionInfo = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 4); // uint32 permit id
                mCurrentOffset += 4;
                mAVEngData[i].permissionInfo = permissionInfo;

                pkLen = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2); // uint16 permit length
                mCurrentOffset += 2;

                mAVEngData[i].permissionName = new String (mEngData, mCurrentOffset, pkLen);
                mCurrentOffset += pkLen;

                mAVEngData[i].point = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2); // int16 point
                mCurrentOffset += 2;
            }

            // Brings mTotalNumber in line with the records parsed above; with a count of zero or
            // less the loop never runs.
            mTotalNumber--;

            // Skips the "MALCODEPOINT=" label and the following 6 bytes
            mCurrentOffset += "MALCODEPOINT=".length();
            mCurrentOffset += 6;

            // String data to integer type
            mHeader.mMalcodePoint = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2); // uint16
        }
        catch(Error | Exception e)
        {
            // Error is caught as well, so a length or count that overruns the buffer or exhausts
            // memory ends here as well.
            mAVEngData = null;
            ret = AVError.AV_HEU_HEADER_ERR;
        }

        return ret;
    }

    private int getEngineHeader() // Parses the engine header information.
    {
        int chunkOffset = 0;
        // Header layout: 2-byte file symbol at 0, 13-byte version at 2 and 4-byte record count at
        // 28, just before records begin at 32.
        mHeader.mFileSymbol = ByteConverter.byteArrayToInt(mEngData, chunkOffset, 2); // uint16 file id

        chunkOffset += 2;

        mHeader.mEngineVersion = new String(mEngData, chunkOffset, AVCommonValue.AV_HEU_DATA_VERSION_SIZE);

        chunkOffset = AVCommonValue.AV_HEU_DATA_TOTALNUMBER_OFFSET;

        mHeader.mTotalNumber = ByteConverter.byteArrayToInt(mEngData, chunkOffset, 4); // uint32
        mTotalNumber = mHeader.mTotalNumber;

        // set, not added: a second load parses the records from the same place
        mCurrentOffset = AVCommonValue.AV_HEU_DATA_INIT_OFFSET + AVCommonValue.AV_HEU_DATA_HEADER_SIZE;

        return mTotalNumber;
    }

    // Returns 0 if the data file is missing, -804 on an invalid argument, otherwise -800.
    private int getEngineData()
    {
        FileInputStream fIn = null;
        InputStreamReader isr;
        int result = 0;
        int ret = AVError.AV_HEU_NOERR;
        int engSize = 0;

        String filePath = InternalManager.getInternalFilesPath(mContext, "/files/");
        String fileName = AVCommonValue.AV_HEU_ENGINE_DATA;

        File file = new File(filePath + fileName);
        if(file.exists())
        {
            try
            {
                fIn = new FileInputStream(file);
                isr = new InputStreamReader(fIn);

                // The buffer is sized from available(), which for a local file is its remaining
                // length at open.
                engSize = fIn.available();
                mEngData = new byte[engSize];
                fIn.read(mEngData, 0, engSize);

                isr.close();
                fIn.close();
            }
            catch(IllegalArgumentException e)
            {
                ret = AVError.AV_HEU_FILEOPEN_ERR;
            } catch (Exception ignored) {}
            result = ret;
        }

        // Returns 0 when the file is missing, leaving mEngData as it was.
        return result;
    }

    /**
     * Returns 1 when no newer update file exists, 0 when the copy succeeds, -2 when it fails, and
     * passes any positive copy result through.
     */
    public int refresh()
    {
        int ret = 0;

        boolean isExistUpdate = isExistUpdateAVFilelist(mContext);

        if(false == isExistUpdate)
        {
            return AVCommonValue.AV_ENGINE_REFRESH_ALREADY_SUCCESS; //1
        }

        int result = updateAVFiles(mContext, AVCommonValue.AV_HEU_ENGINE_DATA);
        if(result < 0)
        {
            result = AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR; // -2;
        }

        ret = result;

        return ret;
    }

    private int updateAVFiles(Context context, String fileName)
    {
        int ret = 0;

        File updatePath = null;
        File updatePathFile = null;

        updatePath = context.getDir(PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE);

        // A result of 0 is the only case treated as success and the only one that re-stamps the
        // copied file's time.
        int result = InternalManager.copyInternalFile(context, PRIVIATE_UPDATE_DIR, null, fileName, fileName, 0);

        if(0 == result)
        {
            updatePathFile = new File(updatePath, fileName);
            // The update file's time is formatted at minute precision and parsed back in
            // changeFileLastModified, so its seconds are dropped from the copy's time.
            long date = updatePathFile.lastModified();
            String filetime = TimeCheckUtil.getStringDateTime(FILE_TIME_FORMAT, date);
            changeFileLastModified(context, fileName, null, filetime);
        }

        ret = result;

        /** @brief Maps any copy failure to the update error value. */
        if(ret < 0)
        {
            ret = AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR; // -2;
        }

        return ret;
    }

    /**
     * Always returns 0 and does nothing when the target file is missing; a null directory name
     * means the app's files directory.
     */
    private static int changeFileLastModified(Context context, String aFileName, String aPrivateAppDir, String aFileTime)
    {
        int ret = 0;

        File fpDir = null;
        File fp = null;
        long time = 0;

        if(null != aPrivateAppDir)
        {
            fpDir = context.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
        }
        else
        {
            fpDir = context.getFilesDir();
        }

        fp = new File(fpDir, aFileName);
        if(fp.exists())
        {
            time = TimeCheckUtil.getTimeLong(FILE_TIME_FORMAT, aFileTime);
            fp.setLastModified(time);
        }

        return ret;
    }

    /**
     * File.lastModified gives 0 for a missing file, so an update file with no working copy returns
     * true, while a missing update file returns false.
     */
    private boolean isExistUpdateAVFilelist(Context context)
    {
        File updateFiles = null;
        File privateDir = null;
        File privateFp = null;

        File updateFile = null;
        String fileName = "";

        boolean ret = false;

        updateFiles = context.getDir(PRIVIATE_UPDATE_DIR, Context.MODE_PRIVATE);

        try
        {
            updateFile = new File(updateFiles, AVCommonValue.AV_HEU_ENGINE_DATA);
            // isDirectory is also false for a path that does not exist, so a missing update file
            // still reaches the time comparison.
            if(!updateFile.isDirectory())
            {
                fileName = updateFile.getName();
                privateDir = context.getFilesDir();
                privateFp = new File(privateDir, fileName);
                if(privateFp.lastModified() < updateFile.lastModified())
                {
                    ret = true;
                }
            }
        }
        catch(Exception e)
        {
            ret = false;
        }

        return ret;
    }
}
