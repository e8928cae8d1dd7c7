/*
 * Gives typed access to the twenty child views of the permission dialog layout through final
 * public fields, so callers do not need their own findViewById calls. Both inflate overloads build
 * the view tree from R.layout.activity_permission_dialog and pass its root to bind. bind resolves
 * every child ID in a fixed order and stops at the first missing one. When all are found it hands
 * the views to the private constructor. The finished object only holds references and never
 * changes them.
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

/**
 * The constructor is private, so bind is the only way to create an instance. Every field is final
 * and set once, so a binding always points at the same view objects.
 */
public final class ActivityPermissionDialogBinding implements ViewBinding {
  /**
   * The top-level view of the layout. It is typed as LinearLayout because bind casts the root to
   * that type, and callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBleSwitch;

  @NonNull
  public final ImageView ivClosePermissionDialog;

  @NonNull
  public final ImageView ivLocationPermission;

  @NonNull
  public final ImageView ivLocationSwitch;

  @NonNull
  public final ImageView ivNearbyDevicePermission;

  @NonNull
  public final ImageView ivWifiSwitch;

  /**
   * This is a container rather than a control. It is looked up like the other fields, so the
   * layout must still contain it or bind fails.
   */
  @NonNull
  public final LinearLayout lltNearbyDevicePermissionView;

  @NonNull
  public final FiTextView tvOpenBleSwitch;

  @NonNull
  public final FiTextView tvOpenBleSwitchHint;

  @NonNull
  public final FiTextView tvOpenLocationPermission;

  @NonNull
  public final FiTextView tvOpenLocationPermissionHint;

  @NonNull
  public final FiTextView tvOpenLocationSwitch;

  @NonNull
  public final FiTextView tvOpenLocationSwitchHint;

  @NonNull
  public final FiTextView tvOpenNearbyDevicePermission;

  @NonNull
  public final FiTextView tvOpenNearbyDevicePermissionHint;

  @NonNull
  public final FiTextView tvOpenWifiSwitch;

  @NonNull
  public final FiTextView tvOpenWifiSwitchHint;

  @NonNull
  public final FiTextView tvPermissionDialogSubTitle;

  @NonNull
  public final FiTextView tvPermissionDialogTitle;

  @NonNull
  public final FiTextView tvPermissionDialogUseHint;

