/*
 * Inflates or wraps the binding_alertdialog_double_btn layout and exposes four FiTextViews found
 * by id under a LinearLayout root. Both inflate overloads hand the new root to bind. bind looks up
 * the content, left-cancel, right-ok and title views in that order, and returns the holder only
 * when all four exist. Otherwise it throws NullPointerException naming the first id that failed.
 * The root is cast to LinearLayout only when the holder is built.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class BindingAlertdialogDoubleBtnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView tvDoubleAlertContent;

  @NonNull
  public final FiTextView tvDoubleAlertLeftCancel;

  @NonNull
  public final FiTextView tvDoubleAlertRightOk;

  @NonNull
  public final FiTextView tvDoubleAlertTitle;

  /**
   * Private, so instances come only from bind, after all four lookups have succeeded.
   */
  private BindingAlertdialogDoubleBtnBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView tvDoubleAlertContent, @NonNull FiTextView tvDoubleAlertLeftCancel,
      @NonNull FiTextView tvDoubleAlertRightOk, @NonNull FiTextView tvDoubleAlertTitle) {
    this.rootView = rootView;
    this.tvDoubleAlertContent = tvDoubleAlertContent;
    this.tvDoubleAlertLeftCancel = tvDoubleAlertLeftCancel;
    this.tvDoubleAlertRightOk = tvDoubleAlertRightOk;
    this.tvDoubleAlertTitle = tvDoubleAlertTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindingAlertdialogDoubleBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindingAlertdialogDoubleBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind receives the new root rather than the parent; a given parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.binding_alertdialog_double_btn, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindingAlertdialogDoubleBtnBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_double_alert_content;
      // A view under this id that is not a FiTextView throws ClassCastException on assignment.
      FiTextView tvDoubleAlertContent = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleAlertContent == null) {
        break missingId;
      }

      id = R.id.tv_double_alert_left_cancel;
      FiTextView tvDoubleAlertLeftCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleAlertLeftCancel == null) {
        break missingId;
      }

      id = R.id.tv_double_alert_right_ok;
      FiTextView tvDoubleAlertRightOk = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleAlertRightOk == null) {
        break missingId;
      }

      // Example: if only the title view is missing, the three earlier lookups succeed, id reaches
      // tv_double_alert_title, and the message names it.
      id = R.id.tv_double_alert_title;
      FiTextView tvDoubleAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleAlertTitle == null) {
        break missingId;
      }

      // Throws ClassCastException here, after every child lookup has succeeded, if the root is not
      // a LinearLayout.
      return new BindingAlertdialogDoubleBtnBinding((LinearLayout) rootView, tvDoubleAlertContent,
          tvDoubleAlertLeftCancel, tvDoubleAlertRightOk, tvDoubleAlertTitle);
    }
    // The id is converted to its resource name so the message names the missing view rather than
    // giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
