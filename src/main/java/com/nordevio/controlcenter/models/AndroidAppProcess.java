package com.nordevio.controlcenter.models;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A running process, named after the first argument of its command line, which is an app's
 * process name ("com.example" or "com.example:remote").
 */
public class AndroidAppProcess {
    public final String name;
    public final int pid;

    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        String cmdline = readLine(pid, "cmdline");
        // A kernel thread's cmdline is empty: no line at all.
        cmdline = cmdline == null ? "" : cmdline;
        int end = cmdline.indexOf('\0');
        name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }

    /**
     * The first line of /proc/[pid]/[file], or null when the file is empty.
     */
    static String readLine(int pid, String file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/" + file), StandardCharsets.UTF_8));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public Stat stat() throws IOException {
        return Stat.get(pid);
    }
}
