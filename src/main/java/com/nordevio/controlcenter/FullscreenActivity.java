/*
 * Runs a full-screen control panel: wifi is toggled directly, and the airplane, bluetooth, mobile
 * data and location buttons show their state and open the matching system settings screens. It
 * also has media-volume and brightness sliders, a battery gauge, a flashlight, app shortcuts and a
 * screen-lock button. onCreate builds the views, registers one receiver for battery and wifi
 * broadcasts, starts NotificationService, then either hands over to LandingPageActivity or asks
 * for overlay permission. onResume refreshes every indicator and hides the swipe-up overlay;
 * onDestroy restores the saved brightness mode, turns the flash off and shows the overlay again.
 * The wifi click handler and updateWifiConnectionStatus share the changingOn, changingOff and
 * checkingInternet flags, and onResume and onDestroy share brightnessMode.
 */
package com.nordevio.controlcenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements SurfaceHolder.Callback so the holder of the surface_flashlight view is kept in
 * mHolder, which the FlashLight object used below Android M is built with or given later.
 */
public class FullscreenActivity extends Activity implements SurfaceHolder.Callback {
    ImageButton           buttonWifi, buttonAirplaneMode, buttonBluetooth, buttonMobile, buttonLocation, buttonSettings, buttonTurnOff;
    ImageButton           buttonCamera, buttonCalculator, buttonClock, buttonGallery, buttonFileManager, buttonFlashlight, buttonAppManager, buttonMemoryBoost;
    ImageView             buttonBattery, imageCharging, imageSettings, imageSettings2;
    ProgressBar           progressBarBattery;
    TextView              textBattery;
    LinearLayout          advancedLayout1, advancedLayout2, advancedLayout3;
    DiscreteSeekBar       seekbarMediaVolume, seekbarBrightness;
    ImageView             imageNoConnection;
    BroadcastReceiver     internalReceiver;
    Intent                receiverIntent;
    WifiManager           wifiManager;
    DevicePolicyManager   devicePolicyManager;
    AudioManager          audioManager;
    ComponentName         devicePolicyAdmin;
    /**
     * Below M this is created on the first flashlight tap and set back to null when a tap turns
     * the light off, so each on-cycle uses a new FlashLight.
     */
    FlashLight            flashLight          = null;
    Context               context;
    /**
     * Brightness mode that onDestroy writes back. It stays MANUAL unless onResume finds the system
     * in automatic mode, in which case it records AUTOMATIC before switching the system to manual.
     */
    int                   brightnessMode      = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    LinearLayout          llBackground;
    LinearLayout          llUp;
    /**
     * Set by the wifi click handler right after it asks for a state change.
     * updateWifiConnectionStatus clears each one once wifi reports the requested state, and the
     * icon does not change until then.
     */
    boolean               changingOff         = false;
    boolean               changingOn          = false;
    /**
     * True only after this screen turned wifi on; the delayed internet check in
     * updateWifiConnectionStatus runs only while it is set.
     */
    boolean               checkingInternet    = false;
    /**
     * Brightness on the system 0 to 255 scale, kept by the slider listener and written to settings
     * when the user lifts a finger.
     */
    int                   brightnessValue     = 0;
    /**
     * Placeholder maximum until initView replaces it with the real STREAM_MUSIC maximum, before
     * any volume mapping uses it.
     */
    int                   maxMediaVolume      = 15;
    /**
     * Null before surfaceCreated and again after surfaceDestroyed, so a FlashLight built during
     * those times receives a null holder.
     */
    SurfaceHolder         mHolder;

    // flash
    CameraManager         cameraManager;
    /**
     * Torch state for Android M and later. The flashlight button reads it to pick the icon, and
     * the worker thread in turnOnFlashlight flips it.
     */
    boolean               isFlashOn           = false;

    // shared preferences
    SharedPreferences     sharedPrefs;

