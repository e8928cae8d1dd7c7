/*
 * Pairs the NDL device binding dialog's root LinearLayout with its image view and title text view.
 * inflate creates the view tree and delegates to bind, which finds both children beneath the root
 * or throws with the name of the one it could not find. The private constructor keeps bind as the
 * only source of instances.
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

public final class LayoutNdlDeviceBindingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNdlDeviceBindingAnim;

  @NonNull
  public final FiTextView tvNdlDeviceBindingTitle;

  private LayoutNdlDeviceBindingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNdlDeviceBindingAnim,
      @NonNull FiTextView tvNdlDeviceBindingTitle) {
    this.rootView = rootView;
    this.ivNdlDeviceBindingAnim = ivNdlDeviceBindingAnim;
    this.tvNdlDeviceBindingTitle = tvNdlDeviceBindingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNdlDeviceBindingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNdlDeviceBindingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_ndl_device_binding_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNdlDeviceBindingDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    // There are two lookups in order: if iv_ndl_device_binding_anim is absent, the break fires
    // with id still set to it and the title is not searched.
    missingId: {
      id = R.id.iv_ndl_device_binding_anim;
      ImageView ivNdlDeviceBindingAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlDeviceBindingAnim == null) {
        break missingId;
      }

      id = R.id.tv_ndl_device_binding_title;
      FiTextView tvNdlDeviceBindingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlDeviceBindingTitle == null) {
        break missingId;
      }

      // Casting assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LayoutNdlDeviceBindingDialogBinding((LinearLayout) rootView, ivNdlDeviceBindingAnim,
          tvNdlDeviceBindingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
