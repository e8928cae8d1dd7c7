/*
 * Gives typed access to a dialog layout with a root LinearLayout and four text views. Either
 * inflate overload builds the tree and passes its root to bind. bind resolves each text view and
 * returns a binding only when none is missing, so callers may use every field without null checks.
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

public final class LayoutNoNdlDeviceHintDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView tvNoNdlDeviceHint01;

  @NonNull
  public final FiTextView tvNoNdlDeviceHint02;

  @NonNull
  public final FiTextView tvNoNdlDeviceHintTitle;

  @NonNull
  public final FiTextView tvNoNdlDeviceOk;

  /**
   * Stores the views unchecked; it is private so that only bind, after its null checks, constructs
   * a binding.
   */
  private LayoutNoNdlDeviceHintDialogBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView tvNoNdlDeviceHint01, @NonNull FiTextView tvNoNdlDeviceHint02,
      @NonNull FiTextView tvNoNdlDeviceHintTitle, @NonNull FiTextView tvNoNdlDeviceOk) {
    this.rootView = rootView;
    this.tvNoNdlDeviceHint01 = tvNoNdlDeviceHint01;
    this.tvNoNdlDeviceHint02 = tvNoNdlDeviceHint02;
    this.tvNoNdlDeviceHintTitle = tvNoNdlDeviceHintTitle;
    this.tvNoNdlDeviceOk = tvNoNdlDeviceOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with a null parent, so the root carries no layout params from any container
   * until someone adds it.
   */
  @NonNull
  public static LayoutNoNdlDeviceHintDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoNdlDeviceHintDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attach: with true it would return parent, and bind would
    // search the wrong view. parent may be null only if attachToParent is false.
    View root = inflater.inflate(R.layout.layout_no_ndl_device_hint_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoNdlDeviceHintDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    // Lookups follow field order (hint_01, hint_02, title, ok), so a missing ok view is reported
    // only after the other three are found.
    missingId: {
      id = R.id.tv_no_ndl_device_hint_01;
      FiTextView tvNoNdlDeviceHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNdlDeviceHint01 == null) {
        break missingId;
      }

      id = R.id.tv_no_ndl_device_hint_02;
      FiTextView tvNoNdlDeviceHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNdlDeviceHint02 == null) {
        break missingId;
      }

      id = R.id.tv_no_ndl_device_hint_title;
      FiTextView tvNoNdlDeviceHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNdlDeviceHintTitle == null) {
        break missingId;
      }

      id = R.id.tv_no_ndl_device_ok;
      FiTextView tvNoNdlDeviceOk = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNdlDeviceOk == null) {
        break missingId;
      }

      return new LayoutNoNdlDeviceHintDialogBinding((LinearLayout) rootView, tvNoNdlDeviceHint01,
          tvNoNdlDeviceHint02, tvNoNdlDeviceHintTitle, tvNoNdlDeviceOk);
    }
    // The message ends with the resource name, for example a name ending in id/tv_no_ndl_device_ok
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
