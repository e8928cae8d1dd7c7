/*
 * Binds eight child views of a layout whose root is a LinearLayout: two ImageViews, a
 * RelativeLayout and five FiTextViews. The two inflate overloads create the view tree and pass its
 * root to bind, which finds each child by id in a fixed order and either builds the holder through
 * the private constructor or throws with the id of the first child it could not find. The fields
 * are public and final, set once in the constructor, so callers reach each view directly for the
 * life of the binding and use getRoot to place the whole tree.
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

/**
 * 是否立即连接的弹窗界面
 */
public final class BindingDialogDiscoverTipsBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; it is the same view passed to bind, narrowed to LinearLayout by
   * the cast there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconDevice;

  @NonNull
  public final ImageView ivSelectIgnore;

  /**
   * The one container among the fields; as with every field, the type comes from the assignment in
   * bind, so a view with this id that is not a RelativeLayout throws ClassCastException rather
   * than giving null.
   */
  @NonNull
  public final RelativeLayout layoutSelectIgnore;

  @NonNull
  public final FiTextView tvDiscoveryConnectNow;

  @NonNull
  public final FiTextView tvDiscoveryDeviceName;

  @NonNull
  public final FiTextView tvDiscoveryDeviceTitle;

  @NonNull
  public final FiTextView tvDiscoveryIgnoreDevice;

  @NonNull
  public final FiTextView tvDiscoverySelectIgnore;

  private BindingDialogDiscoverTipsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconDevice, @NonNull ImageView ivSelectIgnore,
      @NonNull RelativeLayout layoutSelectIgnore, @NonNull FiTextView tvDiscoveryConnectNow,
      @NonNull FiTextView tvDiscoveryDeviceName, @NonNull FiTextView tvDiscoveryDeviceTitle,
      @NonNull FiTextView tvDiscoveryIgnoreDevice, @NonNull FiTextView tvDiscoverySelectIgnore) {
    this.rootView = rootView;
    this.iconDevice = iconDevice;
    this.ivSelectIgnore = ivSelectIgnore;
    this.layoutSelectIgnore = layoutSelectIgnore;
    this.tvDiscoveryConnectNow = tvDiscoveryConnectNow;
    this.tvDiscoveryDeviceName = tvDiscoveryDeviceName;
    this.tvDiscoveryDeviceTitle = tvDiscoveryDeviceTitle;
    this.tvDiscoveryIgnoreDevice = tvDiscoveryIgnoreDevice;
    this.tvDiscoverySelectIgnore = tvDiscoverySelectIgnore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindingDialogDiscoverTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindingDialogDiscoverTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below, so passing parent with attachToParent false
    // only shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.binding_dialog_discover_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindingDialogDiscoverTipsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Order sets which id is reported: if icon_device and tv_discovery_connect_now are both
      // absent, the first check already breaks, so the error names icon_device alone.
      id = R.id.icon_device;
      ImageView iconDevice = ViewBindings.findChildViewById(rootView, id);
      if (iconDevice == null) {
        break missingId;
      }

      id = R.id.iv_select_ignore;
      ImageView ivSelectIgnore = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectIgnore == null) {
        break missingId;
      }

      id = R.id.layout_select_ignore;
      // findChildViewById returns whatever view has this id among the root's descendants; the
      // RelativeLayout type is enforced only by this assignment.
      RelativeLayout layoutSelectIgnore = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectIgnore == null) {
        break missingId;
      }

      id = R.id.tv_discovery_connect_now;
      FiTextView tvDiscoveryConnectNow = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryConnectNow == null) {
        break missingId;
      }

      id = R.id.tv_discovery_device_name;
      FiTextView tvDiscoveryDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_discovery_device_title;
      FiTextView tvDiscoveryDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryDeviceTitle == null) {
        break missingId;
      }

      id = R.id.tv_discovery_ignore_device;
      FiTextView tvDiscoveryIgnoreDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryIgnoreDevice == null) {
        break missingId;
      }

      id = R.id.tv_discovery_select_ignore;
      FiTextView tvDiscoverySelectIgnore = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoverySelectIgnore == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null, which is what lets every field stay
      // @NonNull.
      return new BindingDialogDiscoverTipsBinding((LinearLayout) rootView, iconDevice, ivSelectIgnore,
          layoutSelectIgnore, tvDiscoveryConnectNow, tvDiscoveryDeviceName, tvDiscoveryDeviceTitle,
          tvDiscoveryIgnoreDevice, tvDiscoverySelectIgnore);
    }
    // getResourceName turns the int kept in id into a name of the form package:id/entry, for
    // example ending in id/tv_discovery_select_ignore when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
