/*
 * Binds layout_bind_success_ble_hint_dialog, exposing an image, a title, two hint lines and an ok
 * button under a LinearLayout root. inflate creates the view tree and hands it to bind. bind
 * resolves the five ids in field order and builds the binding only if each view is present;
 * otherwise it throws, naming the missing id.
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
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class LayoutBindSuccessBleHintDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBindSuccessBleHint;

  @NonNull
  public final FiTextView tvBindBleControlOk;

  @NonNull
  public final FiTextView tvBindSuccessBleHint01;

  @NonNull
  public final FiTextView tvBindSuccessBleHint02;

  @NonNull
  public final FiTextView tvBindSuccessBleHintTitle;

  private LayoutBindSuccessBleHintDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBindSuccessBleHint, @NonNull FiTextView tvBindBleControlOk,
      @NonNull FiTextView tvBindSuccessBleHint01, @NonNull FiTextView tvBindSuccessBleHint02,
      @NonNull FiTextView tvBindSuccessBleHintTitle) {
    this.rootView = rootView;
    this.ivBindSuccessBleHint = ivBindSuccessBleHint;
    this.tvBindBleControlOk = tvBindBleControlOk;
    this.tvBindSuccessBleHint01 = tvBindSuccessBleHint01;
    this.tvBindSuccessBleHint02 = tvBindSuccessBleHint02;
    this.tvBindSuccessBleHintTitle = tvBindSuccessBleHintTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is neither attached nor given container layout
   * params.
   */
  @NonNull
  public static LayoutBindSuccessBleHintDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBindSuccessBleHintDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here, and attaching is done by addView, so a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bind_success_ble_hint_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBindSuccessBleHintDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The R constant carries a trailing underscore that the field name drops, and the lookup
      // uses the constant exactly as written. If the layout id is renamed, this line must change
      // with it.
      id = R.id.iv_bind_success_ble_hint_;
      ImageView ivBindSuccessBleHint = ViewBindings.findChildViewById(rootView, id);
      if (ivBindSuccessBleHint == null) {
        break missingId;
      }

      id = R.id.tv_bind_ble_control_ok;
      FiTextView tvBindBleControlOk = ViewBindings.findChildViewById(rootView, id);
      if (tvBindBleControlOk == null) {
        break missingId;
      }

      // The two hint lines are separate lookups, and if both are missing the message names
      // tv_bind_success_ble_hint_01 because it is checked first.
      id = R.id.tv_bind_success_ble_hint_01;
      FiTextView tvBindSuccessBleHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvBindSuccessBleHint01 == null) {
        break missingId;
      }

      id = R.id.tv_bind_success_ble_hint_02;
      FiTextView tvBindSuccessBleHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvBindSuccessBleHint02 == null) {
        break missingId;
      }

      id = R.id.tv_bind_success_ble_hint_title;
      FiTextView tvBindSuccessBleHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindSuccessBleHintTitle == null) {
        break missingId;
      }

      return new LayoutBindSuccessBleHintDialogBinding((LinearLayout) rootView,
          ivBindSuccessBleHint, tvBindBleControlOk, tvBindSuccessBleHint01, tvBindSuccessBleHint02,
          tvBindSuccessBleHintTitle);
    }
    // id is the last value assigned before the break, so the message names the single view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
