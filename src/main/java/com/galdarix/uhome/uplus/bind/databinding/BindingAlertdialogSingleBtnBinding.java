/*
 * Inflates or wraps a layout that holds three text views and keeps them in final fields. Both
 * inflate overloads end in bind, which looks up each child by id and calls the private constructor
 * only after all three are found, so no instance ever holds a null view.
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

/**
 * 仅显示单个按钮的弹出框
 */
public final class BindingAlertdialogSingleBtnBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the cast in bind; a layout whose root is another type fails
   * there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView tvSingleAlertContent;

  @NonNull
  public final FiTextView tvSingleAlertOk;

  @NonNull
  public final FiTextView tvSingleAlertTitle;

  private BindingAlertdialogSingleBtnBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView tvSingleAlertContent, @NonNull FiTextView tvSingleAlertOk,
      @NonNull FiTextView tvSingleAlertTitle) {
    this.rootView = rootView;
    this.tvSingleAlertContent = tvSingleAlertContent;
    this.tvSingleAlertOk = tvSingleAlertOk;
    this.tvSingleAlertTitle = tvSingleAlertTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindingAlertdialogSingleBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindingAlertdialogSingleBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout_ attributes be turned into that parent's LayoutParams,
    // while false keeps inflation from attaching; attaching happens only through addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.binding_alertdialog_single_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindingAlertdialogSingleBtnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run content, ok, title; if ok and title are both missing, id still holds
      // R.id.tv_single_alert_ok at the break, so only that one is reported.
      id = R.id.tv_single_alert_content;
      FiTextView tvSingleAlertContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleAlertContent == null) {
        break missingId;
      }

      id = R.id.tv_single_alert_ok;
      FiTextView tvSingleAlertOk = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleAlertOk == null) {
        break missingId;
      }

      id = R.id.tv_single_alert_title;
      FiTextView tvSingleAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleAlertTitle == null) {
        break missingId;
      }

      return new BindingAlertdialogSingleBtnBinding((LinearLayout) rootView, tvSingleAlertContent,
          tvSingleAlertOk, tvSingleAlertTitle);
    }
    // The name has the form package:id/entry, for example ending in id/tv_single_alert_title when
    // only the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
