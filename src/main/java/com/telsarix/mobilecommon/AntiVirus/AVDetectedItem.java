/*
 * Holds one scan detection as a Parcelable so it can be passed between components. Each item
 * carries a state, a type, a file type, a malware ID, a scan mode, the malware name, the package
 * name and the file path, plus three more int kinds. Items come from the chained Builder, from the
 * no-argument constructor followed by public field writes, or from CREATOR reading a parcel
 * through the package-private constructor. writeToParcel and CREATOR must handle the eleven fields
 * in the same order, because a parcel carries no field names.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.os.Parcel;
import android.os.Parcelable;

public final class AVDetectedItem implements Parcelable{
	public int			mMalState 		= 0;
	public int			mMalType 		= 0;
	public int			mFileType		= 0;
	public int			mMalwareID 		= 0;
	public int			mScanMode		= 0;
	public String		mMalwareName 	= null;
	public String		mPackageName 	= null;
	public String		mFilePath		= null;
	public int			mDeletableType	= 0;
	public int			mDeviceAdminType	= 0;
	public int			mInstalledType	= 0;

	public AVDetectedItem() {
	}
	
	/**
	 * Parameters follow the exact parcel order, so CREATOR can pass its reads straight through.
	 * aMalNumber fills mMalwareID and aSortType fills mScanMode.
	 */
	AVDetectedItem(int aMalState, int aMalType, int aFileType, int aMalNumber,
								int aSortType, String aMalName, String aPackageName,
								String aFilePath, int aDeletableType, int aDeviceAdminType, int aInstalledType) {
		mMalState = aMalState;
		mMalType = aMalType;
		mFileType = aFileType;
		mMalwareID = aMalNumber;
		mScanMode = aSortType;
		mMalwareName = aMalName;
		mPackageName = aPackageName;
		mFilePath = aFilePath;
		mDeletableType = aDeletableType;
		mDeviceAdminType = aDeviceAdminType;
		mInstalledType = aInstalledType;
	}
	
	/**
	 * Copies every Builder field, so any setter left uncalled keeps the Builder default of 0 or
	 * null.
	 */
	public AVDetectedItem(Builder builder) {
		mScanMode = builder.scanMode;
		mMalState = builder.state;
		mMalType = builder.type;
		mFileType = builder.fileType;
		mMalwareID = builder.malwareId;
		mMalwareName = builder.malwareName;
		mPackageName = builder.packageName;
		mFilePath = builder.filePath;
		mDeletableType = builder.deletableType;
		mDeviceAdminType = builder.deviceAdminType;
		mInstalledType = builder.installedType;
	}

	/**
	 * Equality looks only at file path, malware name, type and state. Two items that differ only
	 * in package name, ID, scan mode or the three kind fields are therefore equal. A null argument
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		AVDetectedItem newItem = (AVDetectedItem)o;
		return newItem!=null &&
				isSameString(newItem.mFilePath, mFilePath)&&
				isSameString(newItem.mMalwareName, mMalwareName)&&
				newItem.mMalType == mMalType &&
				newItem.mMalState == mMalState;
	}
	
	/**
	 * Null-aware string match: both null gives true, exactly one null gives false, and otherwise
	 * String.equals decides.
	 */
	private boolean isSameString(String src, String dest) {
		boolean same = true;
		if(src != null || dest != null){
			if(src != null && dest != null)
				same = src.equals(dest);
			else
				same = false;
		}
		return same;
	}
	
	/**
	 * Each setter stores one value and returns the same Builder so calls chain, e.g. new
	 * Builder().filePath(p).malwareName(n).build(). The fields are public and can also be set
	 * directly.
	 */
	public static class Builder {
		
        public int state = 0;
        public int type = 0;
        public int fileType = 0;
        public int malwareId = 0;
        public int scanMode = 0;
        public String malwareName = null;
        public String packageName = null;
        public String filePath = null;
        public int deletableType = 0;
        public int deviceAdminType = 0;
        public int installedType = 0;

        public Builder malwareState(int val) {
            state = val;
            return this;
        }

        public Builder malwareType(int val) {
        	type = val;
            return this;
        }

        public Builder fileType(int val) {
        	fileType = val;
            return this;
        }

        public Builder malwareId(int val) {
        	malwareId = val;
            return this;
        }

        public Builder scanMode(int val) {
        	scanMode = val;
            return this;
        }

        public Builder malwareName(String val) {
        	malwareName = val;
            return this;
        }

        public Builder packageName(String val) {
        	packageName = val;
            return this;
        }

        public Builder filePath(String val) {
        	filePath = val;
            return this;
        }

        public Builder deletableType(int val) {
        	deletableType = val;
            return this;
        }
        
        public Builder deviceAdminType(int val) {
        	deviceAdminType = val;
            return this;
        }
        
        public Builder installedType(int val) {
        	installedType = val;
            return this;
        }

        public AVDetectedItem build() {
            return new AVDetectedItem(this);
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the contract with CREATOR: five ints, then three strings, then three
	 * ints. A new field must be added at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMalState);
		dest.writeInt(mMalType);
		dest.writeInt(mFileType);
		dest.writeInt(mMalwareID);
		dest.writeInt(mScanMode);
		dest.writeString(mMalwareName);
		dest.writeString(mPackageName);
		dest.writeString(mFilePath);
		dest.writeInt(mDeletableType);
		dest.writeInt(mDeviceAdminType);
		dest.writeInt(mInstalledType);
	}
	
	/**
	 * Java evaluates arguments left to right, so each read lines up with the matching write in
	 * writeToParcel.
	 */
	public static final Creator<AVDetectedItem> CREATOR = new Creator<AVDetectedItem>() {
	    @Override
	    public AVDetectedItem createFromParcel(Parcel source) {
	        return new AVDetectedItem(
	        		source.readInt(),
	        		source.readInt(),
	        		source.readInt(),
	        		source.readInt(),
	        		source.readInt(),
	        		source.readString(),
	        		source.readString(),
	        		source.readString(),
	        		source.readInt(),
	        		source.readInt(),
	        		source.readInt());
	    }
	 
	    @Override
	    public AVDetectedItem[] newArray(int size) {
	        return new AVDetectedItem[size];
	    }
	};
}
