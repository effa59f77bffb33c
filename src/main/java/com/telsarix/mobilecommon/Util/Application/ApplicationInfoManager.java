/*
 * Static helpers that query PackageManager and ActivityManager for installed and running packages
 * and start uninstall requests. The list methods fill caller-supplied parallel lists, so index i
 * in aFilePath, aPackName and, where given, aAppname describes the same package; entries are
 * appended and the lists are never cleared first. The public list methods delegate to three
 * private getInstalledApplication overloads that share one filter on flags, sourceDir and
 * packageName. The overloads differ in whether system apps, flagged apps or name matches are
 * dropped and whether labels are loaded. Lookups by name or path turn failures into null, false, 0
 * or the package name instead of throwing.
 */
package com.telsarix.mobilecommon.Util.Application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ApplicationInfoManager
{
	/**
	 * Returns a new ImageView showing the package's icon, or null when the icon cannot be loaded,
	 * for example because the package is not installed.
	 */
	public static ImageView getApplicationIcon(Context context, String packageName)
	{
		ImageView appIcon = new ImageView(context);
		
		PackageManager packMgr = context.getPackageManager();
		try {
			appIcon.setImageDrawable(packMgr.getApplicationIcon(packageName));
		} catch (Exception e) {
			appIcon = null;
		}
		
		return appIcon;
	}
	
	/**
	 * Lists only non-system packages; returns 0 on success or -1 when the installed list cannot be
	 * read.
	 */
	public static int get3rdInstalledApplication(Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName)
	{
		return getInstalledApplication(context, aFilePath, aPackName, false);		
	}

	/**
	 * Like get3rdInstalledApplication, but also drops packages with bit 0x20000000 set in their
	 * flags and those whose name contains pkgname; for pkgname "com.a", both com.a and com.a.b are
	 * skipped.
	 */
	public static int get3rdInstalledApplicationExclude(	Context context, 
															ArrayList<String> aFilePath, 
															ArrayList<String> aPackName,
															String pkgname)
	{
 		return getInstalledApplication(context, aFilePath, aPackName, false, true, pkgname);		
	}
	
	/**
	 * Same as get3rdInstalledApplication, but system packages are included as well.
	 */
	public static int getInstallApplication(Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName)
	{
		return getInstalledApplication(context, aFilePath, aPackName, true);		
	}
	
	/**
	 * Also fills aAppname with each package's display label at the same index as its path and
	 * name.
	 */
	public static int getInstallApplication(Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName,
												ArrayList<String> aAppname)
	{
		return getInstalledApplication(context, aFilePath, aPackName, aAppname, true);		
	}
	
	/**
	 * Returns the name of the first installed package whose APK path equals ApkPath, ignoring
	 * case, or null when none matches.
	 */
	public static String getInstallApplicationPkgNameFromApkPath(	Context context, 
																	String ApkPath)
	
	{
		 String resultString = null;
		 List<ApplicationInfo> installedAppList;

		PackageManager packMgr = context.getPackageManager();
		
		try {
			// Any failure, or a null list, makes the method return null rather than throw.
			installedAppList = packMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
			if (installedAppList == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		
		for (ApplicationInfo appInfo : installedAppList) {
			// Entries with no flags set, or with a missing path or name, are skipped, as in
			// getInstalledApplication.
			if (appInfo.flags != 0 && (appInfo.sourceDir != null) && (appInfo.packageName != null)) {
				if (appInfo.sourceDir.equalsIgnoreCase(ApkPath)) {
					resultString = appInfo.packageName;
					break;
				}
			}
		}

		if (installedAppList != null) {
			installedAppList.clear();
		}

		return resultString;
	}

	
	/**
	 * Maps every installed package's APK path to its package name with no filtering; if two
	 * entries share a path, the later one wins. Returns null, not an empty map, when the list
	 * cannot be read.
	 */
	public static Hashtable<String, String> getAppInstalledPkgNameFromPath(	Context context)
	{
		Hashtable<String, String> resultHashtable = new Hashtable<String, String>();
		List<ApplicationInfo> installedAppList;
		PackageManager packMgr = context.getPackageManager();
		
		try {
			installedAppList = packMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
			if (installedAppList == null)
				return null;
		} catch (Exception e) {
			return null;
		}

		for (ApplicationInfo appInfo : installedAppList) {
			resultHashtable.put(appInfo.sourceDir,  appInfo.packageName);
		}

		return resultHashtable;
	}
		
	/**
	 * Alias for getInstallApplicationPkgNameFromApkPath.
	 */
	public static String getPkgNameFromPath(	Context context, 
												String ApkPath)
	{
		return getInstallApplicationPkgNameFromApkPath(context, ApkPath);
	}
	
	/**
	 * Returns the APK path of the named package, or null when it is not found or the lookup fails.
	 */
	public static String getInstallApplicationFilePath(	Context context, 
														String aPackageName)
	{
		String ret = null;
		PackageManager packMgr = context.getPackageManager();
		
		try {
			PackageInfo info = packMgr.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
			if (null != info){ 
				ret = info.applicationInfo.sourceDir ;
			}			
		} catch (Exception e) {
		}
		return ret;	
	}
	
	/**
	 * Appends the APK path and name of every package in every running process. A process that
	 * hosts several packages adds several entries, and a package running in two processes is added
	 * twice. Returns -1 if any lookup failed and 0 otherwise.
	 */
	public static int getRunningProcessList (	Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName)
	{
		int ret = 0;
		PackageManager packMgr = context.getPackageManager();
		ActivityManager actmgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appList = actmgr.getRunningAppProcesses();
		int count = appList.size();

		for (int i = 0; i < count; i++) {
			ActivityManager.RunningAppProcessInfo rti = appList.get(i);
			try {
				for (int cou = 0; cou < rti.pkgList.length; cou++){
					PackageInfo info = packMgr.getPackageInfo(rti.pkgList[cou], PackageManager.GET_CONFIGURATIONS);
					aFilePath.add(info.applicationInfo.sourceDir);
					aPackName.add(info.packageName);
				}
			} catch (Exception e) {
				ret = -1;
			}
		}
		return ret;
	}
	
	/**
	 * True only when getPackageInfo returns info without throwing; an unknown name raises
	 * NameNotFoundException and yields false.
	 */
	public static boolean isInstalledApplication(	Context context, 
													String aPackageName)
	{
		boolean ret = false;
		PackageManager packMgr = context.getPackageManager();

		try {
			PackageInfo info = packMgr.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
			if (null != info) {
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}
	

	/**
	 * Loads the display label; on any failure it returns aPackageName itself, so the result is
	 * non-null whenever the argument is.
	 */
	public static String getApplicationName(Context context, String aPackageName) 
	{
		PackageManager pm = context.getPackageManager();
		String appName = null;

		try 
		{    
			PackageInfo pkgInfo = pm.getPackageInfo(aPackageName, 0);           
	
			ApplicationInfo appinfo = pkgInfo.applicationInfo;        
			appName = appinfo.loadLabel(pm).toString();        
		} 
		catch (Exception e) 
		{
			appName = aPackageName;    
		}
		return appName;
	}
	
	

	/**
	 * Starts the system uninstall activity for packageName, addressed by a package: URI.
	 */
	public static void uninstallApp(Context context,String packageName)
	{
		    Intent intent = new Intent(   Intent.ACTION_DELETE );
		    // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    Uri data = Uri.fromParts("package", packageName, null);
			intent.setData(data);
			context.startActivity(intent);    	       
			
	}

	/**
	 * Unlike getApplicationName, returns null when the package is not found, and catches only
	 * NameNotFoundException.
	 */
	public static String getPackageNameApplicationName(Context context, String aPackageName)
    {
         String ret = null;
         PackageManager packMgr = context.getPackageManager();

        try {
                PackageInfo info = packMgr.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
                if (null != info){ 
                     ret = packMgr.getApplicationLabel(packMgr.getApplicationInfo (info.packageName,PackageManager.GET_META_DATA)).toString();
                 }
        } catch (PackageManager.NameNotFoundException e) {        
        }
        return ret;
    }


	/*
	 * Context Manifest Version Check 
	 */
	public static int getManifestVersion(Context context)
	{
		// Returns this app's own versionCode, or 0 if the lookup fails.
		int result =0;

		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (Exception e) {}

		return result;
	}

	
	
	/**
	 * Shared filter: keeps entries with nonzero flags and a non-null sourceDir and packageName,
	 * and, unless isSystemAppInclude, without FLAG_SYSTEM. Example: flags 0x1 gives 0x1 &
	 * FLAG_SYSTEM = 1, which is above 0, so that entry is dropped when system apps are excluded.
	 * Returns 0 after the scan, or -1 if the list cannot be read.
	 */
	private static int getInstalledApplication(	Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName, 
												boolean isSystemAppInclude)
	{
		int result = -1;
		 List<ApplicationInfo> installedAppList;
		
		PackageManager packMgr = context.getPackageManager();
		
		try {
			installedAppList = packMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
			if (installedAppList == null)
				return result;
		} catch (Exception e) {
			return result;
		}
		
		for (ApplicationInfo appInfo : installedAppList) {
			if (appInfo.flags != 0 
				&& (	isSystemAppInclude || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) 
				&& (appInfo.sourceDir != null) 
				&& (appInfo.packageName != null)) {
				aFilePath.add(appInfo.sourceDir);
				aPackName.add(appInfo.packageName);
			}
		}
		result = 0;

		return result;
	}
	


	private static int getInstalledApplication(	Context context, 
			ArrayList<String> aFilePath, 
			ArrayList<String> aPackName, 
			boolean isSystemAppInclude,
			boolean excludeProtected,
			String pkgname)
	{
		int result = -1;
		 List<ApplicationInfo> installedAppList;
		
		 // Bit tested in appInfo.flags when excludeProtected is true; entries with it set are
		 // dropped.
		 final int  protectedFlag = 0x20000000;
		 
		PackageManager packMgr = context.getPackageManager();
		
		try {
			installedAppList = packMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
			if (installedAppList == null)
				return result;
		} catch (Exception e) {
			return result;
		}
		
		for (ApplicationInfo appInfo : installedAppList) {
			if (		appInfo.flags != 0 
				&& 		(isSystemAppInclude || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) 
				&& 		(	true != excludeProtected 
							||	((appInfo.flags & protectedFlag ) == 0) 
						)
				&&		(pkgname == null || !appInfo.packageName.contains(pkgname))
				&&		(appInfo.sourceDir != null) 
				&&		(appInfo.packageName != null)) {
				aFilePath.add(appInfo.sourceDir);
				aPackName.add(appInfo.packageName);
			}
		}
		result = 0;

	return result;
}

	/**
	 * Same filter as the four-argument overload, but also appends each label to aAppName, so the
	 * three lists stay aligned by index.
	 */
	private static int getInstalledApplication(	Context context, 
												ArrayList<String> aFilePath, 
												ArrayList<String> aPackName, 
												ArrayList<String> aAppName,
												boolean isSystemAppInclude)
	{
		int result = -1;
		 List<ApplicationInfo> installedAppList;
		
		PackageManager packMgr = context.getPackageManager();
		
		try {
			installedAppList = packMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
			if (installedAppList == null)
				return result;
		} catch (Exception e) {
			return result;
		}
		
		for (ApplicationInfo appInfo : installedAppList) {
			if (appInfo.flags != 0 
				&& (	isSystemAppInclude || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) 
				&& (appInfo.sourceDir != null) 
				&& (appInfo.packageName != null)
				) {
				aFilePath.add(appInfo.sourceDir);
				aPackName.add(appInfo.packageName);
				aAppName.add(appInfo.loadLabel(packMgr).toString());

			}
		}
		result = 0;

		return result;
	}

}
