/*
 * Runs the app as a sticky foreground service whose notification shows the app name and a
 * tap-to-start message, and it offers no binding.
 */
package com.nordevio.controlcenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class NotificationService extends Service {
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, so each start re-posts the notification under the same
        // fixed ID instead of adding another one.
        startForeground(Utility.NotificationID, Utility.getNotification(context, getResources().getString(R.string.app_name),getResources().getString(R.string.tap_to_start)));

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
