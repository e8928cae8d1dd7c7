/*
 * show labels the options by String.valueOf and makes a new dialog per call, which isShowing and
 * dismiss then act on.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView (not served): a one-column option picker shown as a list
 * dialog; choosing an item tells the select listener its index, the cancel button the cancel
 * listener; either way closing tells the dismiss listener. No wheel is drawn.
 */
public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private final View.OnClickListener cancelListener;
    private final String title;
    private final String cancelText;
    private final boolean cancelable;
    private final int selected;
    private final List<T> items = new ArrayList<>();
    private AlertDialog dialog;
    private OnDismissListener onDismissListener;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener, View.OnClickListener cancelListener,
                             String title, String cancelText, boolean cancelable, int selected) {
        this.context = context;
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
        this.title = title;
        this.cancelText = cancelText;
        this.cancelable = cancelable;
        this.selected = selected;
    }

    public void setPicker(List<T> options) {
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // A tap reports the choice at once, with 0 for the other columns and a null view, unlike
        // Android-PickerView, which reports only when its submit button is pressed.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable)
                .setSingleChoiceItems(labels, selected, (d, which) -> selectListener.onOptionsSelect(which, 0, 0, null))
                .setNegativeButton(cancelText, (d, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                })
                .setOnDismissListener(d -> {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(this);
                    }
                })
                .create();
        dialog.show();
    }

    public OptionsPickerView<T> setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
