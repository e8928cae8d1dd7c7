/*
 * A dialog that shows an endlessly spinning image with an optional message, and that back presses
 * and outside touches cannot dismiss, so the code that shows it must also dismiss it. Each
 * constructor chains down to the full one, filling in the loading string and the short duration as
 * defaults. The rotation is started in the constructor, before the dialog is shown.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;

/**
 * A non-cancelable loading dialog with a rotating image and an optional message.
 */
public class UpResourceLoadingDialog extends AppCompatDialog {
    /**
     * With the default, one full turn takes one second; the long value makes one turn take three
     * seconds.
     */
    public static final long ANIM_DURATION_SHORT = 1 * 1000;
    public static final long ANIM_DURATION_LONG = 3 * 1000;

    private ImageView ivImage;
    private TextView tvMessage;

    public UpResourceLoadingDialog(Context context) {
        this(context, R.string.upresource_text_loading);
    }

    public UpResourceLoadingDialog(Context context, int msgResId) {
        this(context, context.getResources().getString(msgResId));
    }

    public UpResourceLoadingDialog(Context context, String message) {
        this(context, message, ANIM_DURATION_SHORT);
    }

    /**
     * setContentView must run before the findViewById calls, and initAnim and setMessage both use
     * the views found here.
     */
    public UpResourceLoadingDialog(Context context, String message, long animDuration) {
        super(context, R.style.UpResourceDialog);
        setContentView(R.layout.upresource_dialog_loading);
        ivImage = findViewById(R.id.mc_iv_loading_image);
        tvMessage = findViewById(R.id.mc_iv_loading_message);
        initAnim(animDuration);
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initAnim(long duration) {
        // Rotates from 0 to 360 degrees around the image's own center. The linear interpolator and
        // infinite repeat keep it turning at a steady speed with no pause between turns.
        Animation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setStartTime(RotateAnimation.START_ON_FIRST_FRAME);
        animation.setInterpolator(new LinearInterpolator());
        ivImage.startAnimation(animation);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getResources().getString(resId));
    }

    /**
     * A blank message hides the text view and puts the default loading text in it; any other
     * message is shown as given.
     */
    public void setMessage(String message) {
        if (UpResourceHelper.isBlank(message)) {
            tvMessage.setVisibility(View.GONE);
            tvMessage.setText(R.string.upresource_text_loading);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
    }
}
