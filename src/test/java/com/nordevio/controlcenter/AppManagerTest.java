/*
 * Robolectric tests that drive AppManagerActivity, DialogAppInfo, DialogBackupInfo, the first-run
 * scan of FullscreenActivity and PackageChangeBroadcast against the real AppInfoDataSource. The
 * helpers seed and read the store, read the list adapter, tick row checkboxes and feed package
 * sizes in. Main-looper work queued by the code under test runs only when idle() or idleFor is
 * called, so tests call these before asserting on what a broadcast or a background task posted.
 */
package com.nordevio.controlcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app manager, its dialogs, and the store that the first-run scan and package changes keep. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens and closes its own data source, so the row is committed before any activity reads it.
     * The version is always "2.1", which the dialog test looks for.
     */
    private void store(String name, String packageName, long date) {
        AppInfo info = new AppInfo(name, packageName);
        info.setAppDate(date);
        info.setAppVersion("2.1");
        AppInfoDataSource dataSource = new AppInfoDataSource(app);
        dataSource.open();
        dataSource.saveAppInfoList(info);
        dataSource.close();
    }

    /**
     * An absent package yields the empty AppInfo, so asserting "" as the package means "not
     * stored".
     */
    private AppInfo stored(String packageName) {
        AppInfoDataSource dataSource = new AppInfoDataSource(app);
        dataSource.open();
        AppInfo info = dataSource.getAppInfo(packageName);
        dataSource.close();
        return info;
    }

    /**
     * Names in adapter order, which is the current sort order of the manager.
     */
    private static List<String> listed(AppManagerActivity manager) {
        ListView list = manager.findViewById(R.id.app_manager_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppInfo) list.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    /**
     * Builds a fresh row view for the position and clicks its checkbox. This works only because
     * binding the row wires the checkbox to the AppInfo at that position.
     */
    private static void check(AppManagerActivity manager, int position) {
        ListView list = manager.findViewById(R.id.app_manager_listview);
        list.getAdapter().getView(position, null, list).findViewById(R.id.app_checkbox).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task already queued on the main looper, such as posted results and delivered
     * broadcasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the activity's inner size observer directly, as a successful size query would, with
     * only codeSize set.
     */
    private static void size(AppManagerActivity manager, String packageName, long codeSize) throws Exception {
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = codeSize;
        manager.new PkgSizeObserver().onGetStatsCompleted(stats, true);
    }

    @Test
    public void firstRunScanStoresLaunchableAppsForTheManager() throws Exception {
        TestApps.install("com.example.notes", "Notes");
        TestApps.install("com.example.maps", "Maps");
        android.content.pm.PackageInfo hidden = new android.content.pm.PackageInfo();
        hidden.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(hidden);

        // The scan does not finish inside setup(), so the test polls the appInitialization flag
        // instead of asserting at once.
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        PanelTest.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Utility.appInitialization, false));

        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        List<String> names = listed(manager);
        // containsAll passes whatever else is listed, as long as both launchable apps are.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Maps", "Notes")));
        // The package with no launchable activity must not be stored: the lookup returns the empty
        // AppInfo.
        assertEquals("", stored("com.example.service").getAppPackage());
        assertEquals("1.0", stored("com.example.notes").getAppVersion());
        // The summary line starts with the count of listed rows.
        assertTrue(text(manager, R.id.app_info_textview).startsWith(names.size() + " apps"));
    }

    @Test
    public void sortsByNameSizeAndDateWithTotals() throws Exception {
        store("beta", "com.example.beta", 3000);
        store("Alpha", "com.example.alpha", 1000);
        store("Gamma", "com.example.gamma", 2000);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // The name sort ignores case: "beta" falls between Alpha and Gamma. A case-sensitive order
        // would put it last, since 'b' sorts after 'G'.
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), listed(manager));
        // Sizes not yet known count as 0.
        assertEquals("3 apps, 0Bytes in all", text(manager, R.id.app_info_textview));

        // Totals: 2048 + 1024 + 4096 = 7168 bytes, shown as 7KB.
        size(manager, "com.example.alpha", 2048);
        size(manager, "com.example.beta", 1024);
        size(manager, "com.example.gamma", 4096);
        assertEquals("3 apps, 7KB in all", text(manager, R.id.app_info_textview));

        // Size sorts largest first: Gamma 4096, Alpha 2048, beta 1024.
        manager.findViewById(R.id.sort_size_textView).performClick();
        assertEquals(Arrays.asList("Gamma", "Alpha", "beta"), listed(manager));
        // Date sorts newest first: beta 3000, Gamma 2000, Alpha 1000. The active label takes the
        // sortby color.
        manager.findViewById(R.id.sort_date_textView).performClick();
        assertEquals(Arrays.asList("beta", "Gamma", "Alpha"), listed(manager));
        assertEquals(app.getColor(R.color.sortby), ((TextView) manager.findViewById(R.id.sort_date_textView)).getCurrentTextColor());
        // Going back to name sort restores the ascending order.
        manager.findViewById(R.id.sort_name_textView).performClick();
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), listed(manager));
    }

    @Test
    public void batchUninstallRunsTheSelectedAppsOneAfterAnother() {
        store("Alpha", "com.example.alpha", 1000);
        store("Beta", "com.example.beta", 2000);
        store("Gamma", "com.example.gamma", 3000);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Ticking rows 0 and 1 selects Alpha and Beta, and the button shows the count.
        check(manager, 0);
        check(manager, 1);
        assertEquals("Uninstall (2)", text(manager, R.id.uninstall_button));

        // Only the first selected app's uninstall starts; the next waits for this result.
        manager.findViewById(R.id.uninstall_button).performClick();
        ShadowActivity.IntentForResult first = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.intent.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), first.intent.getData());
        // RESULT_OK drops Alpha from the list and the store, then starts Beta's uninstall.
        shadowOf(manager).receiveResult(first.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Beta", "Gamma"), listed(manager));
        assertEquals("", stored("com.example.alpha").getAppPackage());

        ShadowActivity.IntentForResult second = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(Uri.parse("package:com.example.beta"), second.intent.getData());
        // RESULT_CANCELED keeps Beta listed but ends the batch. Every check is cleared, the button
        // loses its count and the select-all box is hidden.
        shadowOf(manager).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Beta", "Gamma"), listed(manager));
        assertFalse(((AppInfo) ((ListView) manager.findViewById(R.id.app_manager_listview)).getAdapter().getItem(0)).isChecked());
        assertEquals("Uninstall", text(manager, R.id.uninstall_button));
        assertEquals(android.view.View.GONE, manager.findViewById(R.id.all_checkbox).getVisibility());
    }

    @Test
    public void appInfoDialogOpensTheAppAndItsUninstallComesBackToTheManager() throws Exception {
        TestApps.install("com.example.notes", "Notes");
        store("Notes", "com.example.notes", 1000);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.app_manager_listview);
        // A row click starts DialogAppInfo for result. That intent carries the extras the dialog
        // is then built from.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult info = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(DialogAppInfo.class.getName(), info.intent.getComponent().getClassName());

        DialogAppInfo dialog = Robolectric.buildActivity(DialogAppInfo.class, info.intent).setup().get();
        assertEquals("Notes", dialog.getTitle().toString());
        // The details text carries the version stored by store().
        assertTrue(text(dialog, R.id.app_info_textview).contains("2.1"));
        dialog.findViewById(R.id.details_button).performClick();
        Intent details = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        // The open button launches the package's launcher activity and finishes the dialog.
        dialog.findViewById(R.id.open_button).performClick();
        assertEquals("com.example.notes", shadowOf(dialog).getNextStartedActivity().getComponent().getPackageName());

        // A new dialog is built because the open button has already finished the previous one.
        dialog = Robolectric.buildActivity(DialogAppInfo.class, info.intent).setup().get();
        dialog.findViewById(R.id.uninstall_button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // The dialog's RESULT_OK intent, with the package in "uninstall", goes back as the result
        // of the info request. The manager then starts the system uninstaller for that package.
        shadowOf(manager).receiveResult(info.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        ShadowActivity.IntentForResult uninstall = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.intent.getData());
        // Accepting the uninstall empties the list and removes the row from the store.
        shadowOf(manager).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(0, listed(manager).size());
        assertEquals("", stored("com.example.notes").getAppPackage());
    }

    @Test
    public void backupCopiesTheSelectedApksIntoTheBackupFolder() throws Exception {
        String apk = TestApps.install("com.example.notes", "My Notes").applicationInfo.sourceDir;
        store("My Notes", "com.example.notes", 1000);
        // The backup writes into the external backup folder, so the storage permissions are
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        check(manager, 0);
        manager.findViewById(R.id.backup_button).performClick();
        Intent backupIntent = shadowOf(manager).getNextStartedActivity();
        // The packages extra ends each package with ";", even a single one.
        assertEquals("com.example.notes;", backupIntent.getStringExtra("packages"));

        final DialogBackupInfo dialog = Robolectric.buildActivity(DialogBackupInfo.class, backupIntent).setup().get();
        // The expected text is built from the same resource, with a count of 1 and the folder.
        final String done = app.getString(R.string.backup_done, 1, Utility.backupFolder);
        // The backup runs on a background thread and its completion is posted to the main looper.
        // Each poll therefore idles the looper before reading the text.
        PanelTest.await(() -> {
            idle();
            return text(dialog, R.id.backup_textview).equals(done);
        });
        // The copy must match the installed APK byte for byte. It is named after the app label
        // with the space removed: "My Notes" becomes MyNotes.apk.
        assertArrayEquals(Files.readAllBytes(new File(apk).toPath()),
                Files.readAllBytes(new File(Utility.backupFolder, "MyNotes.apk").toPath()));
    }

    private void packageChange(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // The explicit component delivers the intent to PackageChangeBroadcast alone.
        intent.setComponent(new ComponentName(app, PackageChangeBroadcast.class));
        app.sendBroadcast(intent);
        idle();
    }

    private Intent lastBroadcast() {
        // This list also holds the intents the tests send, so after packageChange the last entry
        // is the receiver's own event.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void packageChangesKeepTheStoreAndTheManagerCurrent() throws Exception {
        // The manager opens before the install, so the app can only reach its list through the
        // broadcast.
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TestApps.install("com.example.notes", "Notes");

        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals("Notes", stored("com.example.notes").getAppName());
        assertEquals(Utility.appInfoAddEvent, lastBroadcast().getAction());
        assertEquals("com.example.notes", lastBroadcast().getStringExtra("package"));
        assertEquals(Arrays.asList("Notes"), listed(manager));
        // getChildCount counts rows actually laid out, so the looper first runs any delayed
        // redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ListView) manager.findViewById(R.id.app_manager_listview)).getChildCount());

        // An app that is stored already sends no second event.
        int sent = shadowOf(app).getBroadcastIntents().size();
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // The +1 is the ADDED intent that packageChange itself sends; the receiver adds nothing.
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());

        // REMOVED deletes the row and sends appInfoRemoveEvent.
        packageChange(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals("", stored("com.example.notes").getAppPackage());
        assertEquals(Utility.appInfoRemoveEvent, lastBroadcast().getAction());
    }

    @Test
    public void aRemovedAppLeavesTheOpenManager() {
        store("Notes", "com.example.notes", 1000);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        assertEquals(Arrays.asList("Notes"), listed(manager));
        // An open manager drops the removed app from its list as well.
        packageChange(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(0, listed(manager).size());
    }

    @Test
    public void aStoredAppThatIsGoneRedrawsTheListOnlyOnce() throws Exception {
        // The stored package is not installed, so its icon and size cannot be resolved.
        store("Gone", "com.example.gone", 1000);
        Robolectric.buildActivity(AppManagerActivity.class).setup();
        // Each redraw binds the row again; a bind that asked for the icon once more would keep
        // the main looper busy for good.
        for (int i = 0; i < 10; i++) {
            // Sleeping gives background work real time to post back, and idleFor runs what it
            // posted; ten rounds cover repeated redraws.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Thread.sleep(200);
        // After the last sleep nothing may remain queued.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void theSelectionStaysCheckedWhenAnotherAppArrives() throws Exception {
        store("Alpha", "com.example.alpha", 1000);
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        check(manager, 0);
        // A newly added app reloads the list while Alpha is checked.
        TestApps.install("com.example.notes", "Notes");
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(Arrays.asList("Alpha", "Notes"), listed(manager));
        ListView list = manager.findViewById(R.id.app_manager_listview);
        // Alpha keeps its check across the reload, and the uninstall count still reads 1.
        assertTrue(((AppInfo) list.getAdapter().getItem(0)).isChecked());
        assertEquals("Uninstall (1)", text(manager, R.id.uninstall_button));
    }

    @Test
    public void openDoesNothingForAnAppWithoutALauncher() {
        android.content.pm.PackageInfo keyboard = new android.content.pm.PackageInfo();
        keyboard.packageName = "com.example.keyboard";
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        // Only the package extra is given. The installed package has no launcher activity, so the
        // open button starts nothing.
        Intent intent = new Intent(app, DialogAppInfo.class).putExtra("package", "com.example.keyboard");
        DialogAppInfo dialog = Robolectric.buildActivity(DialogAppInfo.class, intent).setup().get();
        dialog.findViewById(R.id.open_button).performClick();
        assertEquals(null, shadowOf(dialog).getNextStartedActivity());
    }
}
