/*
 * Runs MemoryBoostActivity under Robolectric against real OS processes, started through bash's
 * exec -a so that each /proc cmdline begins with an app's process name. A shadow ActivityManager
 * answers per-pid Dalvik PSS from a static map and records the packages passed to
 * killBackgroundProcesses. setUp clears that static state and reports 90% of the machine's memory
 * as used; tearDown destroys every spawned process. Each test opens the screen, waits for the list
 * adapter to appear, then checks how rows are grouped, ordered and checked, what a boost kills,
 * and the optimized toast.
 */
package com.nordevio.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The memory boost screen on real processes of this machine, named as apps' processes are. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryBoostTest.ShadowProcessActivityManager.class)
public class MemoryBoostTest {

    /** The system's answers that Robolectric lacks: each process's memory, and what was killed. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessActivityManager extends ShadowActivityManager {
        /**
         * PSS in KB keyed by pid; static because Robolectric creates the shadow instance and the
         * test fills the map directly, so setUp must clear it between tests.
         */
        static final Map<Integer, Integer> pss = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per requested pid, in the same order; a pid the test never
            // registered, such as another process on the machine, reports 1000 KB.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pss.getOrDefault(pids[i], 1000);
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Only records the package name; the spawned sleep processes stay alive until tearDown
            // destroys them.
            killed.add(packageName);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Process> processes = new ArrayList<>();
    private long totalMemory;

    @Before
    public void setUp() {
        ShadowProcessActivityManager.pss.clear();
        ShadowProcessActivityManager.killed.clear();
        // Takes the second whitespace-separated field of the total-memory string and multiplies it
        // by 1024, so a field of 8000 gives 8192000.
        totalMemory = Long.parseLong(Utility.getTotalMemory().split("\\s+")[1]) * 1024;
        setUsedPercent(90);
    }

    @After
    public void tearDown() {
        for (Process process : processes) {
            process.destroy();
        }
    }

    private void setUsedPercent(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Multiplying before dividing keeps precision; with totalMemory 1000000 and 90 percent,
        // availMem is 1000000 * 10 / 100 = 100000.
        info.availMem = totalMemory * (100 - percent) / 100;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** A process whose command line starts with processName, as an app's process has. */
    private void startProcess(String processName, int pssKb) throws Exception {
        // exec -a replaces bash with sleep and makes processName its argv[0]; the 30 s sleep ends
        // the process even if tearDown is never reached.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + processName + " sleep 30").start();
        processes.add(process);
        // The pid is narrowed to int so it matches the shadow's map key and the pids the screen
        // queries.
        int pid = (int) process.pid();
        ShadowProcessActivityManager.pss.put(pid, pssKb);
        // Until exec completes, the cmdline still shows bash, and reading it can fail while the
        // process starts, which counts as not ready yet.
        PanelTest.await(() -> {
            try {
                return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")), StandardCharsets.UTF_8)
                        .startsWith(processName + "\0");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static MemoryBoostActivity openLoaded() throws InterruptedException {
        final MemoryBoostActivity boost = Robolectric.buildActivity(MemoryBoostActivity.class).setup().get();
        final ListView list = boost.findViewById(R.id.app_manager_listview);
        // The list is filled off the main thread, so each poll idles the main looper to deliver
        // posted results; a non-null adapter means loading has finished.
        PanelTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null;
        });
        return boost;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMergesAndBoostsRunningApps() throws Exception {
        TestApps.install("com.example.notes", "Notes");
        TestApps.install("com.android.contacts", "Contacts");
        startProcess("com.example.notes", 30000);
        startProcess("com.example.notes:sync", 12000);
        startProcess("com.android.contacts", 50000);
        // Prefix-matched system packages are left out.
        TestApps.install("com.google.android.gms.persistent", "Services");
        startProcess("com.google.android.gms.persistent", 60000);

        MemoryBoostActivity boost = openLoaded();
        assertEquals(Utility.getMemoryUsageAmount(app),
                ((TextView) boost.findViewById(R.id.task_info_textview)).getText().toString());
        ListView list = boost.findViewById(R.id.app_manager_listview);
        // Two rows: the gms process is excluded, and the two notes processes merge into one row.
        assertEquals(2, list.getAdapter().getCount());
        TaskInfo notes = (TaskInfo) list.getAdapter().getItem(0);
        TaskInfo contacts = (TaskInfo) list.getAdapter().getItem(1);
        assertEquals("Notes", notes.getAppName());
        // The two notes processes add up: 30000 + 12000 = 42000 KB.
        assertEquals(42000, notes.getMemorySize());
        assertTrue(notes.isChecked());
        // A keep-list app comes last, unchecked, whatever its memory.
        assertEquals("Contacts", contacts.getAppName());
        assertTrue(contacts.isIgnored());
        assertFalse(contacts.isChecked());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2 processes", text(row, R.id.app_process_textview));
        // 42000 KB is shown in whole MB: 42000 / 1024 = 41.
        assertEquals("41 MB", text(row, R.id.app_size_textview));
        assertEquals("1 process" + app.getString(R.string.advice),
                text(list.getAdapter().getView(1, null, list), R.id.app_process_textview));
        // Only checked rows count toward the button label, so it shows the 41 MB of Notes and
        // nothing for the keep-listed Contacts.
        assertEquals("BOOST (41 MB)", ((TextView) boost.findViewById(R.id.boost_button)).getText().toString());

        boost.findViewById(R.id.boost_button).performClick();
        // The boost completes asynchronously; a freed row becomes unchecked, which marks the end
        // of the boost.
        PanelTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !notes.isChecked();
        });
        assertTrue(ShadowProcessActivityManager.killed.contains("com.example.notes"));
        assertFalse(ShadowProcessActivityManager.killed.contains("com.android.contacts"));

        // Used memory drops from 90% to 75% after the boost; once 4.3 s of looper time has passed,
        // the result reads 90 - 75 = 15.0.
        setUsedPercent(75);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300));
        assertEquals("15.0", ((TextView) boost.findViewById(R.id.boosted_textview)).getText().toString());
        assertEquals(app.getString(R.string.boosted), ((TextView) boost.findViewById(R.id.freeable_textview)).getText().toString());
    }

    @Test
    public void boostThatFreesNothingSaysOptimizedAndTheNextOpenWithin5sToo() throws Exception {
        MemoryBoostActivity boost = openLoaded();
        assertNull(ShadowToast.getTextOfLatestToast());
        // No processes were started for this test, so nothing is freeable and the amount reads 0.
        assertEquals("0", ((TextView) boost.findViewById(R.id.memory_textview)).getText().toString());
        boost.findViewById(R.id.boost_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300));
        assertEquals(app.getString(R.string.optimized), ((TextView) boost.findViewById(R.id.boosted_textview)).getText().toString());

        // A second open right after a boost that freed nothing shows the device_optimized toast.
        Robolectric.buildActivity(MemoryBoostActivity.class).setup();
        assertEquals(app.getString(R.string.device_optimized), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The boost 6 s ago, by the wall clock that the screen reads.
        Utility.saveDataLong(boost, Utility.OPTIMIZED_TIME, System.currentTimeMillis() - 6000);
        Robolectric.buildActivity(MemoryBoostActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
