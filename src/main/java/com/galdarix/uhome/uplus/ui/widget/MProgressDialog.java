/*
 * Shows a modal loading indicator: an animated image with an optional message, styled from an
 * optional ProgressDialogBean, that closes itself after a timeout. Each show overload resolves the
 * message string and ends in show(String, boolean). That method rebuilds the content view and
 * applies any configured background, padding, height, icon, animation, text size and margin. It
 * then starts the animation and schedules a timeout message. MyHandler holds the dialog only
 * weakly and dismisses it when the message arrives. dismiss clears every pending message, so a
 * stale timeout never reaches a closed dialog.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.upconfig.utils.ResUtil;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.provider.UpCommonWidget;
import com.galdarix.uhome.uplus.upcomponent.R;
import com.galdarix.uhome.uplus.util.UiUtil;

import java.lang.ref.WeakReference;

public class MProgressDialog extends Dialog {
    private static final String TAG = "MProgressDialog";
    private MyHandler myHandler;
    public static final int MSG_PROGRESS_TIME_OUT = 1;
    private Context mContext;
    /**
     * Timeout in seconds. show multiplies it by 1000 for the handler delay, so the default 90
     * becomes 90000 ms. The four-argument show overwrites it, and the new value stays for later
     * shows.
     */
    private int timeoutTime = 90; //超时时间

    public MProgressDialog(Context context) {
        super(context, R.style.CustProgressDialog);
        this.setCancelable(true);
        this.mContext = context;
        // Handler() binds to the looper of the constructing thread, so these constructors must run
        // on a thread that has a looper, normally the main thread.
        myHandler = new MyHandler(this);
    }

    /**
     * Cancelability is not set here; each show call sets it explicitly.
     */
    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        myHandler = new MyHandler(this);
    }

    public MProgressDialog(Context context, boolean cancel) {
        super(context, R.style.CustProgressDialog);
        this.setCancelable(cancel);
        this.mContext = context;
        myHandler = new MyHandler(this);
    }

    public void show(String message) {
        show(message, true);
    }

    public void show(int message) {
        show(mContext.getString(message), true);
    }

    public void show(int message, boolean cancelable) {
        show(mContext.getString(message), cancelable);
    }

    public void show(int message, boolean cancelable, int timeOut) {
        this.timeoutTime = timeOut;
        show(message, cancelable);
    }

    public void show(String message, boolean cancelable) {
        // The layout is inflated again on every show, so the bean styling is applied to fresh
        // views each time.
        setContentView(R.layout.phone_progress_dialog);
        this.setCancelable(cancelable);
        TextView tvMessage = findViewById(R.id.message);
        // An empty or null message hides the text view and leaves only the image.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        LinearLayout llProgress = findViewById(R.id.layout_progress);
        ImageView imageView = findViewById(R.id.img);
        int animResId = R.anim.progress_img;
        UpCommonWidget.ProgressDialogBean loadDialogBean = ComponentManager.getProgressDialogBean();
        if (loadDialogBean != null) {
            String bg = loadDialogBean.getBackground();
            if (!TextUtils.isEmpty(bg)) {
                // Resource names from the bean are looked up at runtime. A result of zero or below
                // is ignored, and the default stays.
                int resId = ResUtil.getResId(mContext, bg, ResUtil.ResType.Drawable);
                if (resId > 0) {
                    llProgress.setBackgroundResource(resId);
                }
            }
            int layoutPaddingHorizontal = loadDialogBean.getLayoutPaddingHorizontal();
            int layoutPaddingVertical = loadDialogBean.getLayoutPaddingVertical();
            // Padding is applied only when both values are positive. Each dp value is converted to
            // pixels and used on both opposite sides.
            if (layoutPaddingHorizontal > 0 && layoutPaddingVertical > 0) {
                llProgress.setPadding(UiUtil.dp2px(mContext, layoutPaddingHorizontal), UiUtil.dp2px(mContext, layoutPaddingVertical),
                        UiUtil.dp2px(mContext, layoutPaddingHorizontal), UiUtil.dp2px(mContext, layoutPaddingVertical));
            }
            int layoutHeight = loadDialogBean.getLayoutHeight();
            if (layoutHeight>0){
                ViewGroup.LayoutParams layoutParams = llProgress.getLayoutParams();
                if (layoutParams == null){
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The configured height applies only when a message is shown. Example: with
                // layoutHeight 80, an empty message still wraps the image, while a message sets
                // the height to dp2px(80).
                if (TextUtils.isEmpty(message)){
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {
                    layoutParams.height = UiUtil.dp2px(mContext, layoutHeight);
                }
                llProgress.setLayoutParams(layoutParams);
            }
            String icon = loadDialogBean.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                int resId = ResUtil.getResId(mContext, icon, ResUtil.ResType.Drawable);
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
            }
            String iconAnim = loadDialogBean.getIconAnimation();
            if (!TextUtils.isEmpty(iconAnim)) {
                int resId = ResUtil.getResId(mContext, iconAnim, ResUtil.ResType.Anim);
                if (resId > 0) {
                    animResId = resId;
                }
            }
            int textSize = loadDialogBean.getTextSize();
            if (textSize > 0) {
                tvMessage.setTextSize((float) textSize);
            }
            int iconTextMargin = loadDialogBean.getIconTextMargin();
            if (iconTextMargin>0){
                // The cast assumes the message view sits in a LinearLayout. The converted dp value
                // becomes the gap above the text.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
                if (layoutParams == null){
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.topMargin = UiUtil.dp2px(mContext,iconTextMargin);
                tvMessage.setLayoutParams(layoutParams);
            }
        }
        imageView.startAnimation(AnimationUtils.loadAnimation(mContext, animResId));
        try {
            super.show();
            // Removing first keeps only one pending timeout when show is called again on an open
            // dialog. Both steps come after super.show, so if show throws, no timeout is
            // scheduled.
            myHandler.removeMessages(MSG_PROGRESS_TIME_OUT);
            myHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TIME_OUT, timeoutTime * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void dismiss() {

        // mContext is assigned only in the constructors, so this early return happens only for a
        // dialog built with a null context.
        if (mContext == null) {
            Log.logger().error("view is finish so stop dismiss");
            return;
        }

        if (myHandler != null) {
            // Passing null removes all callbacks and messages, including the pending timeout.
            myHandler.removeCallbacksAndMessages(null);  //清空所有的消息队列
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the dialog be garbage-collected while a timeout message is still
         * queued.
         */
        private WeakReference<MProgressDialog> mWeakReference;

        private MyHandler(MProgressDialog progressDialog) {
            mWeakReference = new WeakReference<>(progressDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MProgressDialog progressDialog = mWeakReference.get();
            // A collected or already hidden dialog is skipped, so a late timeout has no effect.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
