package com.nordevio.controlcenter.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A running process, named after the first argument of its command line, which is an app's
 * process name ("com.example" or "com.example:remote").
 */
public class AndroidAppProcess {
    public final String name;
    public final int pid;

    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc", String.valueOf(pid), "cmdline")), StandardCharsets.UTF_8);
        int end = cmdline.indexOf('\0');
        name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }

    public Stat stat() throws IOException {
        return Stat.get(pid);
    }
}
