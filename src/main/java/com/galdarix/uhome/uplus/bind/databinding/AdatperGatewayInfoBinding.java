/*
 * Inflates or wraps the adatper_gateway_info layout and exposes four children found by id: two
 * ImageViews, a RelativeLayout and a FiTextView, together with the RelativeLayout root. inflate
 * creates the root and passes it to bind. bind checks device_icon, device_item, device_name and
 * iv_gateway_device_more in that order, and builds the holder only when all four are found.
 * Otherwise it throws NullPointerException naming the first id that failed. The root is cast only
 * at construction.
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

public final class AdatperGatewayInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deviceIcon;

  /**
   * Found by the device_item id, so it is a child view, separate from the root.
   */
  @NonNull
  public final RelativeLayout deviceItem;

  @NonNull
  public final FiTextView deviceName;

  @NonNull
  public final ImageView ivGatewayDeviceMore;

  private AdatperGatewayInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deviceIcon, @NonNull RelativeLayout deviceItem,
      @NonNull FiTextView deviceName, @NonNull ImageView ivGatewayDeviceMore) {
    this.rootView = rootView;
    this.deviceIcon = deviceIcon;
    this.deviceItem = deviceItem;
    this.deviceName = deviceName;
    this.ivGatewayDeviceMore = ivGatewayDeviceMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdatperGatewayInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdatperGatewayInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflater returns the new root rather than the parent; a given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.adatper_gateway_info, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdatperGatewayInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.device_icon;
      ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.device_item;
      // If the view with this id is not a RelativeLayout, assignment throws ClassCastException
      // instead of reaching the missing-view path.
      RelativeLayout deviceItem = ViewBindings.findChildViewById(rootView, id);
      if (deviceItem == null) {
        break missingId;
      }

      id = R.id.device_name;
      FiTextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      // Example: with the first three present and this one absent, id ends as
      // iv_gateway_device_more and the message names it.
      id = R.id.iv_gateway_device_more;
      ImageView ivGatewayDeviceMore = ViewBindings.findChildViewById(rootView, id);
      if (ivGatewayDeviceMore == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is reported only when all four children
      // exist.
      return new AdatperGatewayInfoBinding((RelativeLayout) rootView, deviceIcon, deviceItem,
          deviceName, ivGatewayDeviceMore);
    }
    // id still holds the id of the lookup that returned null, since it is set just before each
    // search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
