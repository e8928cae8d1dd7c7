/*
 * Gives callers typed, final references to the views of the activity_new_direct_link_choose_type
 * layout. Control flows one way: an inflate overload inflates the layout, optionally attaches it,
 * and passes the root to bind. bind resolves twelve required child views by ID and constructs the
 * holder through the private constructor. The fields are set once in that constructor and never
 * reassigned. Removing or renaming any of these IDs in the layout makes bind throw at runtime
 * rather than return a partial binding.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityNewDirectLinkChooseTypeBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts its argument to LinearLayout, so the layout root must
   * be that type or the cast throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNdlChooseNetworkCable01;

  @NonNull
  public final ImageView ivNdlChooseNetworkCable02;

  @NonNull
  public final ImageView ivNdlChooseTypeBack;

  @NonNull
  public final ImageView ivNdlChooseWifi01;

  @NonNull
  public final ImageView ivNdlChooseWifi02;

  @NonNull
  public final RelativeLayout rltDeviceConfigTitle;

  @NonNull
  public final RelativeLayout rltNdlChooseNetworkCable;

  @NonNull
  public final RelativeLayout rltNdlChooseWifi;

  @NonNull
  public final FiTextView tvNdlChooseNetworkCable;

  @NonNull
  public final FiTextView tvNdlChooseTypeSubHint01;

  @NonNull
  public final FiTextView tvNdlChooseTypeSubHint02;

  @NonNull
  public final FiTextView tvNdlChooseWifiHint;

  /**
   * Private, so the only way to obtain an instance is bind, which passes this constructor values
   * it has already checked for null.
   */
  private ActivityNewDirectLinkChooseTypeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNdlChooseNetworkCable01, @NonNull ImageView ivNdlChooseNetworkCable02,
      @NonNull ImageView ivNdlChooseTypeBack, @NonNull ImageView ivNdlChooseWifi01,
      @NonNull ImageView ivNdlChooseWifi02, @NonNull RelativeLayout rltDeviceConfigTitle,
      @NonNull RelativeLayout rltNdlChooseNetworkCable, @NonNull RelativeLayout rltNdlChooseWifi,
      @NonNull FiTextView tvNdlChooseNetworkCable, @NonNull FiTextView tvNdlChooseTypeSubHint01,
      @NonNull FiTextView tvNdlChooseTypeSubHint02, @NonNull FiTextView tvNdlChooseWifiHint) {
    this.rootView = rootView;
    this.ivNdlChooseNetworkCable01 = ivNdlChooseNetworkCable01;
    this.ivNdlChooseNetworkCable02 = ivNdlChooseNetworkCable02;
    this.ivNdlChooseTypeBack = ivNdlChooseTypeBack;
    this.ivNdlChooseWifi01 = ivNdlChooseWifi01;
    this.ivNdlChooseWifi02 = ivNdlChooseWifi02;
    this.rltDeviceConfigTitle = rltDeviceConfigTitle;
    this.rltNdlChooseNetworkCable = rltNdlChooseNetworkCable;
    this.rltNdlChooseWifi = rltNdlChooseWifi;
    this.tvNdlChooseNetworkCable = tvNdlChooseNetworkCable;
    this.tvNdlChooseTypeSubHint01 = tvNdlChooseTypeSubHint01;
    this.tvNdlChooseTypeSubHint02 = tvNdlChooseTypeSubHint02;
    this.tvNdlChooseWifiHint = tvNdlChooseWifiHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewDirectLinkChooseTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewDirectLinkChooseTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView so the inflater only uses parent for layout params;
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_new_direct_link_choose_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewDirectLinkChooseTypeBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so it still names the failing ID once a lookup breaks out.
    int id;
    // A null lookup breaks to the code after this block, skipping the return; checks run in a
    // fixed order, so only the first missing view is reported.
    missingId: {
      id = R.id.iv_ndl_choose_network_cable_01;
      // findChildViewById is generic, so the result is cast to the declared variable type at this
      // assignment; if the layout gives this ID to a different widget type, a ClassCastException
      // is thrown here instead of the missing-view exception.
      ImageView ivNdlChooseNetworkCable01 = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlChooseNetworkCable01 == null) {
        break missingId;
      }

      id = R.id.iv_ndl_choose_network_cable_02;
      ImageView ivNdlChooseNetworkCable02 = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlChooseNetworkCable02 == null) {
        break missingId;
      }

      id = R.id.iv_ndl_choose_type_back;
      ImageView ivNdlChooseTypeBack = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlChooseTypeBack == null) {
        break missingId;
      }

      id = R.id.iv_ndl_choose_wifi_01;
      ImageView ivNdlChooseWifi01 = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlChooseWifi01 == null) {
        break missingId;
      }

      id = R.id.iv_ndl_choose_wifi_02;
      ImageView ivNdlChooseWifi02 = ViewBindings.findChildViewById(rootView, id);
      if (ivNdlChooseWifi02 == null) {
        break missingId;
      }

      id = R.id.rlt_device_config_title;
      RelativeLayout rltDeviceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltDeviceConfigTitle == null) {
        break missingId;
      }

      id = R.id.rlt_ndl_choose_network_cable;
      RelativeLayout rltNdlChooseNetworkCable = ViewBindings.findChildViewById(rootView, id);
      if (rltNdlChooseNetworkCable == null) {
        break missingId;
      }

      id = R.id.rlt_ndl_choose_wifi;
      RelativeLayout rltNdlChooseWifi = ViewBindings.findChildViewById(rootView, id);
      if (rltNdlChooseWifi == null) {
        break missingId;
      }

      id = R.id.tv_ndl_choose_network_cable;
      FiTextView tvNdlChooseNetworkCable = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlChooseNetworkCable == null) {
        break missingId;
      }

      // These resource names have no underscore before the digits, unlike iv_ndl_choose_wifi_01;
      // the ID must match the layout exactly or the lookup returns null and bind throws.
      id = R.id.tv_ndl_choose_type_sub_hint01;
      FiTextView tvNdlChooseTypeSubHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlChooseTypeSubHint01 == null) {
        break missingId;
      }

      id = R.id.tv_ndl_choose_type_sub_hint02;
      FiTextView tvNdlChooseTypeSubHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlChooseTypeSubHint02 == null) {
        break missingId;
      }

      id = R.id.tv_ndl_choose_wifi_hint;
      FiTextView tvNdlChooseWifiHint = ViewBindings.findChildViewById(rootView, id);
      if (tvNdlChooseWifiHint == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null, so every final field is set to a
      // real view.
      return new ActivityNewDirectLinkChooseTypeBinding((LinearLayout) rootView,
          ivNdlChooseNetworkCable01, ivNdlChooseNetworkCable02, ivNdlChooseTypeBack,
          ivNdlChooseWifi01, ivNdlChooseWifi02, rltDeviceConfigTitle, rltNdlChooseNetworkCable,
          rltNdlChooseWifi, tvNdlChooseNetworkCable, tvNdlChooseTypeSubHint01,
          tvNdlChooseTypeSubHint02, tvNdlChooseWifiHint);
    }
    // Converts the numeric ID into its package:type/entry name, e.g. a missing
    // tv_ndl_choose_wifi_hint gives a message ending in :id/tv_ndl_choose_wifi_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
