/*
 * Stand-in for the code scanner library the app embeds (camera driver and QR decoder, not served by
 * any registry): opens the back camera onto the
 * preview surface, keeps the frame the scanner reads, and switches the torch.
 */
package com.galdarix.uhome.uplus.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private final Context context;
    private OpenCamera openCamera;
    private int frameWidth;
    private int frameTop;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void initCameraFrame(int frameWidth, int frameTop) {
        this.frameWidth = frameWidth;
        this.frameTop = frameTop;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameTop() {
        return frameTop;
    }

    public synchronized boolean isOpen() {
        return openCamera != null;
    }

    public synchronized OpenCamera getOpenCamera() {
        return openCamera;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (openCamera == null) {
            Camera camera = Camera.open();
            if (camera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            openCamera = new OpenCamera(0, camera);
        }
        Camera camera = openCamera.getCamera();
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public synchronized void closeDriver() {
        if (openCamera != null) {
            Camera camera = openCamera.getCamera();
            camera.stopPreview();
            camera.release();
            openCamera = null;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (openCamera == null) {
            return;
        }
        Camera camera = openCamera.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
