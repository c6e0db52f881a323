package com.android.flashmemory.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {
	public static int STATE_UP_TO_DATE = 0; // / 安装,最新版本
	public static int STATE_NOT_INSTALLED = 1; // / 未安装
	public static int STATE_NEEDS_UPDATE = 2; // / 安装,低版本

	/**
	 * Returns the first installed package whose name passes the endsWith test.
	 * GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept. An installed
	 * version at or above versionCode is up to date.
	 */
	public static int checkInstallState(PackageManager pm, String packageName,
			int versionCode) {
		List<PackageInfo> pList = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// apk 是否被安装
		for (PackageInfo p : pList) {
			String name = p.packageName;
			int version = p.versionCode;
			if (packageName.endsWith(name)) {
				if (versionCode <= version) {
					Log.d("test", "\u5df2\u7ecf\u5b89\u88c5\uff0c\u4e0d\u7528\u66f4\u65b0\uff0c\u53ef\u4ee5\u5378\u8f7d\u8be5\u5e94\u7528");
					return STATE_UP_TO_DATE;
				} else if (versionCode > version) {
					Log.d("test", "\u5df2\u7ecf\u5b89\u88c5\uff0c\u6709\u66f4\u65b0");
					return STATE_NEEDS_UPDATE;
				}
			}
		}
		Log.d("test", "\u672a\u5b89\u88c5\u8be5\u5e94\u7528\uff0c\u53ef\u4ee5\u5b89\u88c5");
		return STATE_NOT_INSTALLED;
	}

	/**
	 * Loads the icon of an APK file that is not installed.
	 * 
	 * @param locatePath
	 *            path of the APK file
	 * @param resource
	 *            resources whose display metrics and configuration are used
	 * @return the icon, or null if the APK has none or loading fails
	 */
	public static Drawable loadUninstalledIcon(String locatePath, Resources resource) {
		// Reaches hidden platform classes through reflection. If a constructor, method or field
		// named here is absent, or parsing returns null, the exception lands in the catch and the
		// method returns null.
		try {
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Class<?>[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = locatePath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			Log.d("ANDROID_LAB", "pkgParser:" + pkgParser.toString());

			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			File sourceFile = new File(locatePath);
			typeArgs = new Class[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;

			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
			valueArgs = new Object[4];
			valueArgs[0] = sourceFile;
			valueArgs[1] = locatePath;
			valueArgs[2] = metrics;
			valueArgs[3] = 0;
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
			
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			
			Log.d("ANDROID_LAB", "pkg:" + info.packageName + " uid=" + info.uid);
			// A fresh AssetManager pointed at the APK path, so resource ids from the uninstalled
			// package resolve against that file rather than this app.
			Class<?> assetManagerCls = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetManagerCt = assetManagerCls.getConstructor((Class[])null);
			Object assetManager = assetManagerCt.newInstance((Object[])null);
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetManager_addAssetPathMtd = assetManagerCls.getDeclaredMethod("addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = locatePath;
			assetManager_addAssetPathMtd.invoke(assetManager, valueArgs);
			// The caller's display metrics and configuration are reused, so the icon resolves for
			// the current density and locale.
			Resources res = resource;
			typeArgs = new Class[3];
			typeArgs[0] = assetManager.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetManager;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			res = resCt.newInstance(valueArgs);
			// The label is only loaded for the log line below.
			CharSequence label = null;
			if (info.labelRes != 0)
				label = res.getText(info.labelRes);
			Log.d("ANDROID_LAB", "label=" + label);

			// An icon id of 0 means the manifest declares no icon. The asset manager is closed once
			// the icon is loaded, so the APK is not held open.
			if (info.icon != 0) {
				Drawable icon = res.getDrawable(info.icon);
				((AssetManager) assetManager).close();
				return icon;
			}
			else {
				((AssetManager) assetManager).close();
				return null;
			}
		} catch (Exception e) {
			Log.e("====", "get un install apk icon error : ", e);
			return null;
		}
	}

}
