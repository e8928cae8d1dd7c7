/*
 * Inflates or wraps the adapter_wifi_list_item layout and exposes five children found by id: two
 * ImageViews, a RelativeLayout and two FiTextViews, plus the RelativeLayout root. inflate creates
 * the root and hands it to bind. bind checks the five ids one after another and returns the holder
 * only if all are present. Otherwise it throws NullPointerException naming the first id that
 * failed. The root is cast only when the holder is built.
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

public final class AdapterWifiListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivWifiListItemLever;

  @NonNull
  public final ImageView ivWifiListItemSelect;

  /**
   * A child found by the rlt_show_wifi_info id, distinct from the root that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rltShowWifiInfo;

  @NonNull
  public final FiTextView tvWifiListItemDec;

  @NonNull
  public final FiTextView tvWifiListItemName;

  private AdapterWifiListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivWifiListItemLever, @NonNull ImageView ivWifiListItemSelect,
      @NonNull RelativeLayout rltShowWifiInfo, @NonNull FiTextView tvWifiListItemDec,
      @NonNull FiTextView tvWifiListItemName) {
    this.rootView = rootView;
    this.ivWifiListItemLever = ivWifiListItemLever;
    this.ivWifiListItemSelect = ivWifiListItemSelect;
    this.rltShowWifiInfo = rltShowWifiInfo;
    this.tvWifiListItemDec = tvWifiListItemDec;
    this.tvWifiListItemName = tvWifiListItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterWifiListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterWifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflater returns the new root instead of the parent; a given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.adapter_wifi_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterWifiListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.iv_wifi_list_item_lever;
      // A view found under this id but of another type throws ClassCastException on assignment.
      ImageView ivWifiListItemLever = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiListItemLever == null) {
        break missingId;
      }

      id = R.id.iv_wifi_list_item_select;
      ImageView ivWifiListItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiListItemSelect == null) {
        break missingId;
      }

      id = R.id.rlt_show_wifi_info;
      // Inferring RelativeLayout means a different view type under this id fails with
      // ClassCastException rather than being reported as missing.
      RelativeLayout rltShowWifiInfo = ViewBindings.findChildViewById(rootView, id);
      if (rltShowWifiInfo == null) {
        break missingId;
      }

      // Example: if both tv_wifi_list_item_dec and tv_wifi_list_item_name are missing, the block
      // is left here, so only dec is named.
      id = R.id.tv_wifi_list_item_dec;
      FiTextView tvWifiListItemDec = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiListItemDec == null) {
        break missingId;
      }

      id = R.id.tv_wifi_list_item_name;
      FiTextView tvWifiListItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiListItemName == null) {
        break missingId;
      }

      // The root cast runs only after all five lookups, so a root of the wrong type surfaces only
      // when no child is missing.
      return new AdapterWifiListItemBinding((RelativeLayout) rootView, ivWifiListItemLever,
          ivWifiListItemSelect, rltShowWifiInfo, tvWifiListItemDec, tvWifiListItemName);
    }
    // id holds the id of the failed lookup because it is assigned immediately before each search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
