/*
 * Maps the activity_new_direct_link_key layout to a holder of six typed child views under a
 * RelativeLayout root. An inflate overload inflates the layout, optionally attaches it to a
 * parent, and hands the root to bind. bind resolves each required view by ID before calling the
 * private constructor, so a holder only exists when all views are present. A missing ID ends in a
 * NullPointerException naming that resource.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityNewDirectLinkKeyBinding implements ViewBinding {
  /**
   * Root view; bind casts its argument to RelativeLayout, so a layout with a different root type
   * fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivNdlDeviceConfigBack;

  @NonNull
  public final ImageView ivNdlDeviceConfigGuide;

  @NonNull
  public final RelativeLayout rltDeviceConfigTitle;

  @NonNull
  public final FiTextView tvNdlConfigStepNext;

  @NonNull
  public final FiTextView tvNdlDeviceConfigDescription;

  @NonNull
  public final FiTextView tvNdlKeyDeviceConfigTitle;

  /**
   * Private, so instances only come from bind after every lookup succeeded.
   */
  private ActivityNewDirectLinkKeyBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivNdlDeviceConfigBack, @NonNull ImageView ivNdlDeviceConfigGuide,
      @NonNull RelativeLayout rltDeviceConfigTitle, @NonNull FiTextView tvNdlConfigStepNext,
      @NonNull FiTextView tvNdlDeviceConfigDescription,
      @NonNull FiTextView tvNdlKeyDeviceConfigTitle) {
    this.rootView = rootView;
    this.ivNdlDeviceConfigBack = ivNdlDeviceConfigBack;
    this.ivNdlDeviceConfigGuide = ivNdlDeviceConfigGuide;
    this.rltDeviceConfigTitle = rltDeviceConfigTitle;
    this.tvNdlConfigStepNext = tvNdlConfigStepNext;
    this.tvNdlDeviceConfigDescription = tvNdlDeviceConfigDescription;
    this.tvNdlKeyDeviceConfigTitle = tvNdlKeyDeviceConfigTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewDirectLinkKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewDirectLinkKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params, and addView does the
    // attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_new_direct_link_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewDirectLinkKeyBinding bind(@NonNull View rootView) {
    // Outside the block so the ID of the failed lookup survives the break.
    int id;
    // A null lookup breaks past the return to the throw below; with several missing views only the
    // first checked is named.
    missingId: {
      id = R.id.iv_ndl_device_config_back;
      ImageView ivNdlDeviceConfigBack = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlDeviceConfigBack == null) {
        break missingId;
      }

      id = R.id.iv_ndl_device_config_guide;
      ImageView ivNdlDeviceConfigGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlDeviceConfigGuide == null) {
        break missingId;
      }

      // The same ID name appears in other layouts; the search is confined to the children of
      // rootView, so only this layout's view is found.
      id = R.id.rlt_device_config_title;
      RelativeLayout rltDeviceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltDeviceConfigTitle == null) {
        break missingId;
      }

      id = R.id.tv_ndl_config_step_next;
      FiTextView tvNdlConfigStepNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlConfigStepNext == null) {
        break missingId;
      }

      id = R.id.tv_ndl_device_config_description;
      FiTextView tvNdlDeviceConfigDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlDeviceConfigDescription == null) {
        break missingId;
      }

      id = R.id.tv_ndl_key_device_config_title;
      FiTextView tvNdlKeyDeviceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlKeyDeviceConfigTitle == null) {
        break missingId;
      }

      // Runs only after all six lookups returned non-null views.
      return new ActivityNewDirectLinkKeyBinding((RelativeLayout) rootView, ivNdlDeviceConfigBack,
          ivNdlDeviceConfigGuide, rltDeviceConfigTitle, tvNdlConfigStepNext,
          tvNdlDeviceConfigDescription, tvNdlKeyDeviceConfigTitle);
    }
    // getResourceName gives the package:type/entry form, e.g. a missing tv_ndl_config_step_next
    // yields a message ending in :id/tv_ndl_config_step_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
