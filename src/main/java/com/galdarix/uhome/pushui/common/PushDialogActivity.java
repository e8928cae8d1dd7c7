/*
 * Hosts push-message dialogs in a transparent activity that finishes once its last dialog is
 * dismissed. onCreate and onNewIntent wrap each incoming UpPushMessage and PushData in a
 * MsgDialog, and handleDialog decides whether it is shown, replaces an earlier dialog of the same
 * merge rule, or is dropped. dialogMap and mergeDialogMap are shared by that display path, the
 * dismiss callback, the cancel broadcast receiver, theme-change recreation and onDestroy. A button
 * click dismisses the dialog, reports the message status and then runs the button action.
 */
package com.galdarix.uhome.pushui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.pushui.utils.MsgParserUtil;
import com.galdarix.uhome.pushui.utils.ThemeUtils;
import com.galdarix.uhome.pushui.utils.Utils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.model.UpPushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDialogActivity extends Activity {
    public static final String INTENT_MESSAGE = "message";
    public static final String INTENT_DISPATCH_DATA = "dispatch_data";
    /**
     * Night-mode value seen when the dialogs were last built; -1 until onCreate reads it, and
     * compared in onConfigurationChanged to detect a theme switch.
     */
    private int lastUiMode = -1;
    private Map<String, MsgDialog> dialogMap; //一条消息对应一个对话框
    /**
     * Values are message ids looked up in dialogMap; entries are not removed when a dialog closes,
     * so a stored id may no longer have a dialog.
     */
    private Map<String, String> mergeDialogMap; //一个合并规则ID只允许有一个对话框
    private MessageCancelReceiver cancelReceiver;

    /**
     * Pairs one message with its PushDialog; the dialog field is null until show() runs, so
     * dismiss() needs show() to have been called first.
     */
    public class MsgDialog {
        UpPushMessage msg;
        private PushDialog dialog;
        private final DialogInterface.OnDismissListener dismissListener = (dialog) -> onDismiss();
        private final PushData msgData;
        MsgDialog(UpPushMessage msg, PushData msgData) {
            this.msg = msg;
            this.msgData = msgData;
        }

        public UpPushMessage getMsg() {
            return msg;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return dismissListener;
        }

        /**
         * Builds a MessageDisplayParser for this message and runs the action bound to the clicked
         * button's call id; any failure is only printed, and the dialog stays closed.
         */
        private void execBtn(int callId) {
            try {
                MessageDisplayParser parser = new MessageDisplayParser(PushDialogActivity.this, msg, msgData);
                parser.executeBtnByCallId(callId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void show() {
            try {
                dialog = new PushDialog(PushDialogActivity.this, msg);
                dialog.setOnClickListener(((callId, view) -> {
                    dismiss();
                    reportStatus(msg);
                    execBtn(callId);
                }));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            } catch (Exception e) {
                // A dialog that cannot be built or shown finishes the whole activity, whose
                // onDestroy then dismisses any other dialogs still in dialogMap.
                e.printStackTrace();
                finish();
            }
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Runs for each dismissal (button, back key, outside touch, cancel broadcast, merge
         * replacement) while the listener is attached; finishing on an empty map ties the
         * activity's lifetime to its open dialogs.
         */
        public void onDismiss() {
            Log.logger().info("dismiss, {}", msg.getMsgId());
            dialogMap.remove(msg.getMsgId());
            if (dialogMap.isEmpty()) {
                finish();
            }
        }

    }

    //接收取消消息的广播，关闭对应的弹窗
    public class MessageCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only UPN_CANCEL messages pass isAccept; their api params JSON names in op-msgId the
            // id of the dialog to close.
            String messageStr = intent.getStringExtra("MESSAGE");
            if (!isAccept(messageStr)) {
                return;
            }
            try {
                //取消弹窗消息
                UpPushMessage data = UpPushMessage.build(messageStr);
                String params = data.getBody().getExtData().getApi().getParams();
                // A failure anywhere in this chain, such as a missing body, ext data or api, or
                // invalid params JSON, is caught below and the broadcast is ignored.
                JSONObject jsonParams = new JSONObject(params);
                String msgIdArr = jsonParams.optString("op-msgId");
                if (null != msgIdArr) {
                    onMessageRead(msgIdArr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True only when the string parses as JSON whose msgName equals UPN_CANCEL; unparsable
         * text is logged and yields false.
         */
        public boolean isAccept(String messageStr) {
            boolean isAccept = false;
            try {
                JSONObject jsonObject = new JSONObject(messageStr);
                String msgName = jsonObject.optString("msgName");
                isAccept = "UPN_CANCEL".equals(msgName);
            } catch (JSONException e) {
                Log.logger().info("parse message error:" + e);
            }
            return isAccept;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentColor(this, Color.TRANSPARENT);
        lastUiMode = ThemeUtils.getCurrentNightModeValue(this);
        dialogMap = new HashMap<>(1);
        mergeDialogMap = new HashMap<>(1);
        onNewMsg((UpPushMessage) getIntent().getSerializableExtra(INTENT_MESSAGE),
                (PushData) getIntent().getSerializableExtra(INTENT_DISPATCH_DATA));
        cancelReceiver = new MessageCancelReceiver();
        IntentFilter filter = new IntentFilter("com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, filter);
        updateScreenDirection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕旋转的处理
        updateScreenDirection();
        // Dialogs are rebuilt only when the theme follows the system and the night-mode value
        // really changed; lastUiMode is updated afterwards, so a repeat change with the same mode
        // does not rebuild again.
        if (ThemeUtils.isFollowSystem() && lastUiMode != ThemeUtils.getCurrentNightModeValue(this)) {
            Log.logger().info("[onConfigurationChanged] followSystem, lastUiMode : {}", lastUiMode);
            recreateAllDialogs();
            lastUiMode = ThemeUtils.getCurrentNightModeValue(this);
        }
    }

    /**
     * 日夜模式变化，重建对话框
     */
    private void recreateAllDialogs() {
        PushDialogLogProxy.debug("PushDialogActivity1", "recreateAllDialogs");
        List<MsgDialog> dialogList = new ArrayList<>(dialogMap.values());
        for (MsgDialog item : dialogList) {
            if (item == null) {
                continue;
            }
            UpPushMessage msg = item.getMsg();
            PushData data = item.msgData;
            String msgId = msg.getMsgId();
            item.dismiss();
            // Detaching the old listener keeps that dialog's onDismiss from removing the entry the
            // replacement takes over, or from finishing the activity when it was the last dialog.
            if (item.dismissListener != null) {
                item.dialog.removeOnDismissListener(item.dismissListener);
            }
            MsgDialog dialog = new MsgDialog(msg, data);
            dialog.show();
            dialogMap.put(msgId, dialog);
        }
    }

    public void updateScreenDirection() {
        // Android 8.0 上跟随下层 Activity 的方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            // 支持横竖屏
            if (UpSystemUtils.canRotate(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNewMsg((UpPushMessage) intent.getSerializableExtra(INTENT_MESSAGE),
                (PushData) intent.getSerializableExtra(INTENT_DISPATCH_DATA));
    }

    @Override
    protected void onDestroy() {
        if (!dialogMap.isEmpty()) {
            for (Map.Entry<String, MsgDialog> entry: dialogMap.entrySet()) {
                if (entry.getValue() != null) {// 去除监听，避免回调 onDismiss 修改 dialogMap
                    if (entry.getValue() instanceof MsgDialog) {
                        MsgDialog dialog = entry.getValue();
                        if (dialog.dialog != null && dialog.dismissListener != null) {
                            dialog.dialog.removeOnDismissListener(dialog.dismissListener);
                        }
                    }
                    entry.getValue().dismiss();
                }
            }
            dialogMap.clear();
        }
        // Unregistered before super.onDestroy, so no cancel broadcast reaches the receiver after
        // the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    private void onNewMsg(UpPushMessage msg, PushData data) {
        MsgDialog dialog = new MsgDialog(msg, data);
        handleDialog(msg, dialog);
    }

    private void handleDialog(UpPushMessage msg, MsgDialog dialog) {
        // Without a body or extParam the message keeps allowMerge 0 and an empty rule id, so it is
        // shown on its own.
        int allowMerge = 0;
        String pushRuleId = "";
        if (msg.getBody() != null && msg.getBody().getExtParam() != null) {
            allowMerge = msg.getBody().getExtParam().getAllowMerge();
            pushRuleId = msg.getBody().getExtParam().getPushRuleId();
        }
        // allowMerge 0 shows the dialog unconditionally, keyed by message id; a second message
        // with the same id overwrites that entry. Values other than 0 and 1 are neither stored nor
        // shown.
        if (allowMerge == 0) {
            dialogMap.put(msg.getMsgId(), dialog);
            dialog.show();
        } else if (allowMerge == 1) {
            //合并模式
            if (!mergeDialogMap.containsKey(pushRuleId)) {
                //第一
                mergeDialogMap.put(pushRuleId, msg.getMsgId());
                dialogMap.put(msg.getMsgId(), dialog);
                dialog.show();
            } else {
                // Example: rule r1 maps to message A stamped 100. B stamped 120 passes the check,
                // A is dismissed and r1 now maps to B; B stamped 90 is dropped unseen. Equal
                // stamps also replace. If A's dialog is already gone, oldDialog is null and B is
                // shown directly.
                String oldMsgId = mergeDialogMap.get(pushRuleId);
                MsgDialog oldDialog = dialogMap.get(oldMsgId);
                if (null == oldDialog
                        || Utils.toLong(msg.getTimestamp()) >= Utils.toLong(oldDialog.getMsg().getTimestamp())) {
                    //后面的消息替换前面的
                    if (null != oldDialog) {
                        oldDialog.dismiss();
                    }
                    //add new
                    dialogMap.put(msg.getMsgId(), dialog);
                    mergeDialogMap.put(pushRuleId, msg.getMsgId());
                    dialog.show();
                }
            }
        }
    }

    private void onMessageRead(String msgId) {
        // Dismissal triggers MsgDialog.onDismiss, which removes the entry and may finish the
        // activity; unknown ids are ignored.
        MsgDialog dialog = dialogMap.get(msgId);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 上报消息的跳转状态
     * @param msg 消息体
     */
    private void reportStatus(UpPushMessage msg) {
        // Skipped when MsgParserUtil.needReport rejects the message; otherwise PushCenter sends
        // the report and its result is only logged, so a failed report does not change the click
        // flow.
        if (!MsgParserUtil.needReport(msg)) {
            Log.logger().info("[ReportStatus] readStatus is 1 , no need report status, msg : {}", msg);
            return;
        }
        PushCenter.getInstance().reportStatus(msg.getMsgId(), (result, message) -> {
            Log.logger().info("[ReportStatus] PushDialogActivity taskId {} result {} and {}",
                msg.getMsgId(), result, message);
        });
    }

    /**
     * 设置状态栏背景颜色
     *
     * @param activity 目标 Activity
     * @param colorId 状态栏颜色
     */
    public void setTransparentColor(Activity activity, int colorId) {
        if (activity == null) {
            return;
        }
        try {
            // Clearing translucent status and drawing system bar backgrounds lets
            // setStatusBarColor take effect; the layout flags let the content extend behind the
            // status bar.
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int visibility = window.getDecorView().getSystemUiVisibility() | option;
            window.getDecorView().setSystemUiVisibility(visibility);

            window.setStatusBarColor(colorId);
        } catch (Exception e) {
            Log.logger().error("PushDialogActivity setTransparentColor error", e);
        }
    }

    /**
     * 设置语言环境
     * @param newBase 原始 Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
