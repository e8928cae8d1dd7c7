/*
 * Wraps a layout with a title, a message and three button text views, each held as a public final
 * field. Both inflate overloads end in bind, which checks the five children in a fixed order and
 * throws before building anything if one is absent. A caller therefore gets either a binding with
 * every view present or an exception naming the first missing id.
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

public final class BindingAlertdialogThreeBtnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView alertDialogMsg;

  @NonNull
  public final FiTextView alertDialogTitle;

  @NonNull
  public final FiTextView firstBtn;

  @NonNull
  public final FiTextView secondBtn;

  @NonNull
  public final FiTextView thirdBtn;

  private BindingAlertdialogThreeBtnBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView alertDialogMsg, @NonNull FiTextView alertDialogTitle,
      @NonNull FiTextView firstBtn, @NonNull FiTextView secondBtn, @NonNull FiTextView thirdBtn) {
    this.rootView = rootView;
    this.alertDialogMsg = alertDialogMsg;
    this.alertDialogTitle = alertDialogTitle;
    this.firstBtn = firstBtn;
    this.secondBtn = secondBtn;
    this.thirdBtn = thirdBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindingAlertdialogThreeBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach; with a null parent, LayoutInflater has no parent
    // LayoutParams to resolve the root's layout_ attributes against, so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindingAlertdialogThreeBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own here; when attachToParent is true the root is added by
    // hand, and addView is then called on parent, so parent must not be null.
    View root = inflater.inflate(R.layout.binding_alertdialog_three_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindingAlertdialogThreeBtnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The five ids are tried from message to third button; with second_btn and third_btn both
      // absent, the break leaves id at R.id.second_btn and the later one goes unreported.
      id = R.id.alert_dialog_msg;
      FiTextView alertDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogMsg == null) {
        break missingId;
      }

      id = R.id.alert_dialog_title;
      FiTextView alertDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogTitle == null) {
        break missingId;
      }

      id = R.id.first_btn;
      FiTextView firstBtn = ViewBindings.findChildViewById(rootView, id);
      if (firstBtn == null) {
        break missingId;
      }

      id = R.id.second_btn;
      FiTextView secondBtn = ViewBindings.findChildViewById(rootView, id);
      if (secondBtn == null) {
        break missingId;
      }

      id = R.id.third_btn;
      FiTextView thirdBtn = ViewBindings.findChildViewById(rootView, id);
      if (thirdBtn == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; bind called on any other root type throws
      // ClassCastException here instead of returning.
      return new BindingAlertdialogThreeBtnBinding((LinearLayout) rootView, alertDialogMsg,
          alertDialogTitle, firstBtn, secondBtn, thirdBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
