package com.nordevio.controlcenter;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that FullscreenActivity asks the user to enable, so that it may lock the
 * screen; its policy, force-lock, is in res/xml/device_admin.xml.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
