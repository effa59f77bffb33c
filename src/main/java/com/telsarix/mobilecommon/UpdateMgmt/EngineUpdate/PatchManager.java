package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PatchManager {
	private final String TAG = "MobileCommon/PatchManager";
	private static final int FAILURE = -1;
	private static final int SUCCESS = 0;
	
	final String AHN_UI_FILE = "ahn.ui";
	final String SLASH = "/";
	final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	final int HTTP_CONN_MAX_RETRY = 3;
	final String AHNPATCH_PATCH_URL = "PatchURL";
	
	private Context mContext = null;	
	private UpdateFileList mUpdateFile = null;
	private String mPrivateAppDir = null;
	private boolean mPatchExistState = false;
	
	public PatchManager(Context aCtx) {
		mContext = aCtx; 
	}
	
	public int initUpdateManager(String aSection, String aPrivateAppDir) {
		int ret = SUCCESS;
		mPrivateAppDir = aPrivateAppDir;
		
		mUpdateFile = new UpdateFileList(mContext);
		mUpdateFile.initUpdateFileList(aSection, mPrivateAppDir);
		
		return ret;
	}
	
	/**
	 * Patch 업데이트를 시작한다.
	 * @param aAhnPatchURL
	 * @param aProductCode
	 * @return SUCCESS	Patch 업데이트의 성공시 리턴
	 * @return FAILURE	Patch 업데이트의 실패시 리턴 
	 */
	public int startPatchSmartUpdate(String aAhnPatchURL, String aProductCode) {
		int ret = SUCCESS;		
		ArrayList<UpdateFileInfo> updateFileList = new ArrayList<UpdateFileInfo>();
		InputStream ahnPatchUiStream = null;
		String patchAhnUiPath = null;
		
		do {
			ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
			if (null == ahnPatchUiStream) {
				ret = FAILURE;
				break;
			}
			
			INIFileParser parser = new INIFileParser();
			parser.doParsing(ahnPatchUiStream);
			String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL, aProductCode);
			
			if (null != patchAhnUiURL) {
				patchAhnUiURL += SLASH;
				ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
			} else {
				ret = FAILURE;
			}
			
			if (FAILURE != ret) {
				File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
				patchAhnUiPath = fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE;
				ret = CheckFILECRC.checkAhnuiCRC(patchAhnUiPath);
			}
			
			if (FAILURE != ret) {
				ret = mUpdateFile.parserAhnUi();
			}
			
			if (FAILURE != ret) {
				ret = mUpdateFile.getUpdateFileList(updateFileList, patchAhnUiURL);
			}
			
			if (null != patchAhnUiPath) {
				File removeFile = new File(patchAhnUiPath);
				removeFile.delete();
			}
			
			if (FAILURE != ret) {
				if (updateFileList.size() > SUCCESS) {
					for (int i = 0; i < updateFileList.size(); i++) {
						String fileName = updateFileList.get(i).getFileName();
						
						if (FAILURE == patchFileDownLoad(updateFileList.get(i).getFileDownLoadURL(),
								fileName, updateFileList.get(i).getFileTime())) {
							ret = FAILURE;
							break;
						}

						if (FAILURE == CheckFILECRC.compareFileCRC(updateFileList.get(i).getDownLoadFilePath(), updateFileList.get(i).getFileCRC())) {
							ret = FAILURE;
							break;
						}
						
						if (FAILURE == replacePatchFile(fileName, fileName, updateFileList.get(i).getFileTime())) {
							ret = FAILURE;
							break;
						}
					}
					if (FAILURE != ret) {
						mUpdateFile.reflashPatchBuildDate();
						mPatchExistState = true;
					}
				}
			}
		} while(false);
		
		return ret;
	}
	
	/**
	 * 패치 업데이트 정보를 받아온다.
	 * 
	 * @param aPatchFileList
	 * @param aAhnPatchURL
	 * @param aProductCode
	 * @return SUCCESS	목록 다운로드 성공시 리턴
	 * @return FAILURE	목록 다운로드 실패시 리턴 
	 */
	public int isExistPatchFileList(ArrayList<UpdateFileInfo> aPatchFileList, String aAhnPatchURL, String aProductCode) {
		int ret = SUCCESS;
		
		InputStream ahnPatchUiStream = null;
		
		do {
			if (null == aPatchFileList || null == aAhnPatchURL || null == aProductCode) {
				ret = FAILURE;
				
				break;
			}
			
			ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
			if (null == ahnPatchUiStream) {
				ret = FAILURE;
				break;
			}
			
			INIFileParser parser = new INIFileParser();
			parser.doParsing(ahnPatchUiStream);
			String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL, aProductCode);
			
			if (null != patchAhnUiURL) {
				patchAhnUiURL += SLASH;
				ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
			} else {
				ret = FAILURE;
			}
			
			if (FAILURE != ret) {
				File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
				
				ret = CheckFILECRC.checkAhnuiCRC(fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE);
			}
			
			if (FAILURE != ret) {
				ret = mUpdateFile.parserAhnUi();
			}
			
			if (FAILURE != ret) {
				ret = mUpdateFile.getUpdateFileList(aPatchFileList, patchAhnUiURL);
			}
		} while(false);
		
		return ret;
	}
	
	public int checkPatchAhnUi(String aAhnPatchURL, String aProductCode) {
		int ret = SUCCESS;
		
		InputStream ahnPatchUiStream = null;
		
		do {
			if (null == aAhnPatchURL || null == aProductCode) {
				ret = FAILURE;
				
				break;
			}
			
			ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
			if (null == ahnPatchUiStream) {
				ret = FAILURE;
				break;
			}
			
			INIFileParser parser = new INIFileParser();
			parser.doParsing(ahnPatchUiStream);
			String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL, aProductCode);
			
			if (null != patchAhnUiURL) {
				patchAhnUiURL += SLASH;
				ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
			} else {
				ret = FAILURE;
			}
			
			if (FAILURE != ret) {
				File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
				
				ret = CheckFILECRC.checkAhnuiCRC(fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE);
			}
			
			if (FAILURE != ret) {
				ret = mUpdateFile.parserAhnUi();
			}
		} while(false);
		
		return ret;
	}
	
	
	/**
	 * 현재 Patch파일이 Oring파일보다 신규버전인지 확인한다.
	 * @return true  : 현재 Patch파일이 신규버전
	 * @return false : 현재 Patch파일이 신규버전이 아닐경우
	 */
	public boolean isExistPatchVersion() {
		int ret = SUCCESS;
		
		ret = mUpdateFile.checkAhnUiVersion();
		if (SUCCESS == ret) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 현재 패치파일이 존재하는지 여부를 리턴한다.
	 * @return true  : 현재 패치파일이 존재시
	 * @return false : 현재 패치파일이 존재하지 않을경우
	 */
	public boolean isExistPatchFile() {
		if (mPatchExistState) {
			return mPatchExistState;
		}
		else {
			return mPatchExistState;
		}
	}
		
	/**
	 * Patch 업데이트 Stream를 다운로드 한다.
	 * @param aDownloadURL	다운로드 URL
	 * @return InputStream	다운로드 파일 Stream
	 */
	public InputStream patchStreamDownLoad(String aDownloadURL) {
		InputStream ret = getHttpConnectionStream(aDownloadURL);
	
		return ret;
	}
	
	
	/**
	 * Patch 업데이트를 다운로드 한다.
	 * @param aDownloadURL	다운로드 URL
	 * @param aFileName		다운 받을 파일의 파일명
	 * @param aFileTime		다운 받은 파일의 빌드 Time
	 * @return SUCCESS		다운로드 성공시 리턴
	 * @return FAILURE		다운로드 실패시 리턴
	 */
	public int patchFileDownLoad(String aDownloadURL, String aFileName, String aFileTime) {
		int ret = FAILURE;

		InputStream in = getHttpConnectionStream(aDownloadURL);
		
		if (null != in) {
			ret = InternalManager.writeEngFileFromStream(mContext, in, mPrivateAppDir, aFileName);
		}
		
		if (FAILURE != ret) {
			if (null != aFileTime) {
				ret = changeFileLastModified(aFileName, mPrivateAppDir, aFileTime);
			}
		}
		
		return ret;
	}
	
	/**
	 * 다운 파일의 빌드 Time을 변경한다.
	 * @param aFileName		다운 파일이름
	 * @param aPrivateAppDir	패치파일 경로 
	 * @param aFileTime		파일 빌드 Time
	 * @return int			항상 SUCCESS
	 */
	public int changeFileLastModified(String aFileName, String aPrivateAppDir, String aFileTime) {
		int ret = SUCCESS;

		File fpDir = null;
		
		if (null != aPrivateAppDir) {
			fpDir = mContext.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
		}
		else {
			fpDir = mContext.getFilesDir();
		}
		
		File fp = new File(fpDir, aFileName); 
		
		if (fp.exists()) {
			fp.setLastModified(TimeCheckUtil.getTimeLong(FILE_TIME_FORMAT, aFileTime));		
		}
		
		return ret;
	}
	
	/**
	 * Patch 업데이트 파일을 Oring 패치파일로 복사한다.
	 * @param aUpdateFile	업데이트 파일
	 * @param aOriFile		Oring 패치파일
	 * @param aFileTime		업데이트 파일의 빌드 Time
	 * @return int			SUCCESS:성공시  FAILURE: 실패시
	 */
	public int replacePatchFile(String aUpdateFile, String aOriFile, String aFileTime) {
		int ret = SUCCESS;

		ret = InternalManager.copyInternalFile(mContext, mPrivateAppDir, null, aUpdateFile, aOriFile, 3);
		
		if (FAILURE != ret) {
			if (null != aFileTime) {
				ret = changeFileLastModified(aOriFile, null, aFileTime);
			}
		}

		return ret;
	}
	
	public void reflashPatchBuildDate() {
		if (null != mUpdateFile) {
			int ret = mUpdateFile.parserAhnUi();
			
			if (FAILURE != ret) {
				mUpdateFile.reflashPatchBuildDate();
			}
		}
	}
	
	/**
	 * Http 통신을 통해 Stream을 얻는다.
	 * @param aDownloadURL	다운로드 URL
	 * @return InputStream	다운로드 파일 Stream
	 */
	private InputStream getHttpConnectionStream(String aDownloadURL) {
		
		HttpConnectionMgr conn;
		InputStream in = null;
		
		for (int i = 0; i < HTTP_CONN_MAX_RETRY; i++) {
			conn = new HttpConnectionMgr();
			conn.setUrlAndConnection(aDownloadURL);
			
			in = conn.getInputStreamFromInternet();
			
			if (null != in) {
				// 스트림을 얻었다면 다음 작업으로 이동한다.
				break;
			}
		}
		
		return in;
	}
}