    /**
     * Creates the panel. The order of calls matters: initView must run before registerReceiver
     * because the receiver writes to views found there, and registerReceiver sets wifiManager
     * before registering, since the sticky battery broadcast can call the receiver at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide-in-from-bottom transition when the panel opens.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        setContentView(R.layout.activity_fullscreen);
        context = this;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        initAppData();
        initView();
        initBackground();
        registerReceiver();
        startNotificationService();

        // Until the landing-page flag is saved, the panel closes at once and opens
        // LandingPageActivity. The receiver registered above is still released, because finish
        // leads to onDestroy.
        if (!sharedPrefs.getBoolean(Utility.PRE_LANDING_PAGE, false)) {
            finish();
            Intent intent = new Intent(this, LandingPageActivity.class);
            startActivity(intent);
        } else {
            floatingWindowConfirmDialog();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Undoes what the panel changed: it drops the receiver, restores the brightness mode and turns
     * the flash off, then shows the swipe-up overlay again.
     */
    @Override
    public void onDestroy() {
        // Pairs with the single registration made in onCreate.
        unregisterReceiver(internalReceiver);
        try {
            // Writes back the mode remembered in onResume. If the system was in automatic mode it
            // is restored; otherwise manual is written again. Without write-settings permission
            // the SecurityException is printed and the mode stays as it is.
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Below M the legacy FlashLight object releases the camera. On M and later, the first
        // camera that reports a flash unit has its torch set off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (flashLight != null) {
                flashLight.cleanUp();
            }
        } else {
            try {
                if (cameraManager != null) {
                    for (String id : cameraManager.getCameraIdList()) {
                        // Each camera id is checked for a flash unit; the loop stops at the first
                        // one found, the same camera that turnOnFlashlight toggles.
                        Boolean flashAvailable = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (flashAvailable) {
                            isFlashOn = false;
                            cameraManager.setTorchMode(id, isFlashOn);
                            break;
                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        // Pairs with removeSwipeUpWindow in onResume: the overlay is hidden while the panel is
        // shown and returns when it is destroyed.
        addSwipeUpWindow();
        super.onDestroy();
    }

    /**
     * Refreshes everything that may have changed while the panel was away: the slider positions,
     * the toggle icons, the brightness mode and the memory icon.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Maps the current stream volume to the 0 to 100 slider. For example, volume 9 with a
        // maximum of 15 gives 0.6, so the slider shows 60.
        seekbarMediaVolume.setProgress(Math.round(((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxMediaVolume) * 100f));
        try {
            brightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            // Maps system brightness 0 to 255 to percent. For example, 128 / 255 is about 0.502,
            // which rounds to 50.
            seekbarBrightness.setProgress(Math.round(((float)brightnessValue / 255f) * 100f));
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        updateWifiConnectionStatus();
        updateAirplaneModeStatus();
        updateBluetoothStatus();
        updateMobileDataStatus();
        updateLocationServiceStatus();
        try {
          // An automatic mode found here is the value onDestroy writes back; a later resume finds
          // the manual mode set below and keeps it. Forcing manual mode makes the
          // SCREEN_BRIGHTNESS value written by the slider the one the system applies. Without
          // write-settings permission, putInt throws SecurityException, which is swallowed, and
          // the mode stays as it was.
          // disable automatic brightness mode
          if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
              brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
              try {
                  android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
              } catch (SecurityException e) {
                  e.printStackTrace();
              }
          }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updateMemoryBoostStatus();
        removeSwipeUpWindow();
    }

    /**
     * Looks up every view, sets the advanced layout from preferences, and attaches all click and
     * slider listeners. The listeners read wifiManager, audioManager and cameraManager only when
     * they run, not when they are attached.
     */
    private void initView() {
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Names the DeviceAdmin receiver that lockNow and the add-admin request refer to.
        devicePolicyAdmin = new ComponentName(this, DeviceAdmin.class);

        buttonWifi = (ImageButton) findViewById(R.id.button_wifi);
        buttonAirplaneMode = (ImageButton) findViewById(R.id.button_airplane_mode);
        buttonBluetooth = (ImageButton) findViewById(R.id.button_bluetooth);
        buttonMobile = (ImageButton) findViewById(R.id.button_mobile);
        buttonLocation = (ImageButton) findViewById(R.id.button_location);
        buttonSettings = (ImageButton) findViewById(R.id.button_settings);
        buttonTurnOff = (ImageButton) findViewById(R.id.button_turn_off);
        progressBarBattery = (ProgressBar) findViewById(R.id.progress_bar_battery);
        buttonBattery = (ImageView) findViewById(R.id.button_battery);
        imageCharging = (ImageView) findViewById(R.id.image_charging);
        imageNoConnection = (ImageView) findViewById(R.id.image_no_connection);
        seekbarMediaVolume = (DiscreteSeekBar) findViewById(R.id.seekbar_media_volume);
        seekbarBrightness = (DiscreteSeekBar) findViewById(R.id.seekbar_brightness);
        buttonCamera = (ImageButton) findViewById(R.id.button_camera);
        buttonCalculator = (ImageButton) findViewById(R.id.button_calculator);
        buttonClock = (ImageButton) findViewById(R.id.button_clock);
        buttonGallery = (ImageButton) findViewById(R.id.button_gallery);
        buttonFileManager = (ImageButton) findViewById(R.id.button_file_manager);
        buttonFlashlight = (ImageButton) findViewById(R.id.button_flashlight);
        buttonAppManager = (ImageButton) findViewById(R.id.button_app_manager);
        buttonMemoryBoost = (ImageButton) findViewById(R.id.button_memory_boost);
        imageSettings = (ImageView) findViewById(R.id.image_settings);
        imageSettings2 = (ImageView) findViewById(R.id.image_settings2);
        advancedLayout1 = (LinearLayout) findViewById(R.id.advanced_layout1);
        advancedLayout2 = (LinearLayout) findViewById(R.id.advanced_layout2);
        advancedLayout3 = (LinearLayout) findViewById(R.id.advanced_layout3);
        textBattery = (TextView) findViewById(R.id.text_battery);
        ((SurfaceView) findViewById(R.id.surface_flashlight)).getHolder().addCallback(this);

        // Shows or hides the three advanced rows according to the saved preference before any
        // listener is attached.
        updateLayoutMode();

        // Off: clears checkingInternet so a pending internet check does nothing, asks wifi to turn
        // off, and sets changingOff so broadcasts arriving before wifi is off do not redraw the
        // icon. On: sets changingOn first, then asks for wifi, then plays the animation.
        buttonWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiManager.isWifiEnabled()) {
                    checkingInternet = false;
                    wifiManager.setWifiEnabled(false);
                    changingOff = true;

                    // Show wifi as off immediately
                    buttonWifi.setBackgroundResource(R.drawable.selector_round);
                    buttonWifi.setImageResource(R.mipmap.ic_wifi);
                } else {
                    checkingInternet = true;
                    changingOn = true;
                    wifiManager.setWifiEnabled(true);
                    wifiOnAnimation();
                }
            }
        });

        buttonAirplaneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        });

        buttonBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        buttonMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the data usage screen of the system Settings app by its explicit package
                // and class name, not by an intent action.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(intent);
            }
        });

        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });

        buttonTurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lockNow needs this app to be an active device admin. Otherwise the user is asked
                // to enable it, and onActivityResult locks once that succeeds.
                if (isDevicePolicyReceiverActive()) {
                    // Locks the device, then closes the panel so it is not on top after unlock.
                    devicePolicyManager.lockNow();
                    finish();
                } else {
                    deviceAdminConfirmDialog();
                }
            }
        });

        // The battery image and the charging icon both open the system power usage screen.
        buttonBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            }
        });

        imageCharging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            }
        });

        // The no-connection icon opens wifi settings and shows the no-internet message in a long
        // toast.
        imageNoConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Must be read before the slider is set below, otherwise the mapping would use the
        // placeholder maximum of 15.
        maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbarMediaVolume.setProgress(Math.round(((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxMediaVolume) * 100f));
        seekbarMediaVolume.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Turns slider percent into a volume step. For example, 60 with a maximum of 15
                // gives 9.0, so step 9. Flags 0 set the volume without showing the system volume
                // UI.
                int volume = Math.round((value / 100f) * maxMediaVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        try {
            brightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            seekbarBrightness.setProgress(Math.round(((float)brightnessValue / 255f) * 100f));
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        seekbarBrightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Keeps the 0 to 255 value for the write on release. For example, 50 gives 127.5,
                // which rounds to 128.
                brightnessValue = Math.round((value / 100f) * 255f);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Changes only this window's brightness, on a 0 to 1 scale, so the effect shows at
                // once while dragging; the system setting is written in onStopTrackingTouch.
                layoutParams.screenBrightness = value / 100f;
                getWindow().setAttributes(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // On M and later, a touch without write-settings permission shows the dialog that
                // leads to the permission screen.
                requestWriteSettingsPermission();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                try {
                    // Stores the last dragged value as the system brightness. Without permission
                    // the SecurityException is printed and only the window brightness set above
                    // stays in effect.
                    android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });

        llBackground = (LinearLayout) findViewById(R.id.ll_background);
        llUp = (LinearLayout) findViewById(R.id.ll_up);
        // Tapping the top area closes the panel.
        llUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Before launching the camera app, the flashlight icon and state flag are reset to off:
        // ledIsOn below M, isFlashOn on M and later. The FlashLight object and torch mode are not
        // called here.
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (flashLight != null && flashLight.getIsOn()) {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight);
                        flashLight.ledIsOn = false;
                    }
                } else {
                    if (cameraManager != null && isFlashOn) {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight);
                        isFlashOn = false;
                    }
                }
                Utility.launchCameraPackage(context);
            }
        });

        buttonCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchCalculatorPackage(context);
            }
        });

        buttonClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchClockPackage(context);
            }
        });

        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchGalleryPackage(context);
            }
        });

        buttonFileManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchFileManagerPackage(context);
            }
        });

        // The icon is chosen from the state before the toggle, so it already shows the state the
        // tap asks for. Below M the FlashLight is created lazily with the current mHolder. On M
        // and later the CameraManager is fetched once here, before turnOnFlashlight's worker uses
        // it.
        buttonFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (flashLight == null) {
                        flashLight = new FlashLight(mHolder);
                    }

                    if (!flashLight.getIsOn()) {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle_enable); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight_enable);
                    } else {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight);
                    }
                } else {
                    if (cameraManager == null) {
                        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    }
                    if (!isFlashOn) {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle_enable); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight_enable);
                    } else {
                        buttonFlashlight.setBackgroundResource(R.drawable.selector_rectangle); 
                        buttonFlashlight.setImageResource(R.mipmap.ic_flashlight);
                    }
                }

                turnOnFlashlight();
            }
        });

        buttonAppManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allAppIntent = new Intent(context, AppManagerActivity.class);
                startActivity(allAppIntent);
            }
        });

        buttonMemoryBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent memoryBoostIntent = new Intent(context, MemoryBoostActivity.class);
                startActivity(memoryBoostIntent);
            }
        });

        // Both settings images open the same popup menu.
        imageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenu();
            }
        });

        imageSettings2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenu();
            }
        });

        // Starts the fade-out of the first settings image.
        setImageSettingsAnimation();
    }

    /**
     * Gets wifiManager, then registers one receiver for battery changes and three wifi or
     * connectivity actions.
     */
    private void registerReceiver() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        internalReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // Charge fraction from the level and scale extras. For example, level 45 on
                    // scale 50 gives 0.9, shown as 90%. If both extras are missing, -1 / -1 gives
                    // 1.0, shown as 100%.
                    float batteryPct = level / (float)scale;
                    progressBarBattery.setProgress(Math.round(batteryPct * 100));
                    textBattery.setText(Math.round(batteryPct * 100) + "%");

                    // The charging icon shows only for the CHARGING status; full, discharging and
                    // unknown all hide it.
                    int chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        imageCharging.setVisibility(View.VISIBLE);
                    } else {
                        imageCharging.setVisibility(View.GONE);
                    }

                    // Picks the gauge drawable by rounded percent: 30 and up uses 0, 20 to 29 uses
                    // 1, 15 to 19 uses 2, 13 to 14 uses 3, 10 to 12 uses 4, 5 to 9 uses 5, and 0
                    // to 4 uses 6. A negative value leaves the drawable unchanged.
                    if (Math.round(batteryPct * 100) >= 30) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_0));
                    } else if (Math.round(batteryPct * 100) >= 20) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_1));
                    } else if (Math.round(batteryPct * 100) >= 15) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_2));
                    } else if (Math.round(batteryPct * 100) >= 13) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_3));
                    } else if (Math.round(batteryPct * 100) >= 10) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_4));
                    } else if (Math.round(batteryPct * 100) >= 5) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_5));
                    } else if (Math.round(batteryPct * 100) >= 0) {
                        progressBarBattery.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_vertical_6));
                    }
                }

                // All three wifi and connectivity actions lead to the same refresh, which checks
                // the flags and the current wifi state itself.
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    updateWifiConnectionStatus();
                }
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    updateWifiConnectionStatus();
                }
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    updateWifiConnectionStatus();
                }
            }
        };
        // The receiver is also called with the current sticky battery broadcast, so the gauge
        // fills in soon after registration; the same intent is returned and kept here.
        receiverIntent = registerReceiver(internalReceiver, filter);
    }

    /**
     * Shows the enabled or plain location icon according to Utility.isLocationEnabled.
     */
    private void updateLocationServiceStatus() {
        boolean isLocationServiceOn = Utility.isLocationEnabled(this);
        if (isLocationServiceOn) {
            buttonLocation.setBackgroundResource(R.drawable.selector_round_enable); 
            buttonLocation.setImageResource(R.mipmap.ic_location_enable);
        } else {
            buttonLocation.setBackgroundResource(R.drawable.selector_round); 
            buttonLocation.setImageResource(R.mipmap.ic_location);
        }
    }

    /**
     * Shows the enabled or plain mobile data icon according to Utility.isMobileDataEnabled.
     */
    private void updateMobileDataStatus() {
        boolean isMobileDataOn = Utility.isMobileDataEnabled(this);
        if (isMobileDataOn) {
            buttonMobile.setBackgroundResource(R.drawable.selector_round_enable); 
            buttonMobile.setImageResource(R.mipmap.ic_mobile_enable);
        } else {
            buttonMobile.setBackgroundResource(R.drawable.selector_round); 
            buttonMobile.setImageResource(R.mipmap.ic_mobile);
        }
    }

    /**
     * A device without an adapter always gets the off icon. When the adapter is present but
     * disabled, the off icon is shown, then checked again 1 s later and switched to on only if
     * bluetooth has turned on by then.
     */
    private void updateBluetoothStatus() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) { // Device does not support Bluetooth 
            buttonBluetooth.setBackgroundResource(R.drawable.selector_round);
            buttonBluetooth.setImageResource(R.mipmap.ic_bluetooth);
        } else {
            if (bluetooth.isEnabled()) {
                buttonBluetooth.setBackgroundResource(R.drawable.selector_round_enable); 
                buttonBluetooth.setImageResource(R.mipmap.ic_bluetooth_enable);
            } else {
                buttonBluetooth.setBackgroundResource(R.drawable.selector_round); 
                buttonBluetooth.setImageResource(R.mipmap.ic_bluetooth);
                
                // The Handler is created on the main thread, so the delayed recheck runs there and
                // may change the button. The adapter was non-null to reach this branch.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                        if (bluetooth.isEnabled()) {
                            buttonBluetooth.setBackgroundResource(R.drawable.selector_round_enable); 
                            buttonBluetooth.setImageResource(R.mipmap.ic_bluetooth_enable);
                        }
                    }
                }, 1000);
            }
        }
    }

    private void updateFlashlightStatus() {
    }

    /**
     * Reads AIRPLANE_MODE_ON, with 0 when it is unset, and treats only 1 as on.
     */
    private void updateAirplaneModeStatus() {
        boolean isAirplaneModeOn = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        if (isAirplaneModeOn) {
            buttonAirplaneMode.setBackgroundResource(R.drawable.selector_round_enable); 
            buttonAirplaneMode.setImageResource(R.mipmap.ic_airplane_mode_enable);
        } else {
            buttonAirplaneMode.setBackgroundResource(R.drawable.selector_round); 
            buttonAirplaneMode.setImageResource(R.mipmap.ic_airplane_mode);
        }
    }

    /**
     * Each flag is cleared once wifi has reached the state it waits for. For example, after an off
     * tap, broadcasts arriving while wifi is still enabled return early, and the first one after
     * it turns off shows the off icon.
     */
    private void updateWifiConnectionStatus() {
        boolean wifiOn = wifiManager.isWifiEnabled();
        if (!wifiOn) {
            changingOff = false;
        }
        if (wifiOn) {
            changingOn = false;
        }

        // Skip updating the icon while a toggle is still in progress
        if (changingOn || changingOff) {
            return;
        }

        if (wifiOn) {
            buttonWifi.setBackgroundResource(R.drawable.selector_round_enable); 
            buttonWifi.setImageResource(R.mipmap.ic_wifi_enable); 

            // The internet check runs 3 s after wifi shows on, and only when this screen turned
            // wifi on. A result of 0 shows the no-connection icon; any other value hides it. The
            // pings run on their own thread, since each can take seconds.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (checkingInternet) {
                        new Thread() {
                            @Override
                            public void run() {
                                final int result = Utility.isInternetConnected();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result == 0) {
                                            imageNoConnection.setVisibility(View.VISIBLE);
                                        } else {
                                            imageNoConnection.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                }
            }, 3000);
        } else {
            buttonWifi.setBackgroundResource(R.drawable.selector_round); 
            buttonWifi.setImageResource(R.mipmap.ic_wifi);
            // With wifi off, the no-connection warning no longer applies and is hidden.
            imageNoConnection.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the boost icon from the truncated memory percent: 85 and up uses ROCKET_IMAGES[5], 80
     * to 84 uses [4], 75 to 79 uses [3], 70 to 74 uses [2], and 0 to 69 uses ic_boost. For
     * example, 78.9 truncates to 78 and uses [3].
     */
    private void updateMemoryBoostStatus() {
        double memUsage = Utility.getMemoryPercent(this);

        if ((int)memUsage >= 85) {
            buttonMemoryBoost.setImageResource(Utility.ROCKET_IMAGES[5]);
        } else if ((int)memUsage >= 80) {
            buttonMemoryBoost.setImageResource(Utility.ROCKET_IMAGES[4]);
        } else if ((int)memUsage >= 75) {
            buttonMemoryBoost.setImageResource(Utility.ROCKET_IMAGES[3]);
        } else if ((int)memUsage >= 70) {
            buttonMemoryBoost.setImageResource(Utility.ROCKET_IMAGES[2]);
        } else if ((int)memUsage >= 65) {
            buttonMemoryBoost.setImageResource(R.mipmap.ic_boost);
        } else if ((int)memUsage >= 0) {
            buttonMemoryBoost.setImageResource(R.mipmap.ic_boost);
        }
    }
 
    /**
     * Shows wifi turning on: the enabled background appears at once, then after 250 ms the icon
     * steps through the three frames over 400 ms.
     */
    private void wifiOnAnimation() {
        buttonWifi.setBackgroundResource(R.drawable.selector_round_enable); 

        // The animated integer 0, 1 or 2 indexes wifiEnables directly, so the last frame left on
        // screen is the normal enabled icon.
        ValueAnimator animator = ValueAnimator.ofInt(0, 2);
        animator.setStartDelay(250);
        animator.setDuration(400);

        final int[] wifiEnables = {R.mipmap.ic_wifi_enable_1,
                                   R.mipmap.ic_wifi_enable_2,
                                   R.mipmap.ic_wifi_enable};
        
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                buttonWifi.setImageResource(wifiEnables[value]);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private boolean isDevicePolicyReceiverActive() {
        return devicePolicyManager.isAdminActive(devicePolicyAdmin);
    }

    /**
     * When the user grants device admin after a power-button tap, the device is locked right away,
     * completing that tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        if(requestCode == Utility.DEVICE_ADMIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            devicePolicyManager.lockNow(); 
        }

        if (requestCode == Utility.WRITE_SETTINGS_PERMISSION_REQUEST_CODE && Settings.System.canWrite(context)) {
        }

        if (requestCode == Utility.SWIPE_UP_PERMISSION_REQUEST_CODE && Utility.isCanDrawOverlays(context)) {
        }
    }

    /**
     * Fades the background in from transparent to opaque over 750 ms after a 250 ms delay.
     * llBackground is set by initView, which onCreate runs first.
     */
    private void initBackground() {
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f); 
        va.setDuration(750); 
        va.setStartDelay(250);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                llBackground.setAlpha(alpha);
            }
        });
        va.start(); 
    }

    /**
     * Below M the permission is assumed and true is returned. On M and later it returns
     * Settings.System.canWrite and shows the permission dialog when that is false.
     */
    private boolean requestWriteSettingsPermission() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(context);
            if (!canWriteSettings) {
                brightnessConfirmDialog();
            }
        }
        return canWriteSettings;
    }

    private void turnOnFlashlight() {
        // Below M the tap's FlashLight and its new state are taken here, on the main thread, so
        // the next tap sees the state this one asked for; the threads then run one at a time.
        final FlashLight tappedFlashLight = flashLight;
        // Below M the click handler has just created the FlashLight if needed, so it is non-null
        // here. An off light gives turnOn true and the field is kept; an on light gives turnOn
        // false and the field is cleared.
        final boolean turnOn = tappedFlashLight != null && !tappedFlashLight.getIsOn();
        if (tappedFlashLight != null) {
            tappedFlashLight.ledIsOn = turnOn;
            if (!turnOn) {
                flashLight = null;
            }
        }
        // The camera calls run on a worker thread instead of the main thread.
        new Thread() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // The toggle sets the state asked for. Once it is off, the camera is released;
                    // the field is already nulled, so the next tap builds a fresh FlashLight with
                    // the current holder.
                    synchronized (FlashLight.class) {
                        tappedFlashLight.turnOn(turnOn);

                        // Need to release camera resource
                        if (!turnOn) {
                            tappedFlashLight.stopPreview();
                            tappedFlashLight.cleanUp();
                        }
                    }
                } else {
                    try {
                        for (String id : cameraManager.getCameraIdList()) {
                            Boolean flashAvailable = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                            if (flashAvailable) {
                                // Flips the shared flag, then sets the torch on the first camera
                                // with a flash. The click handler chose the icon from the value
                                // before this flip.
                                isFlashOn = !isFlashOn;
                                cameraManager.setTorchMode(id, isFlashOn);
                                break;
                            }
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Keeps the new holder and gives it to a FlashLight that already exists, so one created while
     * mHolder was null can still use the surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (flashLight != null) {
            flashLight.setSurfaceHolder(mHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Stops any running preview before the surface goes away and clears mHolder, so FlashLight
     * objects created later start with no holder until the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (flashLight != null) {
            flashLight.stopPreview();
        }
        mHolder = null;
    }

    /**
     * Loads the app list on a background thread, once per install. The flag is committed only
     * after loadApplicationsInfo returns, so a run that ends early is repeated on the next launch.
     */
    private void initAppData() {
        new Thread() {
            @Override
            public void run() {
                if (!sharedPrefs.getBoolean(Utility.appInitialization, false)) {
                    loadApplicationsInfo();
                    sharedPrefs.edit().putBoolean(Utility.appInitialization, true).commit();
                }
            }
        }.start();
    }
 
    /**
     * Goes through all installed applications, keeps those with a launch intent, and builds an
     * AppInfo for each with its label, package, version and the modification time of its APK. The
     * whole list is saved in one call and the data source is closed.
     */
    public void loadApplicationsInfo() {
        AppInfoDataSource dataSource = new AppInfoDataSource(this);
        dataSource.open();

        long begin = System.currentTimeMillis();
        List<AppInfo> runnableAppList = new ArrayList<AppInfo>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> allAppList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo appInfo : allAppList) {
            try {
                Log.d("CC", "allAppList = " + appInfo.packageName);
                // only apps that can be launched
                if (pm.getLaunchIntentForPackage(appInfo.packageName) != null) {
                    String appName = appInfo.loadLabel(pm).toString();
                    String appPackage = appInfo.packageName;
                    String appFile = appInfo.sourceDir;
                    // Stays 0 when the APK file at sourceDir is missing, so such apps are stored
                    // with date 0.
                    long lastinstalled = 0;
                    File f = new File(appFile);
                    if (f != null && f.exists()) {
                        lastinstalled = f.lastModified();
                    }
                    String versionName = Utility.getAppVersion(this, appPackage);
                    AppInfo app = new AppInfo(appName, appPackage);
                    app.setAppDate(lastinstalled);
                    app.setAppVersion(versionName);
                    runnableAppList.add(app);
                    Log.d("CC", "appName = " + appName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long end = System.currentTimeMillis();
        // Logs how many milliseconds the scan took, measured from before the package query to
        // before the save.
        Log.d("CC", "time = " + (end - begin));
        dataSource.saveAppInfoList(runnableAppList);
        dataSource.close();
    }
 
    /**
     * A dialog that cannot be cancelled and has only OK, which opens this package's write-settings
     * page. The result comes back with WRITE_SETTINGS_PERMISSION_REQUEST_CODE.
     */
    private void brightnessConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.permission_request_title));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.adjust_brightness))
                          .setCancelable(false)
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, Utility.WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A dialog that cannot be cancelled and has only OK, which opens the system request to make
     * DeviceAdmin active. RESULT_OK is handled in onActivityResult, which locks the device.
     */
    private void deviceAdminConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.permission_request_title));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.admin_explanation))
                          .setCancelable(false)
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devicePolicyAdmin);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explanation));
                startActivityForResult(intent, Utility.DEVICE_ADMIN_REQUEST_CODE);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Fades the first settings image from fully visible to transparent over 3 s after a 300 ms
     * delay. Its click listener stays attached after the fade.
     */
    private void setImageSettingsAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setStartDelay(300);
        animator.setDuration(3000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageSettings.setAlpha(1f - (float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The three advanced rows are always shown or hidden together, and the default is hidden.
     */
    private void updateLayoutMode() {
        if (sharedPrefs.getBoolean(Utility.PRE_ADVANCED_OPTION, false)) {
            advancedLayout1.setVisibility(View.VISIBLE);
            advancedLayout2.setVisibility(View.VISIBLE);
            advancedLayout3.setVisibility(View.VISIBLE);
        } else {
            advancedLayout1.setVisibility(View.GONE);
            advancedLayout2.setVisibility(View.GONE);
            advancedLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the settings menu, anchored to the first settings image. It adds icons, binds the
     * menu items to layout mode and store links, and marks the current mode.
     */
    private void createPopMenu() {
        PopupMenu popup = new PopupMenu(context, imageSettings); 
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());

        // Force the menu to show its icons
        try{
            // Looks for PopupMenu's private mPopup field and calls setForceShowIcon(true) on it.
            // If the field or method is not found, or the call fails, the exception is printed and
            // the menu is shown as built.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_standard:
                        // The mode is committed before updateLayoutMode reads it again, so the
                        // layout matches the saved choice at once.
                        sharedPrefs.edit().putBoolean(Utility.PRE_ADVANCED_OPTION, false).commit();
                        updateLayoutMode();
                        break;
                    case R.id.menu_advanced:
                        sharedPrefs.edit().putBoolean(Utility.PRE_ADVANCED_OPTION, true).commit();
                        updateLayoutMode();
                        break;
                    case R.id.menu_rate:
                        // Opens this app's page in the store app through the market: scheme.
                        String applink = "market://details?id=" + getApplicationContext().getPackageName(); 
                        Uri uri = Uri.parse(applink);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        break;
                    case R.id.menu_more:
                        // Opens a store search for the publisher's apps.
                        String applink2 = "market://search?q=pub:Sample Apps Co"; 
                        Uri uri2 = Uri.parse(applink2);
                        Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                        startActivity(it2);
                        break;
                    default:
                        break;
                }
                // Returns true for every item, including unknown ids, so the menu treats each
                // click as handled.
                return true;
            }
        });

        // The check mark goes on whichever mode is saved and the unchecked icon on the other.
        if (sharedPrefs.getBoolean(Utility.PRE_ADVANCED_OPTION, false)) {
            popup.getMenu().findItem(R.id.menu_advanced).setIcon(R.mipmap.ic_check_mark);
            popup.getMenu().findItem(R.id.menu_standard).setIcon(R.mipmap.ic_check_mark_unchecked);
        } else {
            popup.getMenu().findItem(R.id.menu_advanced).setIcon(R.mipmap.ic_check_mark_unchecked);
            popup.getMenu().findItem(R.id.menu_standard).setIcon(R.mipmap.ic_check_mark);
        }

        popup.show();
    }

    /**
     * Shows the swipe-up overlay only when overlay permission is granted and it is not already
     * showing.
     */
    private void addSwipeUpWindow() {
        if (Utility.isCanDrawOverlays(context)) {
            if (!SwipeUpWindow.getInstance(context).isShowing()) {
                SwipeUpWindow.getInstance(getApplicationContext()).showView();
            }
        }
    }

    /**
     * Hides the swipe-up overlay while the panel is in front, only when overlay permission is
     * granted and the overlay is showing.
     */
    private void removeSwipeUpWindow() {
        if (Utility.isCanDrawOverlays(context)) {
            if (SwipeUpWindow.getInstance(context).isShowing()) {
                SwipeUpWindow.getInstance(getApplicationContext()).removeView();
            }
        }
    }

    private void startNotificationService() {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        // Stops the service before starting it, so each creation of the panel restarts
        // NotificationService.
        context.stopService(serviceIntent);
        context.startService(serviceIntent);
    }

    private void floatingWindowConfirmDialog() {
        // The user is asked only when the overlay permission is missing. The result returns with
        // SWIPE_UP_PERMISSION_REQUEST_CODE.
        if (!Utility.isCanDrawOverlays(context)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setTitle(context.getResources().getString(R.string.permission_request_title));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.allow_swipe_up))
                              .setCancelable(false)
                              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the overlay permission page for this package.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, Utility.SWIPE_UP_PERMISSION_REQUEST_CODE);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
