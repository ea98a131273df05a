/*
 * Drives FullscreenActivity, the control panel, through Robolectric. Icons and backgrounds are
 * identified by the resource id each drawable was created from, and effects are checked through
 * system shadows, the latest dialog and the intents that were started. setUp sets
 * appInitialization so the first-run scan does not run; openPanel also sets the landing-page flag
 * so the panel opens instead of redirecting. await is static and package-visible so
 * MemoryBoostTest can poll work that runs on other threads.
 */
package com.nordevio.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The control panel, FullscreenActivity, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default shared preferences that the app reads, so edits here steer its
     * startup path.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first-run app scan is AppManagerTest's; here it would only run beside each test.
        prefs.edit().putBoolean(Utility.appInitialization, true).commit();
    }

    private FullscreenActivity openPanel() {
        // Without this flag a first start goes to the landing page, as
        // firstStartOpensLandingPageThenPanel shows.
        prefs.edit().putBoolean(Utility.PRE_LANDING_PAGE, true).commit();
        return Robolectric.buildActivity(FullscreenActivity.class).setup().get();
    }

    private static int iconOf(View view) {
        // Asserts compare resource ids, not bitmaps, so a wrong icon fails by its id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock; delayed work
        // needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, then asserts once more so a timeout fails as
        // an assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Checks that the latest dialog asks with messageId, accepts it, and returns what it starts. */
    private ShadowActivity.IntentForResult accept(Activity activity, int messageId) {
        // The latest dialog from anywhere in the test, so call this right after the action that
        // shows the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(messageId), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the click posts run before the started activity is read.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void firstStartOpensLandingPageThenPanel() {
        // Without the landing-page flag the panel finishes at once, starts the landing page and
        // starts NotificationService.
        FullscreenActivity first = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent landingIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), landingIntent.getComponent().getClassName());
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, landingIntent).setup().get();
        // The start button sets the flag and starts the panel.
        landing.findViewById(R.id.button_start).performClick();
        assertTrue(prefs.getBoolean(Utility.PRE_LANDING_PAGE, false));
        Intent panelIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), panelIntent.getComponent().getClassName());

        FullscreenActivity panel = Robolectric.buildActivity(FullscreenActivity.class, panelIntent).setup().get();
        assertFalse(panel.isFinishing());
        // Without the overlay permission the panel asks for it.
        ShadowActivity.IntentForResult request = accept(panel, R.string.allow_swipe_up);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The overlay permission request uses request code 102.
        assertEquals(102, request.requestCode);
    }

    @Test
    public void wifiButtonTurnsWifiOffAndOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled before the panel opens, so the first icon is the enabled one.
        wifi.setWifiEnabled(true);
        FullscreenActivity panel = openPanel();
        View button = panel.findViewById(R.id.button_wifi);
        assertEquals(R.mipmap.ic_wifi_enable, iconOf(button));

        button.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.mipmap.ic_wifi, iconOf(button));
        assertEquals(R.drawable.selector_round, backgroundOf(button));

        // The background switches at once; the icon follows after its animation, checked 700 ms
        // on.
        button.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.selector_round_enable, backgroundOf(button));
        // The animation ends on the enabled icon; the internet check, 3 s on, is not reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(R.mipmap.ic_wifi_enable, iconOf(button));
        // A state-change broadcast keeps the enabled icon and leaves the no-connection image
        // hidden.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(R.mipmap.ic_wifi_enable, iconOf(button));
        assertEquals(View.GONE, panel.findViewById(R.id.image_no_connection).getVisibility());
    }

    @Test
    public void statusIconsFollowTheirSettingsAndOpenThem() {
        ContentResolver resolver = app.getContentResolver();
        // Airplane mode on gives the enabled icon, mobile_data 0 the plain icon on a plain
        // background, and high-accuracy location the enabled icon.
        Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, 1);
        Settings.Global.putInt(resolver, "mobile_data", 0);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        prefs.edit().putBoolean(Utility.PRE_LANDING_PAGE, true).commit();
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        FullscreenActivity panel = controller.get();

        assertEquals(R.mipmap.ic_airplane_mode_enable, iconOf(panel.findViewById(R.id.button_airplane_mode)));
        assertEquals(R.mipmap.ic_mobile, iconOf(panel.findViewById(R.id.button_mobile)));
        assertEquals(R.drawable.selector_round, backgroundOf(panel.findViewById(R.id.button_mobile)));
        assertEquals(R.mipmap.ic_location_enable, iconOf(panel.findViewById(R.id.button_location)));
        // Bluetooth is checked again a second after the panel shows, for an adapter still starting.
        assertEquals(R.mipmap.ic_bluetooth, iconOf(panel.findViewById(R.id.button_bluetooth)));
        // Resuming schedules the recheck; the adapter is enabled after that, so the icon changes
        // only when 1 s of looper time passes.
        controller.pause().resume();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(R.mipmap.ic_bluetooth, iconOf(panel.findViewById(R.id.button_bluetooth)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.mipmap.ic_bluetooth_enable, iconOf(panel.findViewById(R.id.button_bluetooth)));

        // Parallel arrays: clicking buttons[i] must start an activity with actions[i].
        int[] buttons = {R.id.button_airplane_mode, R.id.button_bluetooth, R.id.button_location,
                R.id.button_settings, R.id.button_battery};
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_SETTINGS, Intent.ACTION_POWER_USAGE_SUMMARY};
        for (int i = 0; i < buttons.length; i++) {
            panel.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], shadowOf(panel).getNextStartedActivity().getAction());
        }
        panel.findViewById(R.id.button_mobile).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockButtonLocksThroughDeviceAdmin() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);

        FullscreenActivity panel = openPanel();
        // With no admin active, a tap shows the explanation dialog and does not lock.
        panel.findViewById(R.id.button_turn_off).performClick();
        assertFalse(keyguard.isKeyguardLocked());
        ShadowActivity.IntentForResult request = accept(panel, R.string.admin_explanation);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A canceled result leaves the device unlocked; only RESULT_OK locks it.
        shadowOf(panel).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(keyguard.isKeyguardLocked());
        shadowOf(panel).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(keyguard.isKeyguardLocked());

        // Once the admin is active, a tap locks at once and closes the panel.
        shadowOf(keyguard).setKeyguardLocked(false);
        shadowOf(dpm).setActiveAdmin(admin);
        FullscreenActivity again = openPanel();
        again.findViewById(R.id.button_turn_off).performClick();
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(again.isFinishing());
    }

    /**
     * The scale is fixed at 100, so level equals the percentage: level 12 gives 12%.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryMeterShowsLevelChargingAndBand() {
        FullscreenActivity panel = openPanel();
        ProgressBar meter = panel.findViewById(R.id.progress_bar_battery);
        View charging = panel.findViewById(R.id.image_charging);

        app.sendBroadcast(battery(12, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(12, meter.getProgress());
        assertEquals("12%", ((TextView) panel.findViewById(R.id.text_battery)).getText().toString());
        assertEquals(View.VISIBLE, charging.getVisibility());
        // 12% falls in band 4.
        assertEquals(R.drawable.progress_drawable_vertical_4, shadowOf(meter.getProgressDrawable()).getCreatedFromResId());

        app.sendBroadcast(battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals(View.GONE, charging.getVisibility());
    }

    @Test
    public void batteryBandsChangeAtTheirThresholds() {
        FullscreenActivity panel = openPanel();
        ProgressBar meter = panel.findViewById(R.id.progress_bar_battery);
        // Pairs of {level, band}, each boundary tested on both sides: 30 and up is band 0, 20-29
        // band 1, 15-19 band 2, 13-14 band 3, 10-12 band 4, 5-9 band 5, 0-4 band 6.
        int[][] levelToBand = {{30, 0}, {29, 1}, {20, 1}, {19, 2}, {15, 2}, {14, 3}, {13, 3}, {12, 4},
                {10, 4}, {9, 5}, {5, 5}, {4, 6}, {0, 6}};
        for (int[] pair : levelToBand) {
            app.sendBroadcast(battery(pair[0], BatteryManager.BATTERY_STATUS_DISCHARGING));
            idle();
            // The expected drawable is looked up by name; the "level N" message names the failing
            // pair.
            int band = panel.getResources().getIdentifier("progress_drawable_vertical_" + pair[1], "drawable", app.getPackageName());
            assertEquals("level " + pair[0], band, shadowOf(meter.getProgressDrawable()).getCreatedFromResId());
        }
    }

    /** A drag by touch from the slider's left end to fraction of its width, as a user makes it. */
    private static void drag(DiscreteSeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float left = bar.getPaddingLeft();
        // x is the left padding plus fraction of the track width: width 200 with padding 10 on
        // each side and fraction 0.5 gives 10 + 0.5 * 180 = 100.
        float x = left + fraction * (bar.getWidth() - left - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Down at the left end, then a move and an up at x, 50 ms apart, so the slider sees a drag
        // and not a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void slidersSetVolumeAndBrightness() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        FullscreenActivity panel = openPanel();

        DiscreteSeekBar volume = panel.findViewById(R.id.seekbar_media_volume);
        drag(volume, 0.5f);
        // Volume is progress scaled to the stream maximum: progress 50 with a maximum of 15 gives
        // round(7.5) = 8; the next check proves the drag moved the slider.
        assertEquals(Math.round(volume.getProgress() / 100f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        DiscreteSeekBar brightness = panel.findViewById(R.id.seekbar_brightness);
        drag(brightness, 0.8f);
        // The latest dialog is still the overlay request from opening, so a brightness drag with
        // write permission asks nothing.
        assertEquals(app.getString(R.string.allow_swipe_up),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        int value = brightness.getProgress();
        // The window gets progress / 100 and the system setting gets it scaled to 255: progress 80
        // gives 0.8 and 204.
        assertEquals(value / 100f, panel.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(Math.round(value / 100f * 255f),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // Without the write-settings permission a drag asks for it, and still sets the window.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        drag(brightness, 0.3f);
        assertEquals(brightness.getProgress() / 100f, panel.getWindow().getAttributes().screenBrightness, 0.001f);
        ShadowActivity.IntentForResult request = accept(panel, R.string.adjust_brightness);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        // The request opens the write-settings screen for this package's URI.
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
    }

    @Test
    public void clockShortcutResolvesAndStartsTheClockApp() throws Exception {
        TestApps.install("com.android.deskclock", "Clock");
        FullscreenActivity panel = openPanel();
        panel.findViewById(R.id.button_clock).performClick();
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.android.deskclock", started.getComponent().getPackageName());
        // The clock tap starts the installed clock package and stores its name.
        assertEquals("com.android.deskclock", prefs.getString(Utility.PRE_CLOCK_PACKAGE, ""));
    }

    @Test
    public void flashlightTogglesTheCamera2Torch() throws Exception {
        // Camera "0" reports an available flash, and its torch starts off.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        final CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);
        cameras.setTorchMode("0", false);
        FullscreenActivity panel = openPanel();
        View flash = panel.findViewById(R.id.button_flashlight);

        flash.performClick();
        // The icon changes at once, while the torch mode is set asynchronously, hence await.
        assertEquals(R.mipmap.ic_flashlight_enable, iconOf(flash));
        await(() -> shadowOf(cameras).getTorchMode("0"));
        flash.performClick();
        assertEquals(R.mipmap.ic_flashlight, iconOf(flash));
        await(() -> !shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void flashlightBelowMUsesThePanelsSurfaceHolder() {
        FullscreenActivity panel = openPanel();
        SurfaceView surface = panel.findViewById(R.id.surface_flashlight);
        // On the pre-M path the panel registers itself as the surface holder's callback.
        assertTrue(shadowOf(surface).getFakeSurfaceHolder().getCallbacks().contains(panel));

        FlashLight flashLight = new FlashLight(surface.getHolder());
        flashLight.turnOn(true);
        assertTrue(flashLight.getIsOn());
        flashLight.turnOn(false);
        assertFalse(flashLight.getIsOn());
        flashLight.turnOn(true);
        flashLight.stopPreview();
        // After stopPreview, cleanUp leaves the light reported off.
        flashLight.cleanUp();
        assertFalse(flashLight.getIsOn());
    }

    @Test
    public void popupMenuSwitchesLayoutModeAndMarksIt() {
        FullscreenActivity panel = openPanel();
        View advanced = panel.findViewById(R.id.advanced_layout1);
        // The panel opens in standard mode with the advanced rows hidden.
        assertEquals(View.GONE, advanced.getVisibility());

        panel.findViewById(R.id.image_settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The current mode carries the check mark.
        assertEquals(R.mipmap.ic_check_mark, shadowOf(menu.getMenu().findItem(R.id.menu_standard).getIcon()).getCreatedFromResId());
        // Calls the listener directly, as a menu item tap would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_advanced));
        assertEquals(View.VISIBLE, advanced.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.advanced_layout3).getVisibility());
        assertTrue(prefs.getBoolean(Utility.PRE_ADVANCED_OPTION, false));

        panel.findViewById(R.id.image_settings2).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(R.mipmap.ic_check_mark, shadowOf(menu.getMenu().findItem(R.id.menu_advanced).getIcon()).getCreatedFromResId());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_rate));
        // Rate opens the market URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(panel).getNextStartedActivity().getDataString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_standard));
        assertEquals(View.GONE, advanced.getVisibility());
    }

    @Test
    public void automaticBrightnessComesBackWhenThePanelCloses() {
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        prefs.edit().putBoolean(Utility.PRE_LANDING_PAGE, true).commit();
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        // Opening the panel switches automatic brightness to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Back from a settings screen that the panel opened.
        controller.pause().resume();
        controller.pause().stop().destroy();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void shortcutsOpenNothingUntilTheirAppIsInstalled() throws Exception {
        FullscreenActivity panel = openPanel();
        // Robolectric drops the calculator and gallery selectors and would offer this app's
        // launcher, which a device would not; with it disabled no app answers.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, FullscreenActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        int[] shortcuts = {R.id.button_camera, R.id.button_calculator, R.id.button_clock,
                R.id.button_gallery, R.id.button_file_manager};
        // While no app answers, each shortcut starts nothing.
        for (int id : shortcuts) {
            panel.findViewById(id).performClick();
            assertEquals(null, shadowOf(panel).getNextStartedActivity());
        }
        // Once a calculator is installed, its shortcut starts that package.
        TestApps.install("com.android.calculator2", "Calculator");
        panel.findViewById(R.id.button_calculator).performClick();
        assertEquals("com.android.calculator2", shadowOf(panel).getNextStartedActivity().getComponent().getPackageName());
    }
}
