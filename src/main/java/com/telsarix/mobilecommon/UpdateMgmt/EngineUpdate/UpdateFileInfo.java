/*
 * Carries the description of one file in an update list as strings, and lets it be passed through
 * a Parcel. PatchManager uses the name, download URL and time to fetch a file. It then checks the
 * download path's contents against the hex CRC before replacing the file. writeToParcel and
 * readFromParcel must handle the ten fields in the same order, or values land in the wrong fields.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateFileInfo implements Parcelable { 
	private String	mFileName = null;
	private String	mFileSize = null;
	private String	mFileTime = null;
	private String	mCopyPath = null;
	private String	mOriName = null;
	private String	mFileVersion = null;
	private String	mFileCRC = null;
	private String	mDownloadURL = null;
		
	private String	mDownLoadFilePath = null;
	private String	mUpdateFilePath = null;
	
	public static final Parcelable.Creator<UpdateFileInfo> CREATOR = new Creator<UpdateFileInfo>() {
		
		@Override
		public UpdateFileInfo[] newArray(int size) {
			return new UpdateFileInfo[size];
		}
		
		@Override
		public UpdateFileInfo createFromParcel(Parcel source) {
			return new UpdateFileInfo(source);
		}
	};
	
	public UpdateFileInfo (Parcel in) {
		readFromParcel(in);
	}
	

	/**
	 * Parameter order differs from field declaration order: the download path and update path come
	 * before the download URL, which matches the parcel order.
	 */
	public UpdateFileInfo(String aFileName,
			String aFileSize,
			String aFileTime,
			String aCopyPath,
			String aOriName,
			String aFileVersion,
			String aFileCRC,
			String aDownLoadFilePath,
			String aUpdateFilePath,
			String aDownloadURL) {
		mFileName = aFileName;
		mFileSize = aFileSize;
		mFileTime = aFileTime;
		mCopyPath = aCopyPath;
		mOriName = aOriName;
		mFileVersion = aFileVersion; 
		mFileCRC = aFileCRC;	
		mDownLoadFilePath = aDownLoadFilePath;
		mUpdateFilePath = aUpdateFilePath;
		mDownloadURL = aDownloadURL;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public String getFileSize() {
		return mFileSize;
	}
	
	/**
	 * PatchManager expects this in yyyy-MM-dd HH:mm form when it sets file modification times.
	 * When it is null, the times are left unchanged.
	 */
	public String getFileTime() {
		return mFileTime;
	}
	
	public String getCopyPath() {
		return mCopyPath;
	}
	
	public String getOriName() {
		return mOriName;
	}
	
	public String getFileVersion() {
		return mFileVersion;
	}
	
	/**
	 * Hex text, which compareFileCRC parses as base 16, keeping only the low 32 bits.
	 */
	public String getFileCRC() {
		return mFileCRC;
	}
	
	public String getFileDownLoadURL() {
		return mDownloadURL;
	}
	
	public String getDownLoadFilePath() {
		return mDownLoadFilePath;
	}
	
	public String getUpdateFilePath() {
		return mUpdateFilePath;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeString(mFileSize);
		dest.writeString(mFileTime);
		dest.writeString(mCopyPath);
		dest.writeString(mOriName);
		dest.writeString(mFileVersion);
		dest.writeString(mFileCRC);
        dest.writeString(mDownLoadFilePath);
        dest.writeString(mUpdateFilePath);
        dest.writeString(mDownloadURL);
	}
	
    /**
     * Reads back in exactly the order writeToParcel writes, so adding a field means changing both
     * methods.
     */
    private void readFromParcel(Parcel in)    
    {
        mFileName = in.readString();
        mFileSize = in.readString();
        mFileTime = in.readString();
        mCopyPath = in.readString();
        mOriName = in.readString();
        mFileVersion = in.readString();
        mFileCRC = in.readString();
        mDownLoadFilePath = in.readString();
        mUpdateFilePath = in.readString();
        mDownloadURL = in.readString();
    }
}
