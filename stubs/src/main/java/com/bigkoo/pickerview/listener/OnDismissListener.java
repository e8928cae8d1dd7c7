package com.bigkoo.pickerview.listener;

/**
 * Stand-in for Android-PickerView (not served): told when the picker closes, by a choice or by
 * cancel.
 */
public interface OnDismissListener {

    void onDismiss(Object o);
}
