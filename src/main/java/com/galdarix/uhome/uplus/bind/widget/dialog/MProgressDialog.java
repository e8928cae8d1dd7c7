/*
 * Shows a progress dialog with a message and a looping image animation, and closes it on its own
 * after a timeout. show(message, cancelable) rebuilds the content each time, starts the animation,
 * shows the dialog and schedules a one-shot Timer. The Timer is kept in mTimer and is shared with
 * dismiss(), which cancels it. dismiss() logs failures instead of throwing them.
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

import java.util.Timer;
import java.util.TimerTask;

public class MProgressDialog extends Dialog {
    public static final int MSG_PROGRESS_TIME_OUT = 1;
    private static final String TAG = "MProgressDialog";
    private Context mContext;
    /**
     * Timeout in seconds, converted to milliseconds when scheduled: 90 gives a 90000 ms delay.
     */
    private int timeoutTime = 90;
    /**
     * Timer for the current showing. It is null after dismiss and replaced on each show.
     */
    private Timer mTimer;

    public MProgressDialog(Context context) {
        super(context, R.style.NoBackgroundDialogTheme);
        this.setCancelable(true);
        this.mContext = context;
    }

    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public MProgressDialog(Context context, boolean cancelAble) {
        super(context, R.style.NoBackgroundDialogTheme);
        this.setCancelable(cancelAble);
        this.mContext = context;
    }

    public void show(String message, boolean cancleAble) {
        // The content view is set again on every call, so each showing starts with fresh views and
        // a fresh animation.
        setContentView(R.layout.binding_progress_dialog);
        setCancelable(cancleAble);
        FiTextView tv = findViewById(R.id.message);
        tv.setText(message);
        ImageView progressImg = findViewById(R.id.img);
        Animation animation;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.binding_progress_img);
        progressImg.startAnimation(animation);
        // If super.show() throws, the exception is printed and no timeout is scheduled.
        try {
            super.show();
            // 超时后自动关闭
            if (mTimer != null) {
                mTimer.cancel();
            }
            Timer timer = new Timer();
            mTimer = timer;
            // Runs on the Timer thread. An earlier dismiss or a new show cancels the timer, so it
            // only fires for the current showing. Cancelling ends its thread after this one run.
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        dismiss();
                        this.cancel();
                        timer.cancel();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, timeoutTime * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The timer is cancelled before closing, so a pending timeout cannot fire after the dialog
        // is gone. Clearing the field lets the next show start clean.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            super.dismiss();
        } catch (Exception ex) {
            // Dismiss failures are logged and printed, never rethrown to the caller.
            BindProtocolKt.getLoggerClient().info("BindingDevice " + TAG + " dismiss error " + ex);
            ex.printStackTrace();
        }
    }
}
