/*
 * Drives the scanning camera and decoder for the scan screen and routes each decoded string.
 * initScanModel must run before startScan and stopScan because they use the managers it creates.
 * openDriver skips with only a log line while those managers are null. decode sends an empty
 * result to the invalid dialog, text containing the login scheme to QR login, and anything else to
 * a product type check before storing it as the bind code.
 */
package com.galdarix.uhome.uplus.bind.presentation.scan;

import android.content.Context;
import android.view.SurfaceHolder;

import com.galdarix.uhome.uplus.DecodeInterface;
import com.galdarix.uhome.uplus.DecodeManager;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.camera.CameraManager;

import java.io.IOException;
import java.util.List;

public class ScanBindPresenter implements ScanBindContract.Presenter, DecodeInterface {
    private Context ctx;
    private ScanBindContract.View view;
    private DecodeManager decodeManager;
    private CameraManager cameraManager;

    public ScanBindPresenter(Context ctx, ScanBindContract.View view) {
        this.ctx = ctx;
        this.view = view;
        // Hands itself to the view here, which is how the activity obtains its presenter.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void initScanModel(SurfaceHolder surfaceHolder, int frameDeviceWidth, int frameDeviceDistance) {
        // Each call creates new managers and drops the previous ones.
        cameraManager = new CameraManager(ctx.getApplicationContext());
        cameraManager.initCameraFrame(frameDeviceWidth, frameDeviceDistance);
        // Passes itself as the DecodeInterface, so decoded strings and surface callbacks arrive in
        // this class.
        decodeManager = new DecodeManager(cameraManager, this);
        decodeManager.create(surfaceHolder);
    }

    @Override
    public void startScan(SurfaceHolder surfaceHolder) {
        openDriver(surfaceHolder);
    }

    @Override
    public void stopScan(SurfaceHolder surfaceHolder) {
        // Tears down the decoder before the camera driver is closed; needs initScanModel to have
        // run first, since both managers are used without null checks.
        decodeManager.destroy(surfaceHolder);
        decodeManager.quitSynchronously();
        cameraManager.closeDriver();
    }

    @Override
    public void decode(String resultString) {

        BindProtocolKt.getLoggerClient().debug("BindingDevice ScanBind result={}", resultString);

        // A null or empty result is treated as an invalid code.
        if (resultString == null || resultString.isEmpty()) {
            view.showInvalidDialog();
        } else if (resultString.contains("uplus://login/")) {
            qrAuthor(resultString);
        } else {
            bind(resultString);
        }
    }

    private void qrAuthor(String resultString) {
        String[] strings = resultString.split("uplus://login/");
        String loginToken = "";
        if (strings.length > 1) {
            loginToken = strings[1];
        }
        view.jumpQrLoginPage(loginToken);
    }

    private void bind(String resultString) {
        // With no type IDs configured, any non-empty code is accepted. Otherwise each ID is
        // lowercased and looked for in the unchanged result, so "ABC12" must appear as abc12.
        List<String> typeIds = DeviceBindDataCache.getInstance().getProductInfo().getTypeIds();
        if (typeIds != null && !typeIds.isEmpty()) {
            boolean isFind = false;
            for (String typeId : typeIds) {
                if (resultString.contains(typeId.toLowerCase())) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                view.showInvalidDialog();
                return;
            }
        }
        // Stored for the binding page, which opens without parameters.
        DeviceBindDataCache.getInstance().getBindingInfo().setBindCode(resultString);
        view.jumpConfigPage();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Together with onResume, this opens the camera whichever of the two happens while the
        // managers exist.
        openDriver(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    private void openDriver(SurfaceHolder surfaceHolder) {
        // Failures are only logged, with codes 0, 1 and 2; the view is not told, so the screen
        // stays without a running scan.
        if (surfaceHolder == null || cameraManager == null) {
            BindProtocolKt.getLoggerClient().debug("BindingDevice ScanBind error 0");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            decodeManager.start();
        } catch (IOException ioe) {
            BindProtocolKt.getLoggerClient().debug("BindingDevice ScanBind error 1");
        } catch (RuntimeException e) {
            BindProtocolKt.getLoggerClient().debug("BindingDevice ScanBind error 2");
        }
    }
}
