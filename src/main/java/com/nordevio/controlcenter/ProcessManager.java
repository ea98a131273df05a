package com.nordevio.controlcenter;

import com.nordevio.controlcenter.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc, which from API 22 on is the way to see processes of
 * other apps.
 */
public class ProcessManager {

    /**
     * One entry per process whose command line can be read and is not empty; kernel threads have
     * an empty one, and processes that end while the list is read are skipped.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            try {
                AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(file.getName()));
                if (!process.name.isEmpty()) {
                    processes.add(process);
                }
            } catch (IOException e) {
                // The process ended, or its files cannot be read.
            }
        }
        return processes;
    }
}
