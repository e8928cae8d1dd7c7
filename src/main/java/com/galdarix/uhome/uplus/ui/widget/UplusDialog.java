/*
 * Bottom-anchored dialog base that sizes its window to the host activity and keeps a root view
 * clear of the navigation bar. show() displays the dialog, sets the width from the activity's
 * window width, then registers for window insets on the activity's decor view;
 * layoutChangeListener() also watches the activity content view and makes this dialog its own
 * dismiss listener. Size and inset changes feed updateAttribute and updateNavigationBarChanged,
 * which share lastSize and navigationBarHeight. Dismissal detaches these listeners and forwards to
 * each registered OnDismissListener.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;
import com.galdarix.uhome.uplus.upsystem.utils.ApplyWindowInsetsListenerHelper;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

import java.util.ArrayList;
import java.util.List;

public class UplusDialog extends Dialog implements View.OnLayoutChangeListener,DialogInterface.OnDismissListener, OnApplyWindowInsetsListener {

    /**
     * Activity content view watched for layout changes; set only by layoutChangeListener.
     */
    public View contentView;
    /**
     * Decor view that received the insets listener, kept so onStop and onDismiss can remove it.
     */
    public View decorView;
    private String tag = "UplusDialog";
    /**
     * Last seen content width and height; starting at -1 makes the first layout change always
     * trigger an update, since real sizes are never negative.
     */
    final int[] lastSize= {-1, -1};
    /**
     * Last known bottom inset in pixels; -1 means not yet known, which makes
     * updateNavigationBarChanged look the height up itself.
     */
    private int navigationBarHeight = -1;

    /**
     * Extra dismiss listeners, kept without duplicates and called in insertion order on dismiss.
     */
    private List<OnDismissListener> list = new ArrayList<>();

    private Context context;

    public UplusDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // decorView is still null if show never reached navigationBarChanged.
        if (decorView != null){
            ApplyWindowInsetsListenerHelper.remove(decorView,this);
        }
    }

    public void addOnDismissListener(OnDismissListener listener){
        if (listener != null && !list.contains(listener))
            list.add(listener);
    }
    public void removeOnDismissListener(OnDismissListener listener){
        if (listener != null)
            list.remove(listener);
    }

    /**
     * Registers for content-view layout changes and sets this dialog as the single
     * OnDismissListener, replacing any set earlier, so other listeners must use
     * addOnDismissListener.
     */
    protected void layoutChangeListener(){
        final Activity activity = getCurrentActivity();
        contentView = activity.findViewById(android.R.id.content);
        if (contentView ==null){
            return;
        }
        Log.e("UpPush","init contentView.getWidth() = "+ contentView.getWidth());
        contentView.addOnLayoutChangeListener(this);
        setOnDismissListener(this);
    }

    /**
     * Sets the bottom margin of getRootView(): with no navigation bar it is 12dp, e.g. 36px at
     * density 3; with a bar and the window laid out under it, the bar height, taken from
     * newBarHeight or, when that is -1, from ImmersionBar and stored; otherwise 0. The root view's
     * params must be MarginLayoutParams.
     */
    private void updateNavigationBarChanged(int newBarHeight) {
        // getRootView returns null in this class, so unless overridden the method stops here.
        View view = getRootView();
        if(view == null){
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        float density = getContext().getResources().getDisplayMetrics().density;

        if (ImmersionBar.hasNavigationBar(getContext())) {
            //适配沉浸式，对高度进行处理
            if (UpSystemUtils.isLayoutExtendedUnderNavigation(getWindow())) {
                if (newBarHeight != -1) {
                    Log.e("UpPush", "updateNavigationBarChanged newBarHeight = " + newBarHeight);
                    layoutParams.bottomMargin = newBarHeight;
                } else {
                    navigationBarHeight = ImmersionBar.getNavigationBarHeight(getContext());
                    Log.e("UpPush", "navigationBarHeight = " + navigationBarHeight);
                    layoutParams.bottomMargin = navigationBarHeight;
                }

            }else{
                layoutParams.bottomMargin = 0;
            }

        }else {
            //无导航栏时
            layoutParams.bottomMargin = (int) (density * 12);
        }

        view.setLayoutParams(layoutParams);
    }
    public void updateAttribute(int newWidth){
        // Refreshes the bottom margin first, using the stored bar height or -1 to force a lookup.
        updateNavigationBarChanged(navigationBarHeight);
        Window window = getWindow();
        if(window ==null){
            return;
        }
        int width = newWidth;
        // A width of 0 means the content view has not been laid out yet, so the activity window
        // width is used instead.
        if (width ==0){
            width = UpSystemUtils.getWindowWidth(getCurrentActivity());
            Log.e("UpPush","updateAttribute width = 0，useDefault width = "+ width);
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //底部弹窗宽度最大为444dp
        final float maxWidth = 444 * density;
        Log.e("UpPush",  "updateAttribute width:" + width + ",density:" + density+",limit:"+maxWidth);
        // Example at density 2.75: the limit is 1221px, so a width of 1080 gives MATCH_PARENT and
        // 2400 gives 1221px.
        if (width >= maxWidth){
            layoutParams.width = (int) maxWidth;
        }else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // Lets the window extend beyond the screen limits, e.g. under the navigation bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setAttributes(layoutParams);
    }


    /**
     * Hook for the view whose bottom margin tracks the navigation bar, also a fallback source of
     * the activity; returns null here.
     */
    public View getRootView(){
        return null;
    }
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int currentWidth = contentView.getWidth();
        //获取view当前高度
        int v_currentHeight = contentView.getHeight();
        Log.e("UpPush","onLayoutChange currentWidth = "+ currentWidth);
        Log.e("UpPush","onLayoutChange v.getWidth() = "+ view.getWidth());

        // Repeated layouts at the same size are ignored; rotating from 1080×2000 to 2000×1080
        // differs and resizes the window with the new width.
        if (lastSize[0] != currentWidth || lastSize[1] != v_currentHeight){

            //对比上次的宽高，如果不相等则更新底部弹窗布局
            lastSize[0] = currentWidth;
            lastSize[1] = v_currentHeight;
            Log.e("UpPush","onLayoutChange update UI");

            updateAttribute(currentWidth);
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, @NonNull WindowInsetsCompat insets) {
        // Only a change in the bottom inset triggers a margin update; the insets are returned
        // unconsumed so other handlers still receive them.
        int newBarHeight = insets.getSystemWindowInsetBottom();
        Log.e("UpPush","navigationBarChanged newBarHeight = "+newBarHeight);
        if (navigationBarHeight != newBarHeight){
            navigationBarHeight = newBarHeight;
            updateNavigationBarChanged(newBarHeight);
        }

        return insets;
    }

    @Override
    public void onDismiss(@Nullable DialogInterface dialog) {
        Log.e("UpPush","PushDialog onDismiss");
        if (contentView != null){
            contentView.removeOnLayoutChangeListener(this);
        }
        if (list!=null){
            // Iterates over a copy so a listener that removes itself during its callback does not
            // disturb the loop.
            for (OnDismissListener listener : new ArrayList<>(list)){
                listener.onDismiss(dialog);
            }
        }
        ApplyWindowInsetsListenerHelper.remove(decorView,this);
    }

    /**
     * Tries, in order, the constructor context if it is an Activity, the owner activity, the root
     * view's context, then the activity tracked by ActivityLifecycle.
     */
    private Activity getCurrentActivity(){
        //获取context
        if(context!= null && context instanceof Activity){
            return (Activity) context;
        }
        //context不存在的情况下 尝试获取ownerActivity
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity!=null){
            return ownerActivity;
        }
        //尝试通过rootView获取activity
        View rootView = getRootView();
        if (rootView != null){
            Context context = rootView.getContext();
            if (context instanceof Activity){
                return (Activity) context;
            }
        }
        //兜底，通过Activity声明周期管理类获取Activity
        return ActivityLifecycle.getInstance().getCurrentActivity();
    }

    @Override
    public void show() {
        // Any exception from showing, sizing or registering for insets is logged and not rethrown.
        try {
            super.show();
            int width = UpSystemUtils.getWindowWidth(getCurrentActivity());
            updateAttribute(width);
            navigationBarChanged();
        } catch (Exception e) {
            Log.e(tag,"show uplus dialog error"+e.getMessage());
        }
    }

    /**
     * Sets the window's gravity and size, then shows the dialog as a plain Dialog.
     */
    public void show(int gravity, WindowManager.LayoutParams lp, int width, int height) {
        // Skips the width and navigation-bar handling of show(); the passed params object is
        // changed in place, and with no window the dialog shows with default attributes.
        Window window = getWindow();
        if (window != null) {
            lp.gravity = gravity;
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
        super.show();
    }

    public Context getCurrentContext() {
        return context;
    }

    public void navigationBarChanged(){
        final Activity activity = getCurrentActivity();
        if (activity !=null){
            // Insets of the activity's decor view now drive onApplyWindowInsets until onStop or
            // onDismiss removes this listener.
            decorView = activity.getWindow().getDecorView();
            ApplyWindowInsetsListenerHelper.add(decorView,this);
        }
    }

    @Override
    public void dismiss() {
        // With no stored context the request is dropped; exceptions from super.dismiss are logged
        // rather than thrown.
        if(context == null){
            Log.e(tag,"view is finish so stop dismiss");
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e(tag,"dismiss uplus dialog error" +e.getMessage());
        }
    }

    /**
     * The listener interfaces below pair with setters whose bodies are empty here, so calling them
     * on a plain UplusDialog has no effect.
     */
    public interface OnSingleBtnClickListener{
        void onSingleBtnClick();
    }
    public void setOnSingleBtnClickListener(OnSingleBtnClickListener listener){}
    public interface OnDoubleBtnClickListener{
        void onLeftBtnClick();
        void onRightBtnClick();
    }
    public void setOnDoubleBtnClickListener(OnDoubleBtnClickListener listener){}
    public interface OnThreeBtnClickListener{
        void onLeftBtnClick();
        void onMidBtnClick();
        void onRightBtnClick();
    }
    public void setOnThreeBtnClickListener(OnThreeBtnClickListener listener){}

    public interface OnEditDialogClickListener{
        //点击积极按钮
        void onPositiveBtnClick(String et_input);
        void onNegativeBtnClick();
    }
    public void setOnEditDialogClickListener(OnEditDialogClickListener listener){}
    //复选框弹窗CheckDialog
    public interface OnCheckDialogClickListener{
        void onBtnClick(boolean isChecked);
    }
    public interface OnCheckPermissionListener{
        //点击否
        void onLeftBtnClick(boolean isChecked);
        //点击是
        void onRightBtnClick(boolean isChecked);
    }
    public void setOnCheckDialogListener(OnCheckDialogClickListener listener){}
    public void setOnCheckPermissionListener(OnCheckPermissionListener listener){}
    /**
     * The text, image, input and check-box setters are likewise empty in this class.
     */
    public void setButtonText(String... s){}
    public void setTitle(String s){}
    public void setContent(String s){}
    public void setContent(String s, String s1){}
    public void setCornerRadius(int cornerRadius){}
    public void setContentImg(Bitmap bitmap){}
    public void setEditDialogText(String title){}
    public void setEditDialogHit(String hit){}
    public void setInputFilter(InputFilter filter){}
    public void setEditNullDismiss(boolean editNullDismiss){}
    public void setCheckHit(String hit){}
    public void setDefaultChecked(boolean defaultChecked){}
    public void setIsNeedForceCheck(boolean isNeedForceCheck){}
    public void setOnItemClickListener() {
    }
}
