/*
 * Binds layout_bottom_dialog_view, a LinearLayout holding title, content, cancel and ok
 * FiTextViews, so dialog code can set text and listeners through fields. The inflate overloads
 * produce the tree and pass it to bind. bind finds the four ids in alphabetical field order and
 * returns a binding only when all of them exist.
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

public final class LayoutBottomDialogViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView tvBottomAlertCancel;

  @NonNull
  public final FiTextView tvBottomAlertContent;

  @NonNull
  public final FiTextView tvBottomAlertOk;

  @NonNull
  public final FiTextView tvBottomAlertTitle;

  private LayoutBottomDialogViewBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView tvBottomAlertCancel, @NonNull FiTextView tvBottomAlertContent,
      @NonNull FiTextView tvBottomAlertOk, @NonNull FiTextView tvBottomAlertTitle) {
    this.rootView = rootView;
    this.tvBottomAlertCancel = tvBottomAlertCancel;
    this.tvBottomAlertContent = tvBottomAlertContent;
    this.tvBottomAlertOk = tvBottomAlertOk;
    this.tvBottomAlertTitle = tvBottomAlertTitle;
  }

  /**
   * Returns the root typed as LinearLayout, narrowing the View that the ViewBinding interface
   * declares, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_bottom_dialog_view, parent, false);
    // attachToParent true with a null parent fails at addView, so a container must be passed
    // whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomDialogViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run cancel, content, ok, title, so a layout lacking several of these views
      // reports the earliest in that order.
      id = R.id.tv_bottom_alert_cancel;
      FiTextView tvBottomAlertCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAlertCancel == null) {
        break missingId;
      }

      id = R.id.tv_bottom_alert_content;
      FiTextView tvBottomAlertContent = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAlertContent == null) {
        break missingId;
      }

      id = R.id.tv_bottom_alert_ok;
      FiTextView tvBottomAlertOk = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAlertOk == null) {
        break missingId;
      }

      id = R.id.tv_bottom_alert_title;
      FiTextView tvBottomAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAlertTitle == null) {
        break missingId;
      }

      return new LayoutBottomDialogViewBinding((LinearLayout) rootView, tvBottomAlertCancel,
          tvBottomAlertContent, tvBottomAlertOk, tvBottomAlertTitle);
    }
    // For example, a layout missing only tv_bottom_alert_ok fails after cancel and content are
    // found, leaving id on tv_bottom_alert_ok for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
