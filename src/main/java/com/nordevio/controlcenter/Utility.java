/*
 * Static helpers for notifications, connectivity and location checks, launching default apps,
 * formatting sizes and dates, reading memory figures and listing running processes. The launch
 * methods resolve a package once, store it in the default shared preferences under the PRE_* keys,
 * and then pass it to launchPackage. getRunningProcess and getRunningProcess23 build TaskInfo
 * lists. Both drop the app itself, names matched by isInExcludeProcessPackages, and anything
 * getAppName cannot label. getTaskInfoList then merges those lists per package and orders them
 * using isInKeepProcessPackages. The memory helpers combine the first line of /proc/meminfo from
 * getTotalMemory with the available figure from getAvailableMemory.
 */
package com.nordevio.controlcenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.nordevio.controlcenter.models.AndroidAppProcess;
import com.nordevio.controlcenter.models.Stat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Utility {

    public static final String appInfoAddEvent = "appInfoAddEvent";
    public static final String appInfoRemoveEvent = "appInfoRemoveEvent";
    public static final String appInitialization = "appInitialization";
    public static String OPTIMIZED_TIME = "optimized_time";
    public static final String TAG = "CC";

    /**
     * Calculator candidates used by launchCalculatorPackage. If the category query leaves package
     * 1 in place and both package 2 and package 3 are installed, package 3 wins because it is
     * checked last.
     */
    public static String defaultCalculatorPackage1 = "com.sec.android.app.popupcalculator";
    public static String defaultCalculatorPackage2 = "com.android.calculator2";
    public static String defaultCalculatorPackage3 = "com.htc.calculator";
    /**
     * Tried in array order by launchClockPackage, so earlier entries take priority over later
     * ones.
     */
    public final static String[] defaultClockPackages = {"com.sec.android.app.clockpackage","com.android.deskclock",
            "com.google.android.deskclock","com.htc.android.worldclock","com.motorola.blur.alarmclock",
            "com.sonyericsson.alarm","com.sonyericsson.organizer","zte.com.cn.alarmclock","com.lge.clock"};
    /**
     * Tried in array order by getDefaultPackages before launchGalleryPackage falls back to the
     * gallery category query.
     */
    public static String[] defaultGalleryPackages = {"com.sec.android.gallery3d","com.google.android.apps.photos",
            "com.android.gallery","com.htc.album"};
    /**
     * Tried in array order by launchFileManagerPackage, and the first installed entry is chosen.
     * An entry that appears twice only repeats a lookup that has already failed.
     */
    public final static String[] defaultFileManagerPackage = {"com.sec.android.app.myfiles","com.android.fileexplorer",
            "com.rhmsoft.fm","com.estrongs.android.pop","fm.clean","com.metago.astro","com.speedsoftware.explorer",
            "com.speedsoftware.rootexplorer","com.cyanogenmod.filemanager","com.lge.filemanager","com.htc.filemanager",
            "com.lenovo.FileBrowser","com.huawei.hidisk","com.meizu.filemanager","com.android.mifileexplorer",
            "com.rhmsoft.fm.hd","com.asus.filemanager","com.mobisystems.fileman","com.lonelycatgames.Xplore",
            "com.rhmsoft.fm","com.metago.astro.pro","com.estrongs.android.pop.pro","nextapp.fx","xcxin.fehd",
            "xcxin.filexpert","com.tencent.FileManager","com.domobile.efile","com.qihoo.explorer","com.xunlei.fileexplorer",
            "com.hufeng.filemanager","explorer.file.manager","com.onegogo.explorer","com.acr.sdfilemanager",
            "com.ghisler.android.TotalCommander","com.duyhoang.filemanager","pl.solidexplorer2",
            "com.estrongs.android.pop","com.rhmsoft.fm","com.alphainventor.filemanager","com.Adcoms.FileSystem"};

    /**
     * showNotification always posts under this one id, so each call replaces the notification from
     * the previous call instead of adding another.
     */
    public static int NotificationID = 100;

    /**
     * Builds a notification that opens FullscreenActivity when tapped and posts it at once under
     * NotificationID.
     */
    public static void showNotification(Context context, String title, String description){
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is always 0 and FLAG_CANCEL_CURRENT is set, so any earlier
        // PendingIntent for this same intent is cancelled and only the newest one stays valid.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(Utility.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pi);
        Notification notification = mBuilder.build();
        // These flags are added to the built object, after the builder has run. They keep the
        // notification from being swiped away or removed by clear-all, while setAutoCancel still
        // lets a tap dismiss it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NotificationID, notification);
    }

    /**
     * Builds the same notification as showNotification but returns it without posting, so the
     * caller picks the id and when to show it.
     */
    public static Notification getNotification(Context context, String title, String description){
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(Utility.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pi);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Reads the "mobile_data" setting from Settings.Global on API 17 and later and from
     * Settings.Secure before that. A missing setting defaults to 1, so it is reported as enabled.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean mobileDataEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mobileDataEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
        } else {
            mobileDataEnabled = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
        }
        return mobileDataEnabled;
    }

    /**
     * On API 19 and later, any LOCATION_MODE other than 0 counts as enabled, and a missing setting
     * yields false. Older versions count location as enabled when the allowed-providers string is
     * non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != 0;

        }else{

            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Checks only that the system reports an active network, not that traffic actually gets
     * through.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns 1 when a ping reaches either host and 0 when both fail. It returns 2 if the wait is
     * interrupted and 3 if the ping process cannot be started. The second host is tried only when
     * the first ping fails. Each waitFor blocks the calling thread until that ping process exits.
     */
    public static int isInternetConnected(){
        try {
            boolean result = false;
            String command = "ping -c 1 google.com";
            Process ping = Runtime.getRuntime().exec(command);
            result = ping.waitFor() == 0;
            ping.destroy();
            if (!result) {
                command = "ping -c 1 baidu.com";
                ping = Runtime.getRuntime().exec(command);
                result = ping.waitFor() == 0;
                ping.destroy();
            }
            return result? 1 : 0;
        } catch (InterruptedException e) {
            return 2;
        } catch (IOException e) {
            return 3;
        }
    }

    /**
     * Returns true when PackageManager knows the package; a NameNotFoundException means it is not
     * installed.
     */
    public static boolean isPackageExist(Context context, String appPackage){
        boolean appInstalled = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(appPackage, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Returns the first installed package in array order, or "" when none is installed or the
     * array is empty. Each package that is missing logs a stack trace.
     */
    public static String getDefaultPackages(Context context, String[] appPackage){
        PackageManager pm = context.getPackageManager();
        String existPackage = "";
        for(int i = 0; i < appPackage.length; i ++){
            try {
                pm.getPackageInfo(appPackage[i], 0);
                existPackage = appPackage[i];
                break;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return existPackage;
    }

    /**
     * Launches the camera app. A cached package, and a class if one was stored, are used directly;
     * otherwise the app is resolved from the image-capture intent and the result is cached.
     */
    public static void launchCameraPackage(Context context){
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cameraPackage = sharedPrefs.getString(PRE_CAMERA_PACKAGE,"");
        String cameraClass = sharedPrefs.getString(PRE_CAMERA_CLASS,"");
        // Resolution runs only when no package is cached. A cached class without a cached package
        // is read but not used for lookup.
        if (cameraPackage.isEmpty()) {
            Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> cameraAppList = packageManager.queryIntentActivities(intentCamera, 0);
            // cameraPackage takes each result's package in turn. On the package checked here, the
            // activity class is stored and the loop stops, so the explicit-class launch below is
            // used.
            for (ResolveInfo res : cameraAppList) {
                cameraPackage = res.activityInfo.packageName;
                if(cameraPackage.equals("com.android.gallery3d")){
                    cameraClass = res.activityInfo.name;
                    sharedPrefs.edit().putString(PRE_CAMERA_CLASS, cameraClass).commit();
                    break;
                }

            }
            // If the loop ends without a match, cameraPackage holds the last result's package, so
            // it is replaced by the first result's. For example, results [x, y] leave y after the
            // loop and x after this step. With no results it stays "", which is stored, and the
            // next call searches again.
            if(!cameraPackage.isEmpty() && !cameraPackage.equals("com.android.gallery3d")){
                cameraPackage = cameraAppList.get(0).activityInfo.packageName;
            }
            sharedPrefs.edit().putString(PRE_CAMERA_PACKAGE, cameraPackage).commit();

        }
        // With no class known, the package's launch intent is used. Otherwise the stored component
        // is started explicitly.
        if(cameraClass.isEmpty()){
            launchPackage(context, cameraPackage);
        }else{
            Intent cameraIntent = new Intent();
            cameraIntent.setClassName(cameraPackage, cameraClass);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(cameraIntent);
        }

    }

    public static void launchCalculatorPackage(Context context){

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String calculatorPackage = sharedPrefs.getString(PRE_CALCULATOR_PACKAGE, "");
        if(calculatorPackage.isEmpty()){
            // Package 1 serves as both the fallback and a marker. If it is still the value after
            // the query, then either nothing was found or the query returned package 1 itself.
            calculatorPackage = defaultCalculatorPackage1;
            // API 15 and later query a selector intent for the calculator category. Older versions
            // build an intent whose action is the category string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intentCalculator = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                List<ResolveInfo> calculatorAppsList = context.getPackageManager().queryIntentActivities (intentCalculator, 0);
                if(calculatorAppsList.size() > 0) {
                    ResolveInfo ri = calculatorAppsList.get(0);
                    calculatorPackage = ri.activityInfo.packageName;
                }
            } else {
                Intent intentCalculator = new Intent (Intent.CATEGORY_APP_CALCULATOR);
                List<ResolveInfo> calculatorAppsList = context.getPackageManager().queryIntentActivities(intentCalculator, 0);
                if(calculatorAppsList.size() > 0) {
                    ResolveInfo ri = calculatorAppsList.get(0);
                    calculatorPackage = ri.activityInfo.packageName;
                }
            }
            // For example, if the query finds nothing, package 2 is installed and package 3 is
            // not, the result is package 2. If both are installed, the result is package 3.
            if(calculatorPackage.equals(defaultCalculatorPackage1)){
                if(isPackageExist(context, defaultCalculatorPackage2)){
                    calculatorPackage = defaultCalculatorPackage2;
                }
                if(isPackageExist(context, defaultCalculatorPackage3)){
                    calculatorPackage = defaultCalculatorPackage3;
                }
            }
            // An uninstalled default is not cached, so a calculator installed later is found.
            if (isPackageExist(context, calculatorPackage)) {
                sharedPrefs.edit().putString(PRE_CALCULATOR_PACKAGE, calculatorPackage).commit();
            }
        }
        launchPackage(context, calculatorPackage);

    }

    /**
     * Launches the clock app, caching the first installed candidate from defaultClockPackages that
     * has a launcher activity.
     */
    public static void launchClockPackage(Context context){

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String clockPackage = sharedPrefs.getString(PRE_CLOCK_PACKAGE, "");
        if(clockPackage.isEmpty()){
            // The search stops at the first installed candidate. If that package has no launcher
            // activity, clockPackage stays "", nothing is stored, launchPackage does nothing, and
            // the next call searches again.
            for(int i = 0; i < defaultClockPackages.length; i ++){
                if(isPackageExist(context, defaultClockPackages[i])){
                    final PackageManager packageManager = context.getPackageManager();
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Every launcher activity on the device is queried for each installed
                    // candidate, then filtered by package name.
                    final List<ResolveInfo> activities = packageManager.queryIntentActivities(launchIntent, 0);
                    final int size = activities.size();
                    for (int j = 0; j < size; ++j) {
                        ResolveInfo ri = activities.get(j);
                        if(ri.activityInfo.packageName.equals(defaultClockPackages[i])){
                            clockPackage = ri.activityInfo.packageName;
                            sharedPrefs.edit().putString(PRE_CLOCK_PACKAGE, clockPackage).commit();
                        }
                    }
                    break;
                }
            }
        }
        launchPackage(context, clockPackage);
    }

    /**
     * Launches the gallery app. The fixed candidate list is tried first, then the first activity
     * in the gallery category. The result is stored even when it is "", and "" reads back as
     * empty, so a failed search repeats on the next call.
     */
    public static void launchGalleryPackage(Context context){
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String galleryPackage = sharedPrefs.getString(PRE_GALLERY_PACKAGE, "");
        if(galleryPackage.isEmpty()) {
            galleryPackage = getDefaultPackages(context, defaultGalleryPackages);
            if (galleryPackage.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Intent intentDefault = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
                    List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                    if (defaultAppsList.size() > 0) {
                        ResolveInfo ri = defaultAppsList.get(0);
                        galleryPackage = ri.activityInfo.packageName;
                    }
                } else {
                    Intent intentDefault = new Intent(Intent.CATEGORY_APP_GALLERY);
                    List<ResolveInfo> defaultAppsList = context.getPackageManager().queryIntentActivities(intentDefault, 0);
                    if (defaultAppsList.size() > 0) {
                        ResolveInfo ri = defaultAppsList.get(0);
                        galleryPackage = ri.activityInfo.packageName;
                    }
                }
            }
            sharedPrefs.edit().putString(PRE_GALLERY_PACKAGE, galleryPackage).commit();
        }
        launchPackage(context, galleryPackage);
    }

    /**
     * Launches the first installed file manager from defaultFileManagerPackage. As with the
     * gallery, an empty result is stored and the search repeats next time.
     */
    public static void launchFileManagerPackage(Context context){
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fileManagerPackage = sharedPrefs.getString(PRE_FILE_MANAGER_PACKAGE, "");
        if(fileManagerPackage.isEmpty()) {
            for(int i = 0; i < defaultFileManagerPackage.length; i ++){
                if(isPackageExist(context, defaultFileManagerPackage[i])) {
                    fileManagerPackage = defaultFileManagerPackage[i];
                    break;
                }
            }
            sharedPrefs.edit().putString(PRE_FILE_MANAGER_PACKAGE, fileManagerPackage).commit();
        }
        launchPackage(context, fileManagerPackage);
    }

    /**
     * Converts bytes with 1024-based units and one decimal, then strips a trailing ".0". For
     * example, 1,572,864 gives 1.5 and "1.5 MB", 2048 gives "2.0 KB" and then "2 KB", and 500
     * stays "500 Bytes". A negative size stays in Bytes.
     */
    public static String formatSize(long size) {
        String suffix = "Bytes";

        double fileSize = (double) size;
        if (fileSize >= 1024 * 1024 * 1024) {
            suffix = "GB";
            fileSize /= 1024 * 1024 * 1024;
        } else if (fileSize >= 1024 * 1024) {
            suffix = "MB";
            fileSize /= 1024 * 1024;
        } else if (fileSize >= 1024) {
            suffix = "KB";
            fileSize /= 1024;
        }
        return new DecimalFormat("##0.0").format(fileSize).concat(" ").concat(suffix).replace(".0","");
    }

    /**
     * Formats epoch milliseconds with the date-only format from the device's locale and settings.
     */
    public static String formatDate(Context context, long date){
        android.text.format.DateFormat dateFormat = new android.text.format.DateFormat();
        return dateFormat.getDateFormat(context).format(new Date(date));
    }

    /**
     * Uses the fixed pattern yyyy/MM/dd whatever the locale, in the default time zone.
     */
    public static String formatDateExt(Context context, long date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(new Date(date));
    }

    /**
     * A null or empty package name, or a package with no launcher activity, is ignored.
     */
    public static void launchPackage(Context context, String packageName){
        if (packageName != null && !packageName.isEmpty()) {
            Intent intentApp = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intentApp != null) {
                // NEW_TASK allows starting from a non-Activity context. Together with CLEAR_TASK,
                // any existing task of the target app is cleared, so it opens on its launch
                // screen.
                intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentApp);
            }
        }
    }
    /**
     * Width in pixels of the default display that the activity's window uses.
     */
    public static int getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String backupFolder = Environment.getExternalStorageDirectory() + "/ApkBackup";
    /**
     * Copies each package's public APK into backupFolder as its label with spaces removed plus
     * ".apk". Two apps with the same label write the same file, so the later copy overwrites the
     * earlier one. An unknown package is skipped with a stack trace. Writing needs the storage
     * permissions that checkSDCardPermissions requests.
     */
    public static void backupApk(Context context, List<String> packages){
        for(int i = 0; i < packages.size(); i ++){
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packages.get(i), 0);
                String apkDir = ai.publicSourceDir;
                File backup = new File(backupFolder);
                if (!backup.exists()) {
                    backup.mkdirs();
                }
                try {
                    InputStream in = null;
                    in = new FileInputStream(apkDir);
                    String appName = ai != null ? (String) context.getPackageManager().getApplicationLabel(ai) : "unknown";
                    String outputFile = appName.replace(" ","") + ".apk";
                    OutputStream out = new FileOutputStream(backupFolder +"/"+ outputFile);
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int len;
                    try {
                        while ((len = in.read(buffer)) != -1){
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the system app-details settings screen for the package through a "package:<name>" URI.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Reads the package from an intent whose data is a package URI: "package:com.example.app"
     * gives "com.example.app". Returns null when the intent has no data.
     */
    public static String getPackageName(Intent intent){
        Uri uri = intent.getData();
        return (uri != null) ? uri.getSchemeSpecificPart() : null;
    }

    /**
     * Returns the app's label, or "" when the package is not installed. The process-list methods
     * rely on that "" to drop entries.
     */
    public static String getAppName(Context context, String packageName){
        PackageManager manager = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai ;
        try {
            ai = manager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        String applicationName = (ai != null ? (String) manager.getApplicationLabel(ai) : "");
        return applicationName;
    }

    /**
     * Returns the last-modified time of the installed APK file in epoch milliseconds, or 0 when
     * the package or file is missing.
     */
    public static long getAppDate(Context context, String packageName){
        long date = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            File appFile = new File(ai.sourceDir);
            if(appFile != null && appFile.exists()){
                date = appFile.lastModified();
            }
        } catch (final PackageManager.NameNotFoundException e) {
            date = 0;
        }
        return date;
    }

    /**
     * Returns versionName, or "" when the package is missing or declares no version name.
     */
    public static String getAppVersion(Context context, String packageName){
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
            if(version == null){
                version = "";
            }
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * The first meminfo line splits on whitespace into label, number and unit, so index 1 is the
     * total in kB. Multiplying by 1024 gives bytes, and used is total minus available. For
     * example, 2,000,000 kB is 2,048,000,000 bytes; with 1,024,000,000 available the result is
     * "976.56 MB / 1.91 GB".
     */
    public static String getMemoryUsageAmount(Context context){
        String[] total = getTotalMemory().split("\\s+");
        return formatSize2( Long.parseLong(total[1]) * 1024 - getAvailableMemory(context) ) + " / " + formatSize2( Long.parseLong(total[1]) * 1024);
    }

    /**
     * Returns only the first line of /proc/meminfo, the total-memory line, or null when the file
     * cannot be opened or read.
     */
    public static String getTotalMemory(){
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
        } catch (IOException ex) {
            ex.printStackTrace();
            return load;
        }
        try {
            load = reader.readLine();
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return load;
    }

    /**
     * Like formatSize but with two decimals and ".00" stripped. The pattern "###.00" writes values
     * below 1 without a leading zero, so 0.5 gives ".50". For example, 1.9073 gives "1.91 GB" and
     * 2.0 gives "2 KB".
     */
    public static String formatSize2(long size) {
        String suffix = "Bytes";

        double fileSize = (double) size;
        if (fileSize >= 1024 * 1024 * 1024) {
            suffix = "GB";
            fileSize /= 1024 * 1024 * 1024;
        } else if (fileSize >= 1024 * 1024) {
            suffix = "MB";
            fileSize /= 1024 * 1024;
        } else if (fileSize >= 1024) {
            suffix = "KB";
            fileSize /= 1024;
        }
        return new DecimalFormat("###.00").format(fileSize).concat(" ").concat(suffix).replace(".00","");
    }
    
    /**
     * Returns availMem, in bytes, from ActivityManager.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mgr.getMemoryInfo( memoryInfo );
        return memoryInfo.availMem;
    }


    public static int getScreenHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size.y;
    }

    /**
     * Divides width pixels by density and truncates: 1080 px at density 3.0 gives 360.
     */
    public static int getScreenWidthInDP(Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = metrics.widthPixels / (metrics.density);
        int dp = (int) px;
        return dp;
    }

    /**
     * Same used-over-total ratio as getMemoryUsageAmount, truncated to a whole percent: 50.9 gives
     * "50%".
     */
    public static String getMemoryUsagePercent(Context context){
        String[] total = getTotalMemory().split("\\s+");
        double memory = ((double)(Long.parseLong(total[1]) * 1024 - getAvailableMemory(context) ) / (double)(Long.parseLong(total[1]) * 1024) ) * 100;
        return (int)memory + "%";
    }

    /**
     * The same ratio as getMemoryUsagePercent, returned as an unrounded double from 0 to 100.
     */
    public static double getMemoryPercent(Context context){
        String[] total = getTotalMemory().split("\\s+");
        double memory = ((double)(Long.parseLong(total[1]) * 1024 - getAvailableMemory(context) ) / (double)(Long.parseLong(total[1]) * 1024) ) * 100;
        return memory;
    }

    /**
     * getPreferences is private to the calling activity's class, so a value saved from one
     * activity is not seen by another. commit writes synchronously.
     */
    public static void saveDataLong(Activity context, String key, long data) {

        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(key, data);
        editor.commit();
    }

    /**
     * Returns 0 when the key was never saved for this activity.
     */
    public static long getDataLong(Activity context, String key){

        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        long data = sharedPref.getLong(key, 0);
        return data;
    }

    /**
     * Input is already in kB, so units start at KB. For example, 1536 gives "1.5 MB" and 3 gives
     * "3.0 KB" and then "3 KB".
     */
    public static String formatKBSize(long sizeKB) {
        String suffix = "KB";

        double fileSize = (double) sizeKB;
        if (fileSize >= 1024 * 1024) {
            suffix = "GB";
            fileSize /= 1024 * 1024;
        } else if (fileSize >= 1024) {
            suffix = "MB";
            fileSize /= 1024;
        }
        return new DecimalFormat("##0.0").format(fileSize).concat(" ").concat(suffix).replace(".0","");
    }

    /**
     * Builds TaskInfo entries from ProcessManager's process list rather than from ActivityManager.
     * The process name, cut at its ":" suffix, serves as both package and process name.
     */
    public static List<TaskInfo> getRunningProcess23(Context context){
        List<TaskInfo> taskInfoList = new ArrayList<>();
        final ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<AndroidAppProcess> runningProcesses = ProcessManager.getRunningAppProcesses();

        for(AndroidAppProcess process : runningProcesses) {
            String processName = process.name;
            // For example, "com.example.app:remote" becomes "com.example.app". The cut name is
            // then used for the self check, the exclude check, the label lookup and the TaskInfo.
            if(processName.contains(":")){
                int index = processName.indexOf(":");
                processName = processName.substring(0,index);
            }
            if (!processName.equalsIgnoreCase(context.getPackageName())){
                if (!isInExcludeProcessPackages(processName)) {
                    try {
                        Stat stat = process.stat();
                        int pid = stat.getPid();
                        // Total PSS for the single pid, which the platform reports in kB.
                        final long memUsage = mgr.getProcessMemoryInfo( new int[] { pid})[0].getTotalPss();
                        final TaskInfo taskInfo = new TaskInfo(processName, processName, pid, memUsage);
                        String appName = getAppName(context,processName);
                        // Entries without an installed app label are left out.
                        if( !appName.isEmpty() ){
                            taskInfo.setAppName(appName);
                            taskInfoList.add( taskInfo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return taskInfoList;
    }

    /**
     * Builds TaskInfo entries from ActivityManager's running processes, attributing each one to
     * the first package in its pkgList.
     */
    public static List<TaskInfo> getRunningProcess(Context context){
        List<TaskInfo> taskInfoList = new ArrayList<>();
        final ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mgr.getRunningAppProcesses();
        for( final ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses ) {
            // Processes with no packages are skipped before the importance filter below.
            if( runningProcess.pkgList.length == 0 )
                continue;
            Log.d(TAG,"runningProcess = "+runningProcess.processName + " "+runningProcess.importance);
            // Foreground and perceptible processes are left out, except for the two
            // process names checked here, which stay in the list.
            if(  (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26 ) && !runningProcess.processName.equals("com.android.settings") && !runningProcess.processName.equals("com.miui.securitycenter"))
            {
                continue;
            }

            // Only the first package is used, so a process shared by several packages counts
            // toward that one.
            final String packageName = runningProcess.pkgList[0];

            // The app's own package and excluded prefixes are dropped before any memory query is
            // made.
            if (!packageName.equalsIgnoreCase(context.getPackageName())){
                if (!isInExcludeProcessPackages(packageName)) {
                    // Total PSS in kB for this one pid.
                    final long memUsage = mgr.getProcessMemoryInfo( new int[] { runningProcess.pid })[0].getTotalPss();
                    final TaskInfo taskInfo = new TaskInfo(packageName, runningProcess.processName, runningProcess.pid, memUsage);
                    String appName = getAppName(context,packageName);
                    if( !appName.isEmpty() ){
                        taskInfo.setAppName(appName);
                        taskInfoList.add( taskInfo);
                    }
                }
            }
        }
        return taskInfoList;
    }



    /**
     * Merges entries per package and returns checked entries first, then kept ones. Each group is
     * sorted by memory, largest first.
     */
    public static List<TaskInfo> getTaskInfoList( List<TaskInfo> taskInfos){
        List<TaskInfo> taskInfoList = new ArrayList<>();
        // Sorts the caller's list in place by package name with the default-locale Collator, so
        // entries of the same package become adjacent for the merge below.
        Collections.sort( taskInfos, new Comparator<TaskInfo>() {

            @Override
            public int compare(TaskInfo lhs, TaskInfo rhs) {
                return Collator.getInstance().compare( lhs.getPackageName(), rhs.getPackageName() );
            }
        });

        // Runs of equal package names become one TaskInfo that keeps the first entry's pid and app
        // name. Memory is summed and process names are appended. For example, (a, 10), (a, 5), (b,
        // 20) become a = 15 and b = 20.
        for (int i = 0; i < taskInfos.size(); i++){
            if (taskInfoList.size() == 0){
                // New TaskInfo objects are created here, so memory added during the merge does not
                // change the caller's entries.
                taskInfoList.add(new TaskInfo(taskInfos.get(i).getPackageName(), taskInfos.get(i).processName, taskInfos.get(i).pid, taskInfos.get(i).memorySize));
                taskInfoList.get(taskInfoList.size() - 1).setAppName(taskInfos.get(i).getAppName());
            }else{
                if (taskInfoList.get(taskInfoList.size() - 1).getPackageName().equals(taskInfos.get(i).getPackageName())){
                    taskInfoList.get(taskInfoList.size() - 1).addMemorySize(taskInfos.get(i).getMemorySize());
                    taskInfoList.get(taskInfoList.size() - 1).addProcessName(taskInfos.get(i).getProcessName());
                }else{
                    taskInfoList.add(new TaskInfo(taskInfos.get(i).getPackageName(), taskInfos.get(i).processName, taskInfos.get(i).pid, taskInfos.get(i).memorySize));
                    taskInfoList.get(taskInfoList.size() - 1).setAppName(taskInfos.get(i).getAppName());
                }
            }
        }

        List<TaskInfo> taskInfoList1 = new ArrayList<>();
        List<TaskInfo> taskInfoList2 = new ArrayList<>();

        // Packages on the keep list are marked ignored and unchecked; all others are marked
        // checked.
        for(int i = 0; i < taskInfoList.size(); i ++){
            if( isInKeepProcessPackages(taskInfoList.get(i).getPackageName()) ){

                taskInfoList.get(i).setIgnored(true);
                taskInfoList.get(i).setChecked(false);
                taskInfoList2.add(taskInfoList.get(i));
            }else{
                taskInfoList.get(i).setIgnored(false);
                taskInfoList.get(i).setChecked(true);
                taskInfoList1.add(taskInfoList.get(i));
            }
        }

        // Both groups sort by memory, largest first, through Long.compare with the arguments
        // swapped.
        Collections.sort( taskInfoList1, new Comparator<TaskInfo>(){

            @Override
            public int compare(TaskInfo lhs, TaskInfo rhs) {
                return Long.compare(rhs.getMemorySize(), lhs.getMemorySize());
            }
        });

        Collections.sort( taskInfoList2, new Comparator<TaskInfo>(){

            @Override
            public int compare(TaskInfo lhs, TaskInfo rhs) {
                return Long.compare(rhs.getMemorySize(), lhs.getMemorySize());
            }
        });

        // Unchecked entries follow all checked ones. With the a/b example, and neither package
        // kept, the order is b (20) then a (15).
        taskInfoList.clear();
        List<TaskInfo> taskInfoList3 = new ArrayList<>();
        for( int i = 0; i < taskInfoList1.size(); i ++){
            taskInfoList3.add(taskInfoList1.get(i));
        }

        for( int i = 0; i < taskInfoList2.size(); i ++){
            taskInfoList3.add(taskInfoList2.get(i));
        }
        return taskInfoList3;
    }

    /**
     * Exact, case-sensitive match against a fixed list. A match is listed last and left unchecked
     * by getTaskInfoList.
     */
    public static boolean isInKeepProcessPackages( String packageName ){

        String [] keepProcessPackages = {
                "com.android.contacts",
                "com.google.android.syncadapters.contacts",
                "com.google.android.googlequicksearchbox",
                "com.google.android.apps.walletnfcrel",
                "com.sohu.inputmethod.sogou",
                "com.whitepages.nameid.tmobile",
                "com.android.providers.userdictionary",
                "com.android.providers.media",
                "com.baidu.map.location",
                "com.android.smspush",
                "com.sec.android.app.SamsungContentsAgent",
                "com.sec.android.app.wfdbroker",
                "com.sec.sve",
                "com.sec.smartcard.manager",
                "org.simalliance.openmobileapi.service",
                "com.samsung.android.MtpApplication",
                "com.samsung.android.themecenter",
                "com.sec.android.provider.badge",
                "com.samsung.tmowfc.wfccontroller",
                "com.htc.sense.hsp",
                "com.google.android.backuptransport",
                "com.nero.android.htc.sync.installer",
                "com.htc.providers.settings",
                "com.miui.analytics",
                "com.android.defcontainer"

        } ;

        for( String keepProcessPackage : keepProcessPackages ){
            if ( packageName.equals( keepProcessPackage)){
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match, not exact match. The entry "android" also excludes names such as
     * "android.process.media", and any package that begins with a listed name is excluded.
     */
    public static boolean isInExcludeProcessPackages( String packageName ){
        String [] excludeProcessPackages = {
                "com.android.systemui",
                "android"
                ,"com.sec.android.app.launcher"
                ,"com.sec.phone"
                ,"com.android.phone"
                ,"com.android.incallui"
                ,"com.google.android.gms"
                ,"com.sec.imsservice"
                ,"com.sec.android.widgetapp"
                ,"com.samsung.authentication.gba"
        } ;

        for( String excludeProcessPackage : excludeProcessPackages ){
            if ( packageName.startsWith( excludeProcessPackage)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true below API 23 or when both storage permissions are held. Otherwise it requests
     * only the missing ones and returns false, and the answer arrives later in the activity's
     * permission callback.
     */
    public static boolean checkSDCardPermissions(Context context){
        boolean permited = true;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] permissions = new String[]{
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
            };
            int[] permissionGranted = new int[permissions.length];
            List<String> listPermissionsNeeded = new ArrayList<>();
            for( int i = 0; i < permissions.length; i ++) {
                permissionGranted[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (permissionGranted[i] != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(permissions[i]);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // The context is cast to Activity only when a request is needed, so a non-Activity
                // context fails here and nowhere else.
                ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), SDCARD_PERMISSION_REQUEST_CODE);
                permited = false;
            }
        }
        return permited;
    }

    /**
     * Uses ic_notification on API 21 and later unless the lowercased manufacturer contains the
     * checked name, and the launcher icon otherwise. Logs the manufacturer on every call.
     */
    public static int getNotificationIcon() {
        Log.d(TAG,Build.MANUFACTURER);
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && ( !Build.MANUFACTURER.toLowerCase().contains("samsung")));
        return whiteIcon ? R.mipmap.ic_notification : R.mipmap.ic_launcher;
    }

    /**
     * Below API 23 there is no runtime overlay check, so the method returns true.
     */
    public static boolean isCanDrawOverlays (Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
    public static final int DEVICE_ADMIN_REQUEST_CODE = 100;
    public static final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 101;
    public static final int SWIPE_UP_PERMISSION_REQUEST_CODE = 102;
    /**
     * Same values as the platform's manual and automatic screen-brightness modes.
     */
    public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
    public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
    public static String PRE_ADVANCED_OPTION = "pre_advanced_option";
    /**
     * Preference keys under which the launch methods above keep the package they found.
     */
    public static final String PRE_CALCULATOR_PACKAGE = "pre_calculator_package";
    public static final String PRE_CAMERA_PACKAGE = "pre_camera_package";
    /**
     * Set only when launchCameraPackage finds its matching package. While it is empty, the camera
     * is started through the package's launch intent.
     */
    public static final String PRE_CAMERA_CLASS = "pre_camera_class";
    public static final String PRE_CLOCK_PACKAGE = "pre_clock_package";
    public static final String PRE_GALLERY_PACKAGE = "pre_gallery_package";
    public static final String PRE_FILE_MANAGER_PACKAGE = "pre_file_manager_package";
    public static String PRE_LANDING_PAGE = "pre_landing_page";
    /**
     * Passed to requestPermissions by checkSDCardPermissions and returned in the activity's
     * permission result.
     */
    public static final int SDCARD_PERMISSION_REQUEST_CODE = 100;
    /**
     * Six colors parsed when the class loads; ROCKET_IMAGES holds six entries as well.
     */
    public static final int[] BACKGROUND_COLORS = {
            Color.parseColor("#689F38"),//green
            Color.parseColor("#AFB42B"),
            Color.parseColor("#FBC02D"),
            Color.parseColor("#FFA000"),
            Color.parseColor("#F57C00"),
            Color.parseColor("#E64A19")
    };

    public static final int [] ROCKET_IMAGES = {
            R.mipmap.ic_rocket_1,
            R.mipmap.ic_rocket_2,
            R.mipmap.ic_rocket_3,
            R.mipmap.ic_rocket_4,
            R.mipmap.ic_rocket_5,
            R.mipmap.ic_rocket_6
    };

    public static final boolean isAdAvailable = true;

}
