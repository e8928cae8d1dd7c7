/*
 * A SmartRefreshLayout load-more footer made of a rotating image and a status label. The layout
 * reports drag, state and finish events. The footer answers by starting or clearing the image
 * animation and by switching the label between a loading hint and a no-more-data hint.
 * setLoadmoreFinished stores the no-more-data flag, which every later callback reads, so the
 * layout must call it before the state changes it should affect. Label texts come from
 * LanguageManager using a key and a string-resource fallback.
 */
package com.galdarix.uhome.uplus.bind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.util.LanguageManager;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class UplusRefreshFooter extends LinearLayout implements RefreshFooter {
    private FiTextView tvRefresh;
    private ImageView ivImageView;
    protected Context context;
    Animation imgAnimation;


    /**
     * Set in onFinish and reset in the LoadFinish state, but it is never read in this class.
     */
    private boolean isSuccess = true;
    /**
     * Written only by setLoadmoreFinished. While it is true, the image is hidden and the label
     * shows the no-more-data text.
     */
    private boolean isNoMoreData = false;

    public boolean isNoMoreData(){
        return isNoMoreData;
    }


    protected void setRefreshHeight(){
        // Converts 60dp to pixels for the minimum height.
        setMinimumHeight(DensityUtil.dp2px(60));
    }

    public UplusRefreshFooter(Context context) {
        super(context);
        initView(context);
    }

    public UplusRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UplusRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent and then added as a child, so the footer is a centered
        // wrapper around the layout's root view.
        View convertView = inflater.inflate(R.layout.layout_refresh_footer_view, null);
        tvRefresh = convertView.findViewById(R.id.tv_refresh_footer);
        ivImageView = convertView.findViewById(R.id.iv_refresh_footer);
        imgAnimation = AnimationUtils.loadAnimation(context, R.anim.binding_progress_img);
        // Starts the spin once at construction. Later starts happen in onStartAnimator, and clears
        // happen in onFinish and checkGifState.
        ivImageView.startAnimation(imgAnimation);

        this.setGravity(Gravity.CENTER);
        addView(convertView);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }


    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer slide up together with the content rather than stay fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {
        // Shows the no-more-data hint during the drag, before any state change reaches
        // onStateChanged.
        if (isNoMoreData) {
            ivImageView.setVisibility(View.GONE);
            tvRefresh.setText(LanguageManager.INSTANCE.getHintText("no_more_data",R.string.no_more_data,context));
        }
    }

    @Override
    public void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onLoadmoreReleased(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight) {
        // Does not restart the spin when no more data is coming, because the image is hidden then.
        if (imgAnimation != null && !isNoMoreData) {
            ivImageView.startAnimation(imgAnimation);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if(ivImageView!=null) {
            ivImageView.clearAnimation();
        }
        isSuccess = success;
        // The returned delay keeps the footer visible before it closes: 1000 when no more data is
        // coming, so the hint stays readable, and 500 otherwise.
        return isNoMoreData ? 1000 : 500;
    }

    @Override
    public boolean setLoadmoreFinished(boolean noMoreData) {
        isNoMoreData = noMoreData;
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullToUpLoad:
                // Stops the spin on idle or pull. The image may still be made visible below, but
                // it stays still until onStartAnimator runs.
                checkGifState();
                if (isNoMoreData) {
                    ivImageView.setVisibility(View.GONE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("no_more_data",R.string.no_more_data,context));
                } else {
                    ivImageView.setVisibility(View.VISIBLE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("loading",R.string.loading,context));
                }

                break;
            case Loading:
                if (isNoMoreData) {
                    ivImageView.setVisibility(View.GONE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("no_more_data",R.string.no_more_data,context));
                } else {
                    ivImageView.setVisibility(View.VISIBLE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("loading",R.string.loading,context));
                }
                break;

            case LoadFinish:
                if (isNoMoreData) {
                    ivImageView.setVisibility(View.GONE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("no_more_data",R.string.no_more_data,context));
                } else {
                    ivImageView.setVisibility(View.VISIBLE);
                    tvRefresh.setText(LanguageManager.INSTANCE.getHintText("loading",R.string.loading,context));
                }
                // Resets the flag once loading finishes.
                isSuccess = true;
                break;
        }
    }

    private void checkGifState() {
        if(ivImageView!=null){
            ivImageView.clearAnimation();
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

}
