/*
 * Checks two ways into the panel: the swipe-up overlay strip that stays after FullscreenActivity
 * is destroyed, and the ongoing foreground notification from NotificationService. overlays()
 * filters Robolectric's window manager views down to TYPE_SYSTEM_ALERT windows. swipe() sends a
 * down/up pair on the strip with a real pause between them. The strip test must set both
 * preferences and the overlay permission before the panel opens.
 */
package com.nordevio.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The swipe-up strip that the closed panel leaves, and the notification that opens the panel. */
@RunWith(RobolectricTestRunner.class)
public class OverlayAndNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only system-alert windows count, so the activity's own windows never appear as a strip.
     */
    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static void swipe(View strip, float fromY, float toY, long pauseMillis) throws InterruptedException {
        // Both events share one down time; the up event's time is now + pauseMillis, and the
        // thread also really sleeps that long, so the gesture lasts pauseMillis by either clock.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        Thread.sleep(pauseMillis);
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + pauseMillis, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    // SwipeUpWindow is one instance for the process, holding the first context it is given, so
    // its whole life is in this one test.
    @Test
    public void closedPanelLeavesAStripWhoseQuickUpwardSwipeOpensIt() throws Exception {
        // With the landing-page flag set the panel opens directly, and with appInitialization set
        // the first-run app scan is skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Utility.PRE_LANDING_PAGE, true).putBoolean(Utility.appInitialization, true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<FullscreenActivity> panel = Robolectric.buildActivity(FullscreenActivity.class).setup();
        assertTrue(overlays().isEmpty());
        panel.pause().stop().destroy();
        // Destroying the panel leaves exactly one strip.
        assertEquals(1, overlays().size());
        View strip = overlays().get(0).findViewById(R.id.textview_swipe);

        // A 40 px upward swipe with no pause opens the panel in a new task, which it needs because
        // the strip is not an activity context.
        swipe(strip, 20, 20 - 40, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The same distance over 300 ms is too slow and starts nothing.
        swipe(strip, 20, 20 - 40, 300);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A downward swipe starts nothing.
        swipe(strip, 0, 40, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening the panel again removes the strip.
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void serviceShowsTheOngoingNotificationThatOpensThePanel() {
        // startCommand(0, 1) passes no flags and start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertEquals(Utility.NotificationID, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.tap_to_start), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification fires an intent that targets FullscreenActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FullscreenActivity.class.getName(), tap.getComponent().getClassName());
    }
}
