package com.nordevio.controlcenter;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The torch below M, on android.hardware.Camera: the flash in torch mode on a running preview,
 * which some devices draw only into a surface, hence the holder.
 */
@SuppressWarnings("deprecation")
public class FlashLight {
    public boolean ledIsOn = false;
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    public FlashLight(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public boolean getIsOn() {
        return ledIsOn;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the first back-facing camera on first use. Without one, or when the camera is busy,
     * the torch stays off.
     */
    public void turnOn(boolean on) {
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    return;
                }
                camera.setPreviewDisplay(surfaceHolder);
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            if (on) {
                camera.startPreview();
            }
            ledIsOn = on;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void cleanUp() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        ledIsOn = false;
    }
}
