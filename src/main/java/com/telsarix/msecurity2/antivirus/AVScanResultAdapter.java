/*
 * Backs an expandable list of scan detections sorted into three categories: device-admin apps,
 * deletable items and items that cannot be deleted. The caller's three lists become the category
 * lists, and mCategoryMap maps each visible group position to a category so that empty categories
 * show no header. Each row shows four lines of text, an icon and a button; a click deletes a file,
 * requests an uninstall or raises an alert through the host context, which the delete paths cast
 * to ScanResultUpdater. After the lists change, resetCategoryMap must run before
 * notifyDataSetChanged so the group counts match. initItemSet builds a separate snapshot of all
 * items, mAllItem, and hasItem searches it by package name.
 */
package com.telsarix.msecurity2.antivirus;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AVScanResultAdapter extends BaseExpandableListAdapter implements  View.OnClickListener {

    private Context mContext;
    private V3MMainUtils mUtils;
    private ArrayList<String> mGroupData;
    /**
     * Category lists indexed by the CATEGORY_ constants. initData adds them in that order, so a
     * list's index and its constant agree.
     */
    private ArrayList<List<AVDetectedItem>> mChildrenData;
    /**
     * Maps a visible group position to a category index. The first mGroupSize slots hold the
     * indexes of non-empty categories and the remaining slots hold -1.
     */
    private int[] mCategoryMap;
    /**
     * Number of non-empty categories, which is the group count the list shows.
     */
    private int mGroupSize;
    private DbWorker mDbWorker;

    /**
     * Field labels, each loaded with a trailing space so a value can be appended directly.
     */
    private String mMalNameResTXT		= null;
    private String mMalKindResTXT		= null;
    private String mMalStatusResTXT		= null;
    private String mMalPathResTXT		= null;
    private String mMalKindMalware      = null;
    private String mMalKindPUA          = null;
    private String mMalStatusInstall    = null;
    private String mMalStatusGeneral    = null;
    private String mMalStatusGeneralError = null;

    /**
     * Files deleted through this adapter. Only deleteMalwareGeneralFile increments it; callers may
     * read it, set it or add to it.
     */
    private int mRemovedCount = 0;
    /**
     * Flat snapshot of every category's items. It is null until initItemSet builds it, and null
     * again after clearItemSet.
     */
    private ArrayList<AVDetectedItem> mAllItem;

    /**
     * Category indexes into mChildrenData, not visible group positions. An empty category is
     * skipped when positions are mapped.
     */
    public static final int CATEGORY_DEV_ADMIN  = 0;
    public static final int CATEGORY_DELETABLE  = 1;
    public static final int CATEGORY_NO_DELETABLE = 2;


    // From setting_btn_style.xml
    private static final int DEV_ADMIN_STYLE    = R.xml.setting_btn_style;
    // From info_btn_style.xml
    private static final int INSTALLED_STYLE    = R.xml.info_btn_style;
    // From delete_btn_style.xml
    private static final int DELETABLE_STYLE    = R.xml.delete_btn_style;

    /**
     * The labels are loaded and the outer lists created before initData appends to them. The three
     * given lists are stored as they are, not copied, so later changes made by the adapter also
     * show in the caller's lists.
     */
    public AVScanResultAdapter(Context context,
                               ArrayList<AVDetectedItem> devList,
                               ArrayList<AVDetectedItem> list,
                               ArrayList<AVDetectedItem> tdsList,
                               DbWorker dbiWorker) {



        mContext = context;
        mUtils = new V3MMainUtils(mContext);
        mDbWorker = dbiWorker;

        loadMalwareMesage();

        mGroupData = new ArrayList<String>();
        mChildrenData = new ArrayList<List<AVDetectedItem>>();

        initData(devList, list, tdsList);

    }

    private void initData(ArrayList<AVDetectedItem> devList,
                          ArrayList<AVDetectedItem> list,
                          ArrayList<AVDetectedItem> tdsList) {

        // Device Admin Apps.
        Resources r = mContext.getResources();
        // Titles and child lists are appended in dev-admin, deletable, not-deletable order, so
        // mGroupData and mChildrenData share an index for each category.
        String groupData = r.getString(R.string.RTS_ALER_TXT02);
        mGroupData.add(groupData);
        mChildrenData.add(devList);

        // Removable Apps
        groupData = r.getString(R.string.RTS_ALER_TXT03);
        mGroupData.add(groupData);
        mChildrenData.add(list);

        // Not Removable Apps
        groupData = r.getString(R.string.RTS_ALER_TXT04);
        mGroupData.add(groupData);
        mChildrenData.add(tdsList);

        // Builds the first position map, so empty categories are hidden from the start.
        resetCategoryMap();

    }


    /**
     * Empties every category list, and these are the caller's own lists. It then drops both outer
     * lists, so the adapter cannot be used afterwards because most methods read mChildrenData.
     */
    public void cleanUp() {
        for(List<AVDetectedItem> list : mChildrenData){
            list.clear();
        }
        mChildrenData.clear();
        mChildrenData = null;
        mGroupData.clear();
        mGroupData = null;
    }


    private void loadMalwareMesage() {
        Resources resources = mContext.getResources();
        mMalKindResTXT = resources.getString(R.string.COMMON_INFO_LST10) + " ";
        mMalStatusResTXT = resources.getString(R.string.COMMON_INFO_LST02) + " ";
        mMalPathResTXT = resources.getString(R.string.COMMON_INFO_LST03) + " ";
        mMalNameResTXT = resources.getString(R.string.COMMON_INFO_LST01) + " ";
        mMalKindMalware = resources.getString(R.string.COMMON_INFO_TXT103);
        mMalKindPUA = resources.getString(R.string.COMMON_INFO_TXT102);
        mMalStatusInstall = resources.getString(R.string.COMMON_INFO_TXT024);
        mMalStatusGeneral = resources.getString(R.string.COMMON_INFO_TXT021);
        mMalStatusGeneralError = resources.getString(R.string.COMMON_INFO_TXT022);
    }

    /**
     * Builds the row text as four lines joined by newlines: name, kind, status and path. The name
     * and path labels serve as String.format patterns with the value as the argument, while kind
     * and status are plain concatenations.
     */
    public String getMalwareInfoForDisplay(int groupPosition, AVDetectedItem aMalData) {
        String	malwareInfo[] = new String[4];
        String	malKindSt=mMalKindResTXT;
        String	malStaSt=mMalStatusResTXT;

        // App-care and PUP types are shown as PUA and every other value as malware, so the explicit
        // malware list only documents known values.
        if(AVCommonValue.ENG_DETECTED_TYPE_VIRUS == aMalData.mMalType ||
                AVCommonValue.ENG_DETECTED_TYPE_SPYWARE == aMalData.mMalType ||
                AVCommonValue.ENG_DETECTED_TYPE_ADWARE == aMalData.mMalType ||
                AVCommonValue.ENG_DETECTED_TYPE_TROJAN == aMalData.mMalType ||
                AVCommonValue.ENG_DETECTED_TYPE_WORM == aMalData.mMalType ||
                AVCommonValue.ENG_DETECTED_TYPE_UNKNOWN_HARMFUL == aMalData.mMalType) {
            malKindSt += mMalKindMalware;
        } else if(AVCommonValue.ENG_DETECTED_TYPE_APPCARE == aMalData.mMalType || AVCommonValue.ENG_DETECTED_TYPE_PUP == aMalData.mMalType) {
            malKindSt += mMalKindPUA;
        } else {
            malKindSt += mMalKindMalware;
        }

        // An installed-app item gets the install status. Otherwise, mMalState -1 selects the error
        // status; removeGeneralFile and toNoDeletable set that value on failed deletes. Any other
        // state gets the general status.
        if(aMalData.mFileType == AVCommonValue.AV_SCAN_RUN_FILE && aMalData.mPackageName != null) {
            malStaSt += mMalStatusInstall;
        } else if(-1 == aMalData.mMalState) {
            malStaSt += mMalStatusGeneralError;
        } else {
            malStaSt += mMalStatusGeneral;
        }

        String pathSub = aMalData.mFilePath;

        malwareInfo[0] = String.format(mMalNameResTXT, aMalData.mMalwareName);
        malwareInfo[1] = malKindSt;
        malwareInfo[2] = malStaSt;
        malwareInfo[3] = String.format(mMalPathResTXT, pathSub);

        return TextUtils.join("\n", malwareInfo);

    }

    /**
     * File items, and any item without a package name, get the generic threat image. An app item
     * gets the icon looked up by its package, and getChildView checks that result for null.
     */
    public ImageView getApplicationIcon(AVDetectedItem aMalData) {
        ImageView ret = new ImageView(mContext);

        if(null == aMalData.mPackageName || AVCommonValue.AV_SCAN_GENERAL_FILE == aMalData.mFileType) {
            ret.setImageResource(R.drawable.threat_file);
        } else {
            ret = ApplicationInfoManager.getApplicationIcon(mContext, aMalData.mPackageName);
        }

        return ret;
    }

    @Override
    public AVDetectedItem getChild(int groupPosition, int childPosition) {
        AVDetectedItem item = null;

        // Returns null instead of throwing in two cases: the group position is not below the
        // category count, or the child position is past the end of the mapped list. The group
        // position is first translated through mCategoryMap.
        int size = mChildrenData.size();
        if(size > 0) {
            if(size > groupPosition) {
                int index = mCategoryMap[groupPosition];
                List<AVDetectedItem> list = mChildrenData.get(index);
                size = list.size();
                if(size > 0) {
                    if(childPosition < size) {
                        item = list.get(childPosition);
                    }
                }
            }

        }
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the category index and child position as decimal text and parses the result. For
        // example, category 1 and child 12 give "112", which becomes 112. Locale.US keeps the
        // digits plain ASCII for parseLong.
        int index = mCategoryMap[groupPosition];
        String buffer = String.format(Locale.US, "%d%d", index, childPosition);
        return Long.parseLong(buffer);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        TextView malwareInfo = null;
        ImageView icon = null;
        ImageButton button = null;
        // A new row is inflated only when there is none to recycle. Its three views are cached in
        // tags keyed by their ids, and the click listener is attached only once, here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.avscanlistitem, null);

            malwareInfo = (TextView) convertView.findViewById(R.id.text);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            button = (ImageButton) convertView.findViewById(R.id.ImgButtion);
            button.setOnClickListener(this);

            convertView.setTag(R.id.text, malwareInfo);
            convertView.setTag(R.id.icon, icon);
            convertView.setTag(R.id.ImgButtion, button);
        } else {
            malwareInfo = (TextView) convertView.getTag(R.id.text);
            icon = (ImageView) convertView.getTag(R.id.icon);
            button = (ImageButton) convertView.getTag(R.id.ImgButtion);
        }

        AVDetectedItem aMalData = getChild(groupPosition, childPosition);
        // The button tag is replaced on every bind; otherwise a recycled row's button would still
        // carry the position of the row it showed before.
        ItemPosition pos = new ItemPosition(groupPosition, childPosition);
        setDelButtonImage(button, aMalData);
        button.setTag(pos);
        malwareInfo.setText(getMalwareInfoForDisplay(groupPosition, aMalData));

        ImageView iv = getApplicationIcon(aMalData);
        if(null != iv) {
            icon.setImageDrawable(iv.getDrawable());
        }

        return convertView;
    }

    /**
     * Picks the button style in category order. Device admins come first. System-installed or
     * failed-delete items, the same test canDeletableItem uses, get the info style, and all others
     * get the delete style.
     */
    private void setDelButtonImage(ImageButton aDeleteBtn, AVDetectedItem aItem) {

        if(AVCommonValue.AV_SCAN_DEV_ADMIN_ON == aItem.mDeviceAdminType) {
            aDeleteBtn.setBackgroundResource(DEV_ADMIN_STYLE);
        } else {
            if(AVCommonValue.AV_SCAN_INSTALLED_SYSTEM == aItem.mInstalledType || AVCommonValue.AV_SCAN_DELETABLE_FAIL == aItem.mDeletableType || AVCommonValue.AV_SCAN_DELETABLE_FAIL_EXT == aItem.mDeletableType) {
                aDeleteBtn.setBackgroundResource(INSTALLED_STYLE);
            } else {
                aDeleteBtn.setBackgroundResource(DELETABLE_STYLE);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position goes through mCategoryMap, so position 1 need not be category 1. With
        // list sizes 2, 0 and 4, position 1 maps to category 2 and returns 4.
        int index = mCategoryMap[groupPosition];
        List<AVDetectedItem> list = mChildrenData.get(index);
        return list.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        String name = null;
        int index = mCategoryMap[groupPosition];
        // Only a valid category index reads a title; a -1 slot gives null.
        if(index >= 0 && index <= CATEGORY_NO_DELETABLE) {
            name = mGroupData.get(index);
        }
        return name;
    }

    @Override
    public int getGroupCount() {
        return mGroupSize;
    }

    /**
     * Rebuilds the map from scratch: each slot starts at -1, and each non-empty category is
     * written into the next free slot. With list sizes 0, 3 and 2, the map becomes [1, 2, -1] and
     * mGroupSize becomes 2.
     */
    private void resetCategoryMap() {
        int index = 0;

        mGroupSize = 0;

        mCategoryMap = new int[mChildrenData.size()];
        for(int loop=0; loop<mChildrenData.size(); loop++) {
            // Writing -1 here never overwrites a mapped slot, because index never exceeds loop.
            mCategoryMap[loop] = -1;
            List<AVDetectedItem> list = mChildrenData.get(loop);
            if(!list.isEmpty()) {
                mGroupSize++;
                mCategoryMap[index++] = loop;
            }
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the category index, so a group keeps its id when an empty category before it
        // is hidden or shown.
        return mCategoryMap[groupPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        TextView category = null;
        int key = R.id.category;

        if (convertView == null) {
            // Inflated with the parent but not attached, so the layout parameters of the group row
            // apply.
            convertView = inflater.inflate(R.layout.avscancategory, parent, false);
            category = (TextView) convertView.findViewById(key);
            convertView.setTag(key, category);
        } else {
            category = (TextView) convertView.getTag(key);
        }

        String group = getGroup(groupPosition);
        category.setText(group);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returns false because child ids combine the category with the row position, and those
        // ids shift when items are removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected; actions come only through the click listener on the row button.
        return false;
    }

    /**
     * Installed-app items, meaning a run file with a package name, take the app path; every other
     * item is treated as a file. A null item, which getChild returns for an out-of-range position,
     * does nothing.
     */
    private void deleteMalwareListAdapterItem(int groupPosition, AVDetectedItem aItem) {

        if (aItem == null) {
            //Can't get an item
            return;
        }
        int index = mCategoryMap[groupPosition];
        if ((aItem.mFileType == AVCommonValue.AV_SCAN_RUN_FILE) && (aItem.mPackageName != null)) {
            deleteMalwareApp(index, aItem);
        } else {
            removeGeneralFile(index, aItem);
        }
    }

    // delete general file
    private void removeGeneralFile(int index, AVDetectedItem aMalData) {
        // The context is cast before any check, so this path requires it to implement
        // ScanResultUpdater.
        ScanResultUpdater updaterView = (ScanResultUpdater)mContext;
        if (AVCommonValue.AV_SCAN_DELETABLE_FAIL != aMalData.mDeletableType && AVCommonValue.AV_SCAN_DELETABLE_FAIL_EXT != aMalData.mDeletableType) {
            // Any non-negative result counts as success. On failure, the item gets state -1 and
            // the failed deletable type and is added to the not-deletable list. In both cases it
            // leaves its current list.
            int ret = deleteMalwareGeneralFile(aMalData.mFilePath);
            if (ret >= 0) {
                mUtils.showToastMessage(mContext.getString(R.string.RTS_ALER_MESG_DES02));
            } else {
                mUtils.showToastMessage(mContext.getString(R.string.SCAN_RSLT_ERRO_MESG_DES01));
                aMalData.mMalState = -1;
                aMalData.mDeletableType = AVCommonValue.AV_SCAN_DELETABLE_FAIL;
                List<AVDetectedItem> noDeletableList = mChildrenData.get(CATEGORY_NO_DELETABLE);
                noDeletableList.add(aMalData);
            }
            List<AVDetectedItem> list = mChildrenData.get(index);
            list.remove(aMalData);
        } else {
            // An item already marked as a failed delete is not retried; the user gets the
            // system-item alert instead.
            updaterView.showAlertForNoDeletable(R.string.MAL_SYS_DES01);
        }
    }

    /**
     * An installed app is never removed from the list here. A device-admin app gets an alert
     * listing only that item, a system app gets the not-deletable alert, and any other app gets an
     * uninstall request. Only an app that is no longer installed is dropped from its category.
     */
    private void deleteMalwareApp(int index, AVDetectedItem aMalData) {
        String packageName = aMalData.mPackageName;

        // 1. target app is installed or not
        if (true == mUtils.installAppList(packageName)) {

            // 1. 1 check app info of device admin
            if (AVCommonValue.AV_SCAN_DEV_ADMIN_ON == aMalData.mDeviceAdminType) {
                ScanResultUpdater updaterView = (ScanResultUpdater)mContext;
                List<AVDetectedItem> list = new ArrayList<AVDetectedItem>(1);
                list.add(aMalData);
                updaterView.showAlertForDeviceAdmin(list);

                // 1. 2 inform user that is a system app.
            } else if (AVCommonValue.AV_SCAN_INSTALLED_SYSTEM == aMalData.mInstalledType) {
                ScanResultUpdater updaterView = (ScanResultUpdater)mContext;
                updaterView.showAlertForNoDeletable(R.string.MAL_SYS_DES01);
                // 1. 3 uninstall app
            } else {
                mUtils.uninstallApp(packageName);
            }

            // 2. target app is not installed.
        } else {
            List<AVDetectedItem> list = mChildrenData.get(index);
            list.remove(aMalData);
        }
    }

    //check delete file or application is available
    private boolean canDeletableItem(AVDetectedItem aMalData) {
        // An item counts as deletable unless it is a system install or an earlier delete failed;
        // setDelButtonImage uses the same test for its info style.
        if(AVCommonValue.AV_SCAN_INSTALLED_SYSTEM == aMalData.mInstalledType || AVCommonValue.AV_SCAN_DELETABLE_FAIL == aMalData.mDeletableType || AVCommonValue.AV_SCAN_DELETABLE_FAIL_EXT == aMalData.mDeletableType) {
            return false;
        }

        return true;
    }

    // delete malware general file of external storage.
    private int deleteMalwareGeneralFile(String aFilePath) {
        // Deletes the file and writes the outcome to the scan log, with the result code in buff
        // slot 0 and the path in slot 1. Results 0 and 1 count as removed and raise mRemovedCount;
        // any other result is logged as a delete error. The raw result is returned to
        // removeGeneralFile.
        int ret = 0;
        String buff[] = new String[2];

        if (null != aFilePath) {
            ret = mUtils.deleteMalwareFile(aFilePath);
            buff[1] = aFilePath;
        }

        // 0 or 1 means : file delete was completed successfully
        switch (ret) {
            case 0:
            case 1:
                mRemovedCount++;
                buff[0] = String.valueOf(V3MCommon.AV_SLOG_RESULT_DEL_OK);
                mDbWorker.DbProcess(mContext, V3MCommon.SQLID_AV_UPDATE_SCANLOG, buff);
                break;
            default:
                buff[0] = String.valueOf(V3MCommon.AV_SLOG_RESULT_DEL_ERROR);
                mDbWorker.DbProcess(mContext, V3MCommon.SQLID_AV_UPDATE_SCANLOG, buff);
                break;
        }

        return ret;
    }

    public int getRemovedCount() {
        return mRemovedCount;
    }

    public void setRemovedCount(int aRemovedCount) {
        mRemovedCount = aRemovedCount;
    }

    public void addRemovedCount(int aRemovedCount) {
        mRemovedCount += aRemovedCount;
    }

    /**
     * Sums all three categories, including items that cannot be deleted.
     */
    public int getTotalItemSize() {
        int size = 0;
        for (List<AVDetectedItem> list : mChildrenData) {
            size += list.size();
        }
        return size;
    }

    public int getDeviceAdminItemSize() {
        return mChildrenData.get(CATEGORY_DEV_ADMIN).size();
    }

    public int getTotalDeletableItemSize() {
        // 1. first category : device admin
        // 2. second category : deletable type
        int size = mChildrenData.get(CATEGORY_DEV_ADMIN).size();
        // Device-admin items count here even though acting on them first raises an alert;
        // not-deletable items are left out.
        size += mChildrenData.get(CATEGORY_DELETABLE).size();
        return size;
    }

    /**
     * Returns a new list holding the items of all categories in category order. The item objects
     * are shared with the adapter.
     */
    public ArrayList<AVDetectedItem> getTotalAVDetectedItemList() {
        ArrayList<AVDetectedItem> deviceList = new ArrayList<AVDetectedItem>();
        for (List<AVDetectedItem> list : mChildrenData) {
            deviceList.addAll(list);
        }
        return deviceList;
    }

    /**
     * Device admins are rechecked before deletable items. An item moved out of the admin category
     * is therefore checked again by the second pass in the same call, while an item the second
     * pass moves in waits for the next call. The map is rebuilt before notifying so the group
     * counts match the new lists.
     */
    public void updateCategories() {
        // first category is doing.
        updateCategoryOfDeviceAdmin();
        // second category is doing.
        updateCategoryOfDeletableType();
        resetCategoryMap();
        notifyDataSetChanged();

    }

    private void updateCategoryOfDeletableType() {
        // Items to remove are gathered first and removed after the loop, because removing them
        // while iterating would make the iterator throw ConcurrentModificationException.
        List<AVDetectedItem> listRem = new ArrayList<AVDetectedItem>();
        List<AVDetectedItem> delItems = mChildrenData.get(CATEGORY_DELETABLE);
        Iterator<AVDetectedItem> iterDel = delItems.iterator();
        AVDetectedItem devItem = null;

        // find replaceable item in category of deletable type
        while(iterDel.hasNext()) {
            devItem = iterDel.next();
            // Only installed-app items are rechecked, and file items stay where they are. An app
            // that is no longer installed is dropped entirely, and one now registered as a device
            // admin is appended to the admin list.
            if ((devItem.mPackageName != null) && (devItem.mFileType == AVCommonValue.AV_SCAN_RUN_FILE)) {
                // 1. app is uninstalled
                if(!mUtils.installAppList(devItem.mPackageName)) {
                    listRem.add(devItem);
                    continue;
                }

                // 2. app is installed. Is this app a device amdin app or not
                if (mUtils.isRegisterDevicePolicyManager(devItem.mPackageName)) {
                    devItem.mDeviceAdminType = AVCommonValue.AV_SCAN_DEV_ADMIN_ON;
                    // The item leaves the deletable list here.
                    mChildrenData.get(CATEGORY_DEV_ADMIN).add(devItem);
                    // Removal from the deletable list is deferred to the loop below.
                    listRem.add(devItem);
                }
            }
        }

        iterDel = listRem.iterator();
        while(iterDel.hasNext()) {
            devItem = iterDel.next();
            delItems.remove(devItem);
        }
    }

    private void updateCategoryOfDeviceAdmin() {
        List<AVDetectedItem> listRem = new ArrayList<AVDetectedItem>();
        List<AVDetectedItem> adminItems = mChildrenData.get(CATEGORY_DEV_ADMIN);
        Iterator<AVDetectedItem> iterAdmin = adminItems.iterator();
        AVDetectedItem devItem = null;

        // find replaceable item in category of device admin
        while(iterAdmin.hasNext()) {
            devItem = iterAdmin.next();

            // If app is exist, it is still a device admin app.
            if(!mUtils.isRegisterDevicePolicyManager(devItem.mPackageName)) {
                // A former admin goes to the front of either the deletable or the not-deletable
                // list, chosen by canDeletableItem. It leaves the admin list after the loop.
                devItem.mDeviceAdminType = AVCommonValue.AV_SCAN_DEV_ADMIN_OFF;
                if(canDeletableItem(devItem)) {
                    mChildrenData.get(CATEGORY_DELETABLE).add(0, devItem);
                } else {
                    mChildrenData.get(CATEGORY_NO_DELETABLE).add(0, devItem);
                }
                listRem.add(devItem);
            }
        }

        iterAdmin = listRem.iterator();
        while(iterAdmin.hasNext()) {
            devItem = iterAdmin.next();
            adminItems.remove(devItem);
        }
    }

    /**
     * Holds the visible group position and child position of a row, captured at bind time and
     * stored as the row button's tag. The group position is mapped through mCategoryMap when it is
     * used.
     */
    static class ItemPosition {
        public ItemPosition(int g, int c) {
            groupPosition = g;
            childPosition = c;
        }

        int groupPosition;
        int childPosition;
    }

    /**
     * Resolves the clicked row through its button tag, acts on the item, then rebuilds the map
     * before notifying. The host refreshes run only when the context implements ScanResultUpdater.
     */
    @Override
    public void onClick(View v) {
        ItemPosition pos = (ItemPosition)v.getTag();
        AVDetectedItem aMalData = getChild(pos.groupPosition, pos.childPosition);

        deleteMalwareListAdapterItem(pos.groupPosition, aMalData);

        // update views
        resetCategoryMap();
        notifyDataSetChanged();

        if(mContext instanceof ScanResultUpdater) {

            ScanResultUpdater updaterView = (ScanResultUpdater)mContext;

            // update total detected item count when item is aremoved
            updaterView.refreshScanCountText();

            // when deletable item size is 0, hide delete all_button
            updaterView.refreshScanLayout();

            // expand all itemview
            updaterView.expandGroupsOfListView();
        }
    }

    /**
     * Returns the adapter's own device-admin list, not a copy, so changing it changes the adapter.
     */
    public List<AVDetectedItem> getDeviceAdminItemList() {
        return mChildrenData.get(CATEGORY_DEV_ADMIN);
    }

    // clear the item snapshot, or build it from all categories if there is none
    public void initItemSet() {
        // Calling this twice in a row leaves an empty snapshot: the first call builds it, and the
        // second clears it without rebuilding.
        if(null != mAllItem) {
            mAllItem.clear();
        } else {
            mAllItem = getTotalAVDetectedItemList();
        }
    }

    /**
     * Returns the snapshot index of the first item with the same package name, or -1 when there is
     * no snapshot or no match.
     */
    public int hasItem(AVDetectedItem item) {
        if(null != mAllItem) {
            for (int i = 0; i < mAllItem.size(); i++) {
                // This matches on package name only; a file item, with no package name, matches
                // nothing.
                if (item.mPackageName != null && item.mPackageName.equals(mAllItem.get(i).mPackageName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Copies only the file path onto the snapshot item. The snapshot holds the same objects as the
     * category lists, so the change shows in the rows too. An index outside the snapshot, such as
     * -1 from hasItem, is ignored.
     */
    public void updateItem(int index, AVDetectedItem newItem) {
        if(null != mAllItem && mAllItem.size() > index && index >= 0) {
            mAllItem.get(index).mFilePath = newItem.mFilePath;
        }
    }

    /**
     * Appends to the list at the given category index, which must be 0 to 2. The position map is
     * not rebuilt, so a category that was empty stays hidden until updateCategories or a click
     * runs resetCategoryMap.
     */
    public void addItem(AVDetectedItem newItem, int category) {
        mChildrenData.get(category).add(newItem);
    }

    /**
     * Drops the snapshot so that the next initItemSet builds a fresh one.
     */
    public void clearItemSet() {
        if(null != mAllItem) {
            mAllItem.clear();
            mAllItem = null;
        }
    }

    /**
     * Marks each item as a failed delete and adds it to the not-deletable list, then removes every
     * equal occurrence from the deletable list. The position map is left for the caller to
     * rebuild.
     */
    public void toNoDeletable(ArrayList<AVDetectedItem> moveList) {
        List<AVDetectedItem> list = mChildrenData.get(CATEGORY_NO_DELETABLE);
        for(AVDetectedItem item : moveList){
            item.mMalState = -1;
            item.mDeletableType = AVCommonValue.AV_SCAN_DELETABLE_FAIL;
        }
        list.addAll(moveList);

        list = mChildrenData.get(CATEGORY_DELETABLE);
        list.removeAll(moveList);
    }

    /**
     * Drops device-admin items whose package is no longer installed. They are collected first so
     * the list is not changed while it is iterated, and the position map is not rebuilt here.
     */
    public void removeNotInstalledDeviceAdminApps() {
        List<AVDetectedItem> list = mChildrenData.get(CATEGORY_DEV_ADMIN);
        List<AVDetectedItem> tmpList = new ArrayList<AVDetectedItem>();
        for (AVDetectedItem item : list) {
            if(!mUtils.installAppList(item.mPackageName)) {
                tmpList.add(item);
            }
        }
        list.removeAll(tmpList);
    }

}
