/*
 * Binds the adapter_asiahome_discoverylist_item layout: a RelativeLayout root holding an icon
 * ImageView and a name FiTextView. inflate and bind follow the same path as the other bindings,
 * except that the root itself is also exposed as adapterHomeDiscoveryItem rather than found by id.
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

public final class AdapterAsiahomeDiscoverylistItemBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object getRoot returns; bind casts the root into this field instead of searching for
   * it.
   */
  @NonNull
  public final RelativeLayout adapterHomeDiscoveryItem;

  @NonNull
  public final ImageView asiaHomeDiscoveryIcon;

  @NonNull
  public final FiTextView asiaHomeDiscoveryName;

  // endregion
  // 布局构造函数

  private AdapterAsiahomeDiscoverylistItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adapterHomeDiscoveryItem, @NonNull ImageView asiaHomeDiscoveryIcon,
      @NonNull FiTextView asiaHomeDiscoveryName) {
    this.rootView = rootView;
    this.adapterHomeDiscoveryItem = adapterHomeDiscoveryItem;
    this.asiaHomeDiscoveryIcon = asiaHomeDiscoveryIcon;
    this.asiaHomeDiscoveryName = asiaHomeDiscoveryName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterAsiahomeDiscoverylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterAsiahomeDiscoverylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params suited to that
    // container, while attachment is left to the caller or to addView below.
    View root = inflater.inflate(R.layout.adapter_asiahome_discoverylist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterAsiahomeDiscoverylistItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
      // The root is taken directly rather than looked up, because ViewBindings.findChildViewById
      // searches only below the given view and would not find the root's own id.
      RelativeLayout adapterHomeDiscoveryItem = (RelativeLayout) rootView;

      id = R.id.asia_home_discovery_icon;
      ImageView asiaHomeDiscoveryIcon = ViewBindings.findChildViewById(rootView, id);
      if (asiaHomeDiscoveryIcon == null) {
        break missingId;
      }

      id = R.id.asia_home_discovery_name;
      FiTextView asiaHomeDiscoveryName = ViewBindings.findChildViewById(rootView, id);
      if (asiaHomeDiscoveryName == null) {
        break missingId;
      }

      // The first argument and adapterHomeDiscoveryItem are both this same rootView, cast to
      // RelativeLayout twice.
      return new AdapterAsiahomeDiscoverylistItemBinding((RelativeLayout) rootView,
          adapterHomeDiscoveryItem, asiaHomeDiscoveryIcon, asiaHomeDiscoveryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
