/*
 * Listens for the push center's new-message broadcasts and shows them on screen. init registers a
 * receiver on the app's LocalBroadcastManager. Each broadcast's message text is parsed into an
 * UpPushMessage, checked for a view and for UI display, and then either opens PushDialogActivity
 * with the message and its dispatch data or shows a toast. Nothing reaches the screen before init,
 * since the receiver is registered only there.
 */
package com.galdarix.uhome.pushui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.pushui.common.PushDialogActivity;
import com.galdarix.uhome.pushui.common.ui.MToast;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.uppush.util.MessageHelper;

/**
 * Shows the messages the push center hands to the app (NEW_MESSAGE): a dialog message in
 * PushDialogActivity, a toast message as a toast.
 */
public class UPPushPresenter {

    /**
     * Eagerly created single instance, so the receiver and application are shared by the whole
     * process.
     */
    private static final UPPushPresenter INSTANCE = new UPPushPresenter();

    private Application application;

    /**
     * One receiver object for the presenter's lifetime, which keeps init from registering a second
     * one.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewMessage(intent.getStringExtra(UpBroadcastSender.EXTRA_MESSAGE),
                    (PushData) intent.getSerializableExtra(UpBroadcastSender.EXTRA_PUSH_DATA));
        }
    };

    public static UPPushPresenter getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call registers, and later calls return at once, even with a different
     * Application. onNewMessage uses this application to start activities and toasts, so it must
     * be set before any broadcast arrives.
     */
    public void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(UpBroadcastSender.ACTION_NEW_MESSAGE));
    }

    private void onNewMessage(String message, PushData pushData) {
        UpPushMessage msg = UpPushMessage.build(message);
        // A message that fails to parse, has no body or view, or whose ext data does not ask for
        // UI is dropped without logging.
        if (msg == null || msg.getBody() == null || msg.getBody().getView() == null
                || !MessageHelper.isShowUI(msg.getBody().getExtData())) {
            return;
        }
        int showType = msg.getBody().getView().getShowType();
        Log.logger().info("UPPushPresenter message {} showType {}", msg.getMsgId(), showType);
        // Dialog takes precedence: a show type is tested for the toast kinds only when it is not a
        // dialog type. Types matching neither are logged but not shown.
        if (MessageHelper.isShowDialog(showType)) {
            Intent intent = new Intent(application, PushDialogActivity.class);
            // The context is the Application, not an Activity, so the new-task flag is needed to
            // start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PushDialogActivity.INTENT_MESSAGE, msg);
            intent.putExtra(PushDialogActivity.INTENT_DISPATCH_DATA, pushData);
            application.startActivity(intent);
        } else if (MessageHelper.isShowToast(showType) || MessageHelper.isShowBtnToast(showType)) {
            // Both plain and button toasts show only the view's content text.
            new MToast(application, msg.getBody().getView().getContent());
        }
    }
}
