/*
 * Builds and immediately shows a short toast, centred on screen and using a custom layout, from
 * inside the constructor. One form shows a single message given as text or a string resource id.
 * The other shows an icon, a title and a value. A null context makes every constructor return
 * without showing anything.
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public class MToast {
    private Context context;
    private Toast toast;

    public MToast(Context c, int mstr) {
        context = c;
        if (context == null) {
            return;
        }
        // Resolves the resource id with the given context before showing.
        String message = c.getString(mstr);
        show(message);

    }

    public MToast(Context c, String mstr) {
        context = c;
        if (context == null) {
            return;
        }
        show(mstr);
    }

    private void show(String mstr) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        // 加载Toast布局
        View toastRoot =
                LayoutInflater.from(context).inflate(R.layout.binding_toast, null);
        FiTextView message = toastRoot
                .findViewById(R.id.tv_bind_toast_message);
        // Short duration, centred with zero offsets. The inflated layout replaces the default
        // toast view.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        message.setText(mstr);
        toast.show();

    }

    /**
     * 自定义Toast
     *
     * @param iconResId
     * @param textTitle
     * @param textValue
     */
    public MToast(Context c, int iconResId, String textTitle, String textValue) {
        context = c;
        if (context == null) {
            return;
        }
        // 设置layout,包括textView和ImageView
        show(iconResId, textTitle, textValue);
    }

    private void show(int iconResId, String textTitle, String textValue) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // An empty title shows no toast at all, even when an icon and a value are given.
        if ("".equals(textTitle) || textTitle.isEmpty()) {
            return;
        }
        toast = new Toast(context);
        // 加载Toast布局
        View toastRoot =
                LayoutInflater.from(context).inflate(R.layout.layout_common_toast_view, null);


        ImageView img = toastRoot.findViewById(R.id.imageview_common);

        FiTextView maintxt = toastRoot.findViewById(R.id.message_title);

        // 初始化一个空的Toast对象,对其进行定制
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);

        // The icon, title and value go into the three views of the common toast layout.
        img.setImageResource(iconResId);
        maintxt.setText(textTitle);
        FiTextView secondtxt = toastRoot.findViewById(R.id.message_value);
        secondtxt.setText(textValue);
        toast.show();

    }

}
