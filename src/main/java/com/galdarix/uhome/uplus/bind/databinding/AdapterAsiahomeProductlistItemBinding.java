/*
 * Binds the adapter_asiahome_productlist_item layout, whose LinearLayout root holds an icon and a
 * name text view, as typed fields. bind takes the root itself as adapterBrandItem, then looks up
 * the two children by id and throws, naming the first missing one. As a result, a constructed
 * binding never has null fields.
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

public final class AdapterAsiahomeProductlistItemBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view, so this field and getRoot give the same LinearLayout.
   */
  @NonNull
  public final LinearLayout adapterBrandItem;

  @NonNull
  public final ImageView asiaBrandIcon;

  @NonNull
  public final FiTextView asiaBrandName;

  // endregion
  // 布局构造函数

  private AdapterAsiahomeProductlistItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adapterBrandItem, @NonNull ImageView asiaBrandIcon,
      @NonNull FiTextView asiaBrandName) {
    this.rootView = rootView;
    this.adapterBrandItem = adapterBrandItem;
    this.asiaBrandIcon = asiaBrandIcon;
    this.asiaBrandName = asiaBrandName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterAsiahomeProductlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterAsiahomeProductlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. If attachToParent is true, the root
    // is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.adapter_asiahome_productlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterAsiahomeProductlistItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
      // The cast throws ClassCastException before any child lookup runs if the root is not a
      // LinearLayout.
      LinearLayout adapterBrandItem = (LinearLayout) rootView;

      id = R.id.asia_brand_icon;
      ImageView asiaBrandIcon = ViewBindings.findChildViewById(rootView, id);
      if (asiaBrandIcon == null) {
        break missingId;
      }

      // Reached only when asia_brand_icon was found. If the name view is missing, id is left set
      // to asia_brand_name for the message.
      id = R.id.asia_brand_name;
      FiTextView asiaBrandName = ViewBindings.findChildViewById(rootView, id);
      if (asiaBrandName == null) {
        break missingId;
      }

      return new AdapterAsiahomeProductlistItemBinding((LinearLayout) rootView, adapterBrandItem,
          asiaBrandIcon, asiaBrandName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
