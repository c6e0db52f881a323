/*
 * Lists user-installed apps from the package manager and starts background loading through
 * AppListTask. listInstalledApps builds AppInfo records and, as a side effect, resets and refills
 * the app's extras with a map from package name to "name:versionCode". executeTask hands arbitrary
 * values and a mode to a task on the shared thread pool. The scanner is a lazily created
 * singleton.
 */
package com.android.flashmemory.media;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.task.AppListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppScanner {
	public static AppScanner instance = null;
	public static int MODE_FIRST = 0;
	
	public static int MODE_SECOND = 1;
	
	public static int MODE_THIRD = 2;

	public static AppScanner getInstance() {
		if (instance == null) {
			instance = new AppScanner();
		}
		return instance;
	}

	public ArrayList listInstalledApps(FlashMemoryApp app) {
		ArrayList items = new ArrayList();
		
		List pkgAppsList = app.getPackageManager().getInstalledPackages(0);
		
		// Extras are cleared before the loop so that afterwards the map reflects only the apps
		// found in this scan.
		app.clearExtras();
				
		for (int i = 0; i < pkgAppsList.size(); i++) {
			PackageInfo info = (PackageInfo) pkgAppsList.get(i);
			
			int flags = info.applicationInfo.flags;
			
			boolean foundApp = false;
			
			// Only packages without FLAG_SYSTEM are kept, so preinstalled system apps are skipped.
			if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				foundApp = true;
			}

			if (foundApp) {
				AppInfo item = new AppInfo();
				
				item.label = info.applicationInfo.loadLabel(app.getPackageManager()).toString();
				// Mixes the name and version, e.g. "com.example.app:42", so this field does not
				// hold a bare package name.
				item.packageName = info.packageName+":"+info.versionCode;
				item.icon = info.applicationInfo.loadIcon(app.getPackageManager());
				
				item.sourceDir = info.applicationInfo.sourceDir;
				item.setSize(new File(item.sourceDir).length());
				
				// Maps the bare package name to the combined "name:version" string built above.
				app.putExtra(info.packageName, item.packageName);
				
				items.add(item);
			}
		}

		return items;
	}
	
	//start the loadingTask
	public void executeTask(FlashMemoryApp app,Object values,int mode){
		AppListTask task= new AppListTask(app);
		// The shared pool lets several tasks run at the same time instead of queueing one after
		// another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values,mode);
	}

}
