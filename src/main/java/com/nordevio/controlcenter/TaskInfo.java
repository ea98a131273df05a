package com.nordevio.controlcenter;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A running app on the memory boost screen: at first one process, then, once
 * Utility.getTaskInfoList merges them, every process of its package with their memory summed.
 * Memory is in kilobytes.
 */
public class TaskInfo {
    public String processName;
    public int pid;
    public long memorySize;
    private String packageName;
    private List<String> processNames = new ArrayList<>();
    private String appName = "";
    private Drawable appIcon;
    private boolean checked = false;
    private boolean ignored = false;

    public TaskInfo(String packageName, String processName, int pid, long memorySize) {
        this.packageName = packageName;
        this.processName = processName;
        this.pid = pid;
        this.memorySize = memorySize;
        processNames.add(processName);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * The names of the processes merged into this entry, its own first.
     */
    public List<String> getProcessNames() {
        return processNames;
    }

    public void addProcessName(String processName) {
        processNames.add(processName);
    }

    public long getMemorySize() {
        return memorySize;
    }

    public void addMemorySize(long memorySize) {
        this.memorySize += memorySize;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }
}
