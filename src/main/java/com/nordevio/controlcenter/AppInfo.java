package com.nordevio.controlcenter;

import android.graphics.drawable.Drawable;

/**
 * One launchable app as AppInfoDataSource stores it and the app manager lists it. The size and
 * icon are filled in at run time and are not stored.
 */
public class AppInfo {
    private String appName;
    private String appPackage;
    private String appVersion = "";
    private long appDate = 0;
    private long appSize = 0;
    private Drawable appIcon;
    private boolean checked = false;

    public AppInfo(String appName, String appPackage) {
        this.appName = appName;
        this.appPackage = appPackage;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getAppDate() {
        return appDate;
    }

    public void setAppDate(long appDate) {
        this.appDate = appDate;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The key that the name sort compares: the app's label.
     */
    public String getCompareString() {
        return appName;
    }
}
