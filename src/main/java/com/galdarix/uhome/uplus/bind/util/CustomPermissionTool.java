/*
 * Requests a set of runtime permissions through RxPermissions and turns the outcome into caller
 * callbacks. If every permission is granted, onGranted runs; otherwise the custom listener decides
 * between showing a hint dialog and calling onDenied at once. The dialog is picked by dialogType:
 * one of four HintDialogUtil prompts, or a bottom PermissionDialog filled with the initScheme
 * texts. Both dialog kinds share one button listener that sends the left button to the denied
 * callback and the right button to the process callback. The denied and process callbacks are
 * stored in fields only when the dialog path is taken. initScheme should run before the default
 * dialog appears, or its texts are null.
 */
package com.galdarix.uhome.uplus.bind.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.galdarix.uhome.uplus.bind.enums.DialogType;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener;
import com.galdarix.uhome.uplus.bind.widget.dialog.PermissionDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 通用类：权限申请工具类
 */
public class CustomPermissionTool {

    private Activity activity;
    private String[] permissions;
    /**
     * The two-argument constructor leaves this at NONE, which matches no case in showDialog, so
     * that constructor always leads to the default PermissionDialog.
     */
    private DialogType dialogType = DialogType.NONE;
    private PermissionDialog mAlertDialog;
    //提示框
    private String title, message, leftBtnText, rightBtnText;
    /**
     * Null until a denial leads to a dialog, which is why the button listener checks for null
     * before calling.
     */
    private OnPermissionDeniedListener deniedCallback;
    private OnPermissionProcessListener processCallback;
    /**
     * Recreated on every showDialog call, even on the default path, and read by
     * isShowRequestPermission.
     */
    private HintDialogUtil hintDialogUtil;

    public CustomPermissionTool(Activity activity, DialogType dialogType, String ... permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.dialogType = dialogType;
    }

    public CustomPermissionTool(Activity activity, String ... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void initScheme(String title, String message, String leftBtnText, String rightBtnText){
        this.title = title;
        this.message = message;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
    }

    @SuppressLint({"CheckResult"})
    public void applyPermissions(OnPermissionGrantedListener grantedCallback, OnPermissionDeniedListener deniedCallback, OnPermissionCustomListener customCallback, OnPermissionProcessListener processCallback) {
        RxPermissions rxPermission = new RxPermissions(activity);
        // RxPermissions emits a single boolean that is true only when all requested permissions
        // are granted, so one refusal sends the flow to the else branch.
        rxPermission.request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        //同意权限
                        grantedCallback.onGranted();
                    } else {
                        //用户点击禁止不在弹窗申请 ，显示自定义弹窗
                        if (customCallback.onCustom()) {
                            // Stored before the dialog is shown because the button listener reads
                            // these fields at click time, not at creation.
                            this.deniedCallback = deniedCallback;
                            this.processCallback = processCallback;
                            showDialog(activity);
                        } else {
                            //退出申请
                            deniedCallback.onDenied();
                        }
                    }
                });
    }

    /**
     * True only while the HintDialogUtil prompt from the last showDialog call exists and reports
     * itself showing.
     */
    public boolean isShowRequestPermission(){
        return hintDialogUtil != null && hintDialogUtil.isShowing();
    }

    /* 通用校验权限是否允许 */
    public static boolean isGranted(Context context, String permission){
        // Checks the current grant state only; it never prompts the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //根据提醒类型模式显示弹窗
    private void showDialog(Activity activity){
        hintDialogUtil = new HintDialogUtil();
        switch (dialogType){
            case REQUEST_LOCATION_PERMISSION:
                hintDialogUtil.requestLocationPermission(activity, getDoubleBtnClickListener());
                break;
            case REQUEST_LOCATION_SWITCH:
                hintDialogUtil.requestLocationSwitch(activity, getDoubleBtnClickListener());
                break;
            case REQUEST_BLUETOOTH_PERMISSION:
                hintDialogUtil.requestBluetoothPermission(activity, getDoubleBtnClickListener());
                break;
            case REQUEST_WIFI_SWITCH:
                hintDialogUtil.requestWifiSwitch(activity, getDoubleBtnClickListener());
                break;
            default:
                defaultDialog();
                break;
        }
    }

    //默认提示框
    private void defaultDialog() {
        // Stops a second default dialog from stacking on one that is still visible.
        if (null != mAlertDialog && mAlertDialog.isShowing())
            return;
        mAlertDialog = new PermissionDialog(activity);
        mAlertDialog.setOnDoubleBtnClickListener(getDoubleBtnClickListener());
        mAlertDialog.setGravity(Gravity.BOTTOM);
        mAlertDialog.show();
        // Back presses and outside taps do not cancel the dialog, so the user leaves it through
        // one of the two buttons.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.getTitle().setText(title);
        mAlertDialog.getMsg().setText(message);
        mAlertDialog.getLeftButton().setText(leftBtnText);
        mAlertDialog.getRightButton().setText(rightBtnText);
    }

    /**
     * Builds a new listener on each call, but it reads deniedCallback and processCallback when
     * clicked, so it uses whatever values the fields hold at that moment.
     */
    public OnDoubleBtnClickListener getDoubleBtnClickListener() {
        return new OnDoubleBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                if (null != deniedCallback) {
                    deniedCallback.onDenied();
                }
            }

            @Override
            public void onRightBtnClick() {
                if (null != processCallback) {
                    processCallback.onProcess();
                }
            }
        };
    }

    /* 监听权限获取回调 */
    public interface OnPermissionGrantedListener {
        void onGranted();
    }

    /* 监听权限被拒绝的回调 */
    public interface OnPermissionDeniedListener {
        void onDenied();
    }

    /* 监听是否自定拒绝后的案例 */
    public interface OnPermissionCustomListener {
        boolean onCustom();
    }

    /* 跳转权限设置的回调 */
    public interface OnPermissionProcessListener {
        void onProcess();
    }

}
