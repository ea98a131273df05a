/*
 * Reads the pid back from the first line of /proc/[pid]/stat, taking the text before " (". An
 * empty file (null line), a missing " (" or a non-numeric pid all surface as IOException.
 */
package com.nordevio.controlcenter.models;

import java.io.IOException;

/**
 * The contents of /proc/[pid]/stat: "pid (comm) state ppid ...".
 */
public class Stat {
    private final int pid;

    private Stat(int pid) {
        this.pid = pid;
    }

    public static Stat get(int pid) throws IOException {
        String content = AndroidAppProcess.readLine(pid, "stat");
        try {
            return new Stat(Integer.parseInt(content.substring(0, content.indexOf(" ("))));
        } catch (RuntimeException e) {
            throw new IOException("Unreadable /proc/" + pid + "/stat", e);
        }
    }

    public int getPid() {
        return pid;
    }
}
