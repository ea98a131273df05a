/*
 * Keeps the stored app list in step with installs and uninstalls. When a package is added, it
 * saves a new AppInfo row with the app's name, date and version, unless a row already exists. When
 * a package is removed, it deletes the row. In both cases it then broadcasts the package name so
 * that listeners can refresh.
 */
package com.nordevio.controlcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangeBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CC","PackageChangeBroadcast = " + intent.getAction());

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            String packageName = Utility.getPackageName(intent);
            Log.d("CC","PackageChangeBroadcast - ACTION_PACKAGE_ADDED = " + packageName);

            AppInfoDataSource dataSource = new AppInfoDataSource(context);
            dataSource.open();
            AppInfo appInfo = dataSource.getAppInfo(packageName);
            // An AppInfo with an empty package counts as not yet stored, so a package that is
            // already known saves nothing and sends no add event.
            if(appInfo.getAppPackage().isEmpty())
            {
                AppInfo info = new AppInfo(Utility.getAppName(context,packageName),packageName);
                info.setAppDate(Utility.getAppDate(context,info.getAppPackage()));
                info.setAppVersion(Utility.getAppVersion(context,info.getAppPackage()));
                dataSource.saveAppInfoList(info);

                Intent intent_event = new Intent(Utility.appInfoAddEvent);
                intent_event.putExtra("package",packageName);
                context.sendBroadcast(intent_event);
            }
            // The data source is closed on both paths, whether or not a row was saved.
            dataSource.close();
        }
        else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

            AppInfoDataSource dataSource = new AppInfoDataSource(context);
            dataSource.open();
            dataSource.deleteAppInfo(Utility.getPackageName(intent));
            dataSource.close();

            // Unlike the add branch, the remove event is sent whether or not a row existed.
            Intent intent_event = new Intent(Utility.appInfoRemoveEvent);
            intent_event.putExtra("package",Utility.getPackageName(intent));
            context.sendBroadcast(intent_event);
        }
    }
}
