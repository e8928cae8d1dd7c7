/*
 * Stand-in for the code scanner library the app embeds (camera driver and QR decoder, not served by
 * any registry): decodes QR codes from the camera's
 * preview frames while started, or from a picture file, with ZXing, and reports each result to
 * the DecodeInterface on the main thread.
 */
package com.galdarix.uhome.uplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.galdarix.uhome.uplus.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class DecodeManager {
    private final CameraManager cameraManager;
    private final DecodeInterface decodeInterface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean running;

    public DecodeManager(CameraManager cameraManager, DecodeInterface decodeInterface) {
        this.cameraManager = cameraManager;
        this.decodeInterface = decodeInterface;
    }

    public void create(SurfaceHolder holder) {
        holder.addCallback(decodeInterface);
        decodeThread = new HandlerThread("DecodeManager");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    public void destroy(SurfaceHolder holder) {
        holder.removeCallback(decodeInterface);
        running = false;
    }

    /**
     * Takes preview frames one at a time until a code is read.
     */
    public void start() {
        running = true;
        requestFrame();
    }

    public void quitSynchronously() {
        running = false;
        if (decodeThread != null) {
            decodeThread.quitSafely();
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
            decodeHandler = null;
        }
    }

    public void decodeFile(Context context, Uri uri) {
        Handler handler = decodeHandler != null ? decodeHandler : mainHandler;
        handler.post(() -> {
            String text = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    text = decodeBitmap(bitmap);
                }
            } catch (Exception e) {
                text = null;
            }
            deliver(text);
        });
    }

    /**
     * The text of the QR code in the picture, or null.
     */
    public static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private static String decode(LuminanceSource source) {
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void requestFrame() {
        Camera camera = cameraManager.getOpenCamera() == null ? null : cameraManager.getOpenCamera().getCamera();
        if (!running || camera == null || decodeHandler == null) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Handler handler = decodeHandler;
            if (handler == null || data == null) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.post(() -> {
                String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                if (text != null) {
                    running = false;
                    deliver(text);
                } else {
                    requestFrame();
                }
            });
        });
    }

    private void deliver(String text) {
        mainHandler.post(() -> decodeInterface.decode(text));
    }
}
