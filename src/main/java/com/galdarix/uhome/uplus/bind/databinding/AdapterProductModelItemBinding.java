/*
 * Inflates or wraps the adapter_product_model_item layout and exposes its RelativeLayout root, an
 * ImageView, a FiTextView and a plain View. inflate creates the root and passes it to bind. bind
 * casts the root first, then looks up three ids in a fixed order, and returns the holder only when
 * all three are found. Otherwise it throws with the name of the first id that failed.
 * adapterProductModelItem is the root itself rather than a looked-up child.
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

public final class AdapterProductModelItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Shares its object with the private root returned by getRoot.
   */
  @NonNull
  public final RelativeLayout adapterProductModelItem;

  @NonNull
  public final ImageView ivProductModelItem;

  @NonNull
  public final FiTextView tvProductModelItemModel;

  @NonNull
  public final View viewProductModelDivider;

  private AdapterProductModelItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adapterProductModelItem, @NonNull ImageView ivProductModelItem,
      @NonNull FiTextView tvProductModelItemModel, @NonNull View viewProductModelDivider) {
    this.rootView = rootView;
    this.adapterProductModelItem = adapterProductModelItem;
    this.ivProductModelItem = ivProductModelItem;
    this.tvProductModelItemModel = tvProductModelItemModel;
    this.viewProductModelDivider = viewProductModelDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterProductModelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterProductModelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind receives the new root rather than the parent; a given parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.adapter_product_model_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterProductModelItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // A root that is not a RelativeLayout throws ClassCastException here, before any lookup.
      RelativeLayout adapterProductModelItem = (RelativeLayout) rootView;

      id = R.id.iv_product_model_item;
      // A view with this id that is not an ImageView throws ClassCastException on assignment.
      ImageView ivProductModelItem = ViewBindings.findChildViewById(rootView, id);
      if (ivProductModelItem == null) {
        break missingId;
      }

      id = R.id.tv_product_model_item_model;
      FiTextView tvProductModelItemModel = ViewBindings.findChildViewById(rootView, id);
      if (tvProductModelItemModel == null) {
        break missingId;
      }

      // Example: with the image and text present but no divider, id reaches this value before the
      // break, so the message names view_product_model_divider.
      id = R.id.view_product_model_divider;
      View viewProductModelDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewProductModelDivider == null) {
        break missingId;
      }

      return new AdapterProductModelItemBinding((RelativeLayout) rootView, adapterProductModelItem,
          ivProductModelItem, tvProductModelItemModel, viewProductModelDivider);
    }
    // getResourceName maps the numeric id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
