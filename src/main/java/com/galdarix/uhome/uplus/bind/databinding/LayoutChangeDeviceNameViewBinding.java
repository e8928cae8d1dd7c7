/*
 * Binds layout_change_device_name_view, giving typed access to an FiEditText input, a clear
 * ImageView, and cancel, ok and title FiTextViews under a LinearLayout root. Callers get it
 * through inflate, which builds the tree and passes it to bind, or call bind on a tree they
 * already have. bind looks up the five ids in turn, keeping the current one in id so a failure can
 * name it. Only then does it run the private constructor, so every field is non-null and fixed
 * once the binding exists.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiEditText;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class LayoutChangeDeviceNameViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiEditText edtChangeDeviceNameAlertInput;

  @NonNull
  public final ImageView imvChangeDeviceNameAlertClear;

  @NonNull
  public final FiTextView tvChangeDeviceNameAlertCancel;

  @NonNull
  public final FiTextView tvChangeDeviceNameAlertOk;

  @NonNull
  public final FiTextView tvChangeDeviceNameAlertTitle;

  /**
   * Private: instances come only from bind, which passes the root cast to LinearLayout plus the
   * five views it found.
   */
  private LayoutChangeDeviceNameViewBinding(@NonNull LinearLayout rootView,
      @NonNull FiEditText edtChangeDeviceNameAlertInput,
      @NonNull ImageView imvChangeDeviceNameAlertClear,
      @NonNull FiTextView tvChangeDeviceNameAlertCancel,
      @NonNull FiTextView tvChangeDeviceNameAlertOk,
      @NonNull FiTextView tvChangeDeviceNameAlertTitle) {
    this.rootView = rootView;
    this.edtChangeDeviceNameAlertInput = edtChangeDeviceNameAlertInput;
    this.imvChangeDeviceNameAlertClear = imvChangeDeviceNameAlertClear;
    this.tvChangeDeviceNameAlertCancel = tvChangeDeviceNameAlertCancel;
    this.tvChangeDeviceNameAlertOk = tvChangeDeviceNameAlertOk;
    this.tvChangeDeviceNameAlertTitle = tvChangeDeviceNameAlertTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is not attached and gets no layout params from a container.
   */
  @NonNull
  public static LayoutChangeDeviceNameViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChangeDeviceNameViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching happens through addView when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_change_device_name_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChangeDeviceNameViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The input is checked first and the title last, so a layout lacking both
      // edt_change_device_name_alert_input and tv_change_device_name_alert_title reports the
      // input.
      id = R.id.edt_change_device_name_alert_input;
      FiEditText edtChangeDeviceNameAlertInput = ViewBindings.findChildViewById(rootView, id);
      if (edtChangeDeviceNameAlertInput == null) {
        break missingId;
      }

      id = R.id.imv_change_device_name_alert_clear;
      ImageView imvChangeDeviceNameAlertClear = ViewBindings.findChildViewById(rootView, id);
      if (imvChangeDeviceNameAlertClear == null) {
        break missingId;
      }

      id = R.id.tv_change_device_name_alert_cancel;
      FiTextView tvChangeDeviceNameAlertCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeDeviceNameAlertCancel == null) {
        break missingId;
      }

      id = R.id.tv_change_device_name_alert_ok;
      FiTextView tvChangeDeviceNameAlertOk = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeDeviceNameAlertOk == null) {
        break missingId;
      }

      id = R.id.tv_change_device_name_alert_title;
      FiTextView tvChangeDeviceNameAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeDeviceNameAlertTitle == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups, so a missing child is reported before
      // a non-LinearLayout root would raise ClassCastException.
      return new LayoutChangeDeviceNameViewBinding((LinearLayout) rootView,
          edtChangeDeviceNameAlertInput, imvChangeDeviceNameAlertClear, tvChangeDeviceNameAlertCancel,
          tvChangeDeviceNameAlertOk, tvChangeDeviceNameAlertTitle);
    }
    // Only a break reaches here, so id names the failed lookup, and the message reads like
    // "Missing required view with ID: package:id/tv_change_device_name_alert_ok".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
