package com.nordevio.controlcenter.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The contents of /proc/[pid]/stat: "pid (comm) state ppid ...".
 */
public class Stat {
    private final int pid;

    private Stat(int pid) {
        this.pid = pid;
    }

    public static Stat get(int pid) throws IOException {
        String content = new String(Files.readAllBytes(Paths.get("/proc", String.valueOf(pid), "stat")), StandardCharsets.UTF_8);
        int open = content.indexOf(" (");
        try {
            return new Stat(Integer.parseInt(content.substring(0, open)));
        } catch (RuntimeException e) {
            throw new IOException("Unreadable /proc/" + pid + "/stat", e);
        }
    }

    public int getPid() {
        return pid;
    }
}