  /**
   * Stores the references only. It does no lookup and no null check of its own, and relies on bind
   * to pass twenty non-null views in field order.
   */
  private ActivityPermissionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBleSwitch, @NonNull ImageView ivClosePermissionDialog,
      @NonNull ImageView ivLocationPermission, @NonNull ImageView ivLocationSwitch,
      @NonNull ImageView ivNearbyDevicePermission, @NonNull ImageView ivWifiSwitch,
      @NonNull LinearLayout lltNearbyDevicePermissionView,
      @NonNull FiTextView tvOpenBleSwitch, @NonNull FiTextView tvOpenBleSwitchHint,
      @NonNull FiTextView tvOpenLocationPermission,
      @NonNull FiTextView tvOpenLocationPermissionHint,
      @NonNull FiTextView tvOpenLocationSwitch, @NonNull FiTextView tvOpenLocationSwitchHint,
      @NonNull FiTextView tvOpenNearbyDevicePermission,
      @NonNull FiTextView tvOpenNearbyDevicePermissionHint,
      @NonNull FiTextView tvOpenWifiSwitch, @NonNull FiTextView tvOpenWifiSwitchHint,
      @NonNull FiTextView tvPermissionDialogSubTitle,
      @NonNull FiTextView tvPermissionDialogTitle,
      @NonNull FiTextView tvPermissionDialogUseHint) {
    this.rootView = rootView;
    this.ivBleSwitch = ivBleSwitch;
    this.ivClosePermissionDialog = ivClosePermissionDialog;
    this.ivLocationPermission = ivLocationPermission;
    this.ivLocationSwitch = ivLocationSwitch;
    this.ivNearbyDevicePermission = ivNearbyDevicePermission;
    this.ivWifiSwitch = ivWifiSwitch;
    this.lltNearbyDevicePermissionView = lltNearbyDevicePermissionView;
    this.tvOpenBleSwitch = tvOpenBleSwitch;
    this.tvOpenBleSwitchHint = tvOpenBleSwitchHint;
    this.tvOpenLocationPermission = tvOpenLocationPermission;
    this.tvOpenLocationPermissionHint = tvOpenLocationPermissionHint;
    this.tvOpenLocationSwitch = tvOpenLocationSwitch;
    this.tvOpenLocationSwitchHint = tvOpenLocationSwitchHint;
    this.tvOpenNearbyDevicePermission = tvOpenNearbyDevicePermission;
    this.tvOpenNearbyDevicePermissionHint = tvOpenNearbyDevicePermissionHint;
    this.tvOpenWifiSwitch = tvOpenWifiSwitch;
    this.tvOpenWifiSwitchHint = tvOpenWifiSwitchHint;
    this.tvPermissionDialogSubTitle = tvPermissionDialogSubTitle;
    this.tvPermissionDialogTitle = tvPermissionDialogTitle;
    this.tvPermissionDialogUseHint = tvPermissionDialogUseHint;
  }

  /**
   * Returns the exact view that bind received. Every named field lives somewhere beneath it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root therefore gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. Passing parent still lets the
    // inflater build the root's layout params from it. Attaching happens through the explicit
    // addView below, so inflate returns the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.activity_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that already holds this layout, not only one from inflate. rootView
   * must be the layout root itself and must be a LinearLayout, or the cast at the end throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityPermissionDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup either fills a local or leaves the block at once with break. The return at the
    // end of the block therefore runs only when all twenty views were found.
    missingId: {
      // IDs are checked in alphabetical order of their resource names. Only the first missing one
      // is reported, even when several are absent.
      id = R.id.iv_ble_switch;
      ImageView ivBleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivBleSwitch == null) {
        break missingId;
      }

      id = R.id.iv_close_permission_dialog;
      ImageView ivClosePermissionDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivClosePermissionDialog == null) {
        break missingId;
      }

      id = R.id.iv_location_permission;
      ImageView ivLocationPermission = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationPermission == null) {
        break missingId;
      }

      id = R.id.iv_location_switch;
      ImageView ivLocationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationSwitch == null) {
        break missingId;
      }

      id = R.id.iv_nearby_device_permission;
      ImageView ivNearbyDevicePermission = ViewBindings.findChildViewById(rootView, id);
      if (ivNearbyDevicePermission == null) {
        break missingId;
      }

      id = R.id.iv_wifi_switch;
      ImageView ivWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiSwitch == null) {
        break missingId;
      }

      id = R.id.llt_nearby_device_permission_view;
      LinearLayout lltNearbyDevicePermissionView = ViewBindings.findChildViewById(rootView, id);
      if (lltNearbyDevicePermissionView == null) {
        break missingId;
      }

      id = R.id.tv_open_ble_switch;
      FiTextView tvOpenBleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenBleSwitch == null) {
        break missingId;
      }

      id = R.id.tv_open_ble_switch_hint;
      FiTextView tvOpenBleSwitchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenBleSwitchHint == null) {
        break missingId;
      }

      id = R.id.tv_open_location_permission;
      FiTextView tvOpenLocationPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLocationPermission == null) {
        break missingId;
      }

      id = R.id.tv_open_location_permission_hint;
      FiTextView tvOpenLocationPermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLocationPermissionHint == null) {
        break missingId;
      }

      id = R.id.tv_open_location_switch;
      FiTextView tvOpenLocationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLocationSwitch == null) {
        break missingId;
      }

      id = R.id.tv_open_location_switch_hint;
      FiTextView tvOpenLocationSwitchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLocationSwitchHint == null) {
        break missingId;
      }

      id = R.id.tv_open_nearby_device_permission;
      FiTextView tvOpenNearbyDevicePermission = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenNearbyDevicePermission == null) {
        break missingId;
      }

      id = R.id.tv_open_nearby_device_permission_hint;
      FiTextView tvOpenNearbyDevicePermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenNearbyDevicePermissionHint == null) {
        break missingId;
      }

      id = R.id.tv_open_wifi_switch;
      FiTextView tvOpenWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenWifiSwitch == null) {
        break missingId;
      }

      id = R.id.tv_open_wifi_switch_hint;
      FiTextView tvOpenWifiSwitchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenWifiSwitchHint == null) {
        break missingId;
      }

      id = R.id.tv_permission_dialog_sub_title;
      FiTextView tvPermissionDialogSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDialogSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_permission_dialog_title;
      FiTextView tvPermissionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_permission_dialog_use_hint;
      FiTextView tvPermissionDialogUseHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDialogUseHint == null) {
        break missingId;
      }

      // Every lookup succeeded at this point. The cast assumes the top-level element of the layout
      // is a LinearLayout.
      return new ActivityPermissionDialogBinding((LinearLayout) rootView, ivBleSwitch,
          ivClosePermissionDialog, ivLocationPermission, ivLocationSwitch, ivNearbyDevicePermission,
          ivWifiSwitch, lltNearbyDevicePermissionView, tvOpenBleSwitch, tvOpenBleSwitchHint,
          tvOpenLocationPermission, tvOpenLocationPermissionHint, tvOpenLocationSwitch,
          tvOpenLocationSwitchHint, tvOpenNearbyDevicePermission,
          tvOpenNearbyDevicePermissionHint, tvOpenWifiSwitch, tvOpenWifiSwitchHint,
          tvPermissionDialogSubTitle, tvPermissionDialogTitle, tvPermissionDialogUseHint);
    }
    // Reached only through a break, and id still holds the ID whose lookup failed. For example, if
    // tv_open_wifi_switch is absent, id equals R.id.tv_open_wifi_switch and getResourceName gives
    // a string of the form package:id/tv_open_wifi_switch. The views found before it are
    // discarded.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, which keeps the @NonNull return contract.
    // The message names the missing view so a mismatch between layout and binding can be traced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
