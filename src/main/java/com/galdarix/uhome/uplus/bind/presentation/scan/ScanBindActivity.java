/*
 * Hosts the QR scanning screen. It inflates the camera preview and the scan-frame overlay, creates
 * the presenter, and forwards lifecycle steps to it. onStart builds the camera and decoder from
 * the aperture width and top offset, onResume starts scanning and redraws the overlay, and onPause
 * stops scanning. The View callbacks open the binding page, the QR login page, or an invalid-code
 * dialog that offers retry or abandon.
 */
package com.galdarix.uhome.uplus.bind.presentation.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.protocol.BindPageId;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager;
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.upscan.tool.widget.ApertureView;
import com.galdarix.uhome.uplus.widget.BackgroundView;

import java.util.HashMap;

public class ScanBindActivity extends Activity implements ScanBindContract.View {

    private ScanBindContract.Presenter presenter;
    private SurfaceView surfaceView;
    private ApertureView apertureView;
    private BackgroundView backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        surfaceView = findViewById(R.id.surfaceView);
        apertureView = findViewById(R.id.apertureView);
        backgroundView = findViewById(R.id.backgroundView);
        // Sizes the darkened background from the aperture so the scan window lines up with the
        // frame drawn by ApertureView.
        backgroundView.setApertureSide(apertureView.getApertureWidth());
        backgroundView.setApertureAcme(apertureView.getApertureTop());
        findViewById(R.id.common_back_icon).setOnClickListener(v -> {
            onBackPressed();
        });
        // The new instance is not stored here; its constructor calls setPresenter(this), so
        // presenter is set before onStart uses it.
        new ScanBindPresenter(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from a stopped state builds a new CameraManager
        // and DecodeManager.
        presenter.initScanModel(surfaceView.getHolder(), apertureView.getApertureWidth(), apertureView.getApertureTop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter's surfaceCreated callback also opens the camera, so scanning can begin
        // either here or when the surface appears.
        presenter.startScan(surfaceView.getHolder());
        apertureView.draw();
        backgroundView.draw();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera and decoder on every pause; onResume opens them again.
        presenter.stopScan(surfaceView.getHolder());
    }

    @Override
    public void showInvalidDialog() {
        // Retry restarts scanning on the same surface. Abandon closes every binding activity
        // through BindLifecycleManager.
        MAlertDialog alertDialog = new MAlertDialog(ScanBindActivity.this, 2, v -> {
            if (v.getId() == R.id.tv_double_alert_right_ok) {
                //重试
                presenter.startScan(surfaceView.getHolder());
            } else if(v.getId() == R.id.tv_double_alert_left_cancel) {
                //放弃，关闭所有绑定页面
                BindLifecycleManager.INSTANCE.finishAllActivities();
            }
        });
        // Back and outside taps cannot dismiss the dialog, so the user has to choose one of the
        // two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getTitle().setText(R.string.hint);
        alertDialog.getMsg().setText(R.string.scan_second_message);
        alertDialog.getLeftTextView().setText(R.string.abandon);
        alertDialog.getRightTextView().setText(R.string.retry);
    }

    @Override
    public void jumpConfigPage() {
        HashMap<String,String> configPageParams = new HashMap<>();
        // No parameters are passed because the presenter has already stored the scanned code in
        // DeviceBindDataCache; finishing removes the scan page from the back stack.
        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_BIND_BINDING,this,configPageParams,null,0);
        finish();
    }

    @Override
    public void jumpQrLoginPage(String loginToken) {
        HashMap<String,String> loginPageParams = new HashMap<>();
        loginPageParams.put("loginToken", loginToken);
        // Unlike jumpConfigPage, the scan page stays open underneath the login page.
        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_QR_LOGIN,this,loginPageParams,null,0);
    }

    @Override
    public void setPresenter(ScanBindContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Resources for this activity resolve through the context returned by
        // LocalManageUtil.setLocal.
        super.attachBaseContext(LocalManageUtil.setLocal(base));
    }
}
