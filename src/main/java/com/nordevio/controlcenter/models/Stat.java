package com.nordevio.controlcenter.models;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The contents of /proc/[pid]/stat: "pid (comm) state ppid ...".
 */
public class Stat {
    private final int pid;

    private Stat(int pid) {
        this.pid = pid;
    }

    public static Stat get(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat"), StandardCharsets.UTF_8));
        String content;
        try {
            content = reader.readLine();
        } finally {
            reader.close();
        }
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
