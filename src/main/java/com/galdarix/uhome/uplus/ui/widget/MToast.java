/*
 * Builds a short, centered toast with a custom view and shows it as soon as an instance is
 * constructed. The text-only form inflates a layout and styles it from an optional ToastBean:
 * background, padding, line mode, text size and margins. The image form fills in an icon, a title
 * and a message. Both forms pass the view to setContextCompat just before show. On Android 7.1
 * that call swaps the view's context for a SafeToastContext that wraps the toast.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.upconfig.utils.ResUtil;
import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.provider.UpCommonWidget;
import com.galdarix.uhome.uplus.upcomponent.R;
import com.galdarix.uhome.uplus.util.UiUtil;

import java.lang.reflect.Field;

public class MToast {
    private Context context;
    private Toast toast;
    public static int DURATION_ANIMATION = 200;
    public MToast(Context context, int message) {
        this.context = context;
        // A null context skips showing entirely.
        if (context==null)
            return;
        // getString throws for an unknown resource id, before any toast is built.
        show(context.getString(message));
    }

    public MToast(Context context, String message) {
        this.context = context;
        if (context==null)
            return;
        show(message);
    }

    public MToast(Context context, int image, String title,String message) {
        this.context = context;
        if (context==null)
            return;
        show(image,title,message);
    }

    private void show(String message) {
        // Cancels a toast still held by this same instance; each instance keeps its own toast
        // field.
        if (toast!=null){
            toast.cancel();
            toast=null;
        }
        toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.phone_toast, null);
        LinearLayout llToast = view.findViewById(R.id.ll);
        TextView tvMessage = view.findViewById(R.id.message);
        // This default background is replaced only when the bean names a drawable that resolves to
        // a positive id.
        int toastBgRes = R.drawable.default_common_widget_bg_toast;
        UpCommonWidget.ToastBean toastBean = ComponentManager.getToastBean();
        if (toastBean!=null){
            String toastBg = toastBean.getBackground();
            if (!TextUtils.isEmpty(toastBg)){
                int resId = ResUtil.getResId(context, toastBg, ResUtil.ResType.Drawable);
                if (resId>0){
                    toastBgRes = resId;
                }
            }
            int paddingHorizontal = toastBean.getTextPaddingHorizontal();
            int paddingVertical = toastBean.getTextPaddingVertical();
            if (paddingHorizontal>0&&paddingVertical>0){
                tvMessage.setPadding(UiUtil.dp2px(context,paddingHorizontal),UiUtil.dp2px(context,paddingVertical),
                        UiUtil.dp2px(context,paddingHorizontal),UiUtil.dp2px(context,paddingVertical));
            }
            boolean singleLine = toastBean.isSingleLine();
            // In single-line mode, getTextWidth becomes a LengthFilter, which counts characters,
            // not pixels. TextView also applies filters in setText, so with a value of 20 a longer
            // message is cut to its first 20 characters. Multi-line mode clears all filters.
            tvMessage.setSingleLine(singleLine);
            if (singleLine){
                int textWidth = toastBean.getTextWidth();
                if (textWidth>0){
                    tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textWidth)});
                }
            }else {
                tvMessage.setFilters(new InputFilter[]{});
            }
            int textSize = toastBean.getTextSize();
            if (textSize>0){
                tvMessage.setTextSize(textSize);
            }
            int layoutMinMargin = toastBean.getLayoutMinMargin();
            int layoutMaxMargin = toastBean.getLayoutMaxMargin();
            // The min margin sets equal left and right margins on the toast body. The cast assumes
            // the body's layout params are LinearLayout params.
            if (layoutMinMargin>0){
                ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) llToast.getLayoutParams();
                if (params == null){
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.leftMargin = UiUtil.dp2px(context,layoutMinMargin);
                params.rightMargin = UiUtil.dp2px(context,layoutMinMargin);
                llToast.setLayoutParams(params);
            }
            if (layoutMaxMargin>0){
                // The max margin sets a minimum width of the screen width minus twice the margin.
                // Example: a 1080 px screen and a margin that converts to 60 px give 960 px.
                llToast.setMinimumWidth(UiUtil.getScreenWidth(context)-(UiUtil.dp2px(context,layoutMaxMargin)*2));
            }
        }
        llToast.setBackgroundResource(toastBgRes);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        tvMessage.setText(message);
        setContextCompat(view, new SafeToastContext(context, toast));
        toast.show();
    }

    // Android 7.1（API 25）上将 View 的 Context 替换为 SafeToastContext
    private static void setContextCompat(View view, Context context) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }

        try {
            Field mContext = View.class.getDeclaredField("mContext");
            mContext.setAccessible(true);
            // Writes View's private mContext field by reflection. Any failure, such as a missing
            // field, is printed, and the view keeps its own context.
            mContext.set(view, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void show(int image, String title, String message) {
        if (toast!=null){
            toast.cancel();
            toast=null;
        }
        // An empty title stops here after any earlier toast has been cancelled, so nothing is
        // shown.
        if("".equals(title) || title.isEmpty()){
            return;
        }
        toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.phone_toast_common,null);
        ImageView tosatImage = (ImageView) view.findViewById(R.id.imageview_common);
        TextView toastTitle = (TextView) view.findViewById(R.id.message_title);
        toastTitle.setText(title);
        // image must be a drawable resource id. The message goes into its own text view, separate
        // from the title.
        tosatImage.setImageResource(image);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        TextView toastTips = (TextView) view.findViewById(R.id.message_value);
        toastTips.setText(message);
        setContextCompat(view, new SafeToastContext(context, toast));
        toast.show();
    }
}
