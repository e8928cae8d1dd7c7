/*
 * Shows a bottom-sheet dialog with four number wheels for choosing a start and an end time of day,
 * and reports the chosen range to one registered listener. The constructor inflates the layout,
 * binds the views and wires the buttons before it hands the view to the dialog, so show() can find
 * the container the dialog wrapped it in. Callers set the wheel ranges and starting values with
 * setDefaultHourAndMinute, register a listener with setOnTimeRangeListener, then call show().
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.upcomponent.R;

public class UplusTimeWheelDialog {
    private BottomSheetDialog bottomSheetDialog;
    private Context context;
    private View contentView;
    private TextView cancelView;
    private TextView sureView;
    private NumberPickerView startHView;
    private NumberPickerView startMView;
    private NumberPickerView endHView;
    private NumberPickerView endMView;
    private OnTimeRangeListener onTimeRangeListener;

    public UplusTimeWheelDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.phone_number_time_wheel, null);
        initView(contentView);
        initListener();
        bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogStyle);
        bottomSheetDialog.setContentView(contentView);
    }

    /**
     * Looks up the two buttons and the four wheels by id in the inflated layout; initListener
     * dereferences these fields, so this must run first.
     */
    private void initView(View view) {
        cancelView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_pick_cancel);
        sureView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_pick_sure);
        startHView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_start_hour);
        startMView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_start_minute);
        endHView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_end_hour);
        endMView =  view.findViewById(com.galdarix.uhome.uplus.upcomponent.R.id.id_phone_number_end_minute);
        ComponentManager.setTextUi(cancelView, null, sureView);
    }

    private void initListener() {
        cancelView.setOnClickListener(v -> bottomSheetDialog.dismiss());

        sureView.setOnClickListener(v -> {
            // Only an exact match of both hour and minute is rejected; a range such as 22:00 to
            // 06:00 passes, because start and end are never compared for order.
            if (startHView.getValue() == endHView.getValue() && startMView.getValue() == endMView.getValue()) {
                new MToast(context, "开始时间与结束时间不允许相同");
                return;
            }

            // The sheet is dismissed before the listener runs, and the listener gets the wheel
            // values read after dismissal.
            bottomSheetDialog.dismiss();

            if (onTimeRangeListener != null) {
                onTimeRangeListener.onTimeRange(startHView.getValue(), startMView.getValue(), endHView.getValue(), endMView.getValue());
            }
        });
    }

    public void show() {
        try {
            // The parent is the container the dialog placed contentView in during setContentView;
            // it must be a bottom-sheet child of a CoordinatorLayout, or the cast or
            // BottomSheetBehavior.from throws and the dialog is not shown.
            View parent = (View) contentView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            // Measuring with 0,0 (unspecified specs) gives the layout's natural height, which
            // becomes the peek height so the whole content shows without dragging.
            contentView.measure(0, 0);
            parent.setBackgroundColor(Color.TRANSPARENT);
            behavior.setPeekHeight(contentView.getMeasuredHeight());
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(layoutParams);
            bottomSheetDialog.show();
        } catch (Exception e) {
            Log.logger().error("show time wheel dialog error", e);
        }
    }


    public void setDefaultHourAndMinute(int startH, int startM, int endH, int endM) {
        // Each wheel gets its range before its value, so values such as 23 or 59 fall inside the
        // range they are checked against.
        startHView.setMaxValue(23);
        startHView.setMinValue(0);
        startMView.setMaxValue(59);
        startMView.setMinValue(0);
        endHView.setMaxValue(23);
        endHView.setMinValue(0);
        endMView.setMaxValue(59);
        endMView.setMinValue(0);
        startHView.setValue(startH);
        startMView.setValue(startM);
        endHView.setValue(endH);
        endMView.setValue(endM);
    }

    public interface OnTimeRangeListener {
        void onTimeRange(int startH, int startM, int endH, int endM);
    }

    public void setOnTimeRangeListener(OnTimeRangeListener onTimeRangeListener) {
        this.onTimeRangeListener = onTimeRangeListener;
    }
}
