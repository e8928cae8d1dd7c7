/*
 * Binds the adapter_brand_item_additional layout: a LinearLayout root, also exposed as
 * adapterBrandItem2, containing an icon, two text views and a RelativeLayout container. inflate
 * passes the inflated root to bind. bind casts the root, then finds the four children by id in a
 * fixed order and throws with the first missing id's resource name, so all fields are non-null
 * once the binding is built.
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

public final class AdapterBrandItemAdditionalBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final LinearLayout rootView;

  /**
   * Alias of the root view, filled from bind's cast rather than from an id lookup.
   */
  @NonNull
  public final LinearLayout adapterBrandItem2;

  @NonNull
  public final ImageView brandIcon;

  @NonNull
  public final FiTextView brandItemDes;

  @NonNull
  public final FiTextView brandItemType;

  /**
   * A container found by id like the other children. bind checks it last, so it is reported as
   * missing only if the three earlier ids all exist.
   */
  @NonNull
  public final RelativeLayout rlAdapter;

  // endregion
  // 布局构造函数

  private AdapterBrandItemAdditionalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adapterBrandItem2, @NonNull ImageView brandIcon,
      @NonNull FiTextView brandItemDes, @NonNull FiTextView brandItemType,
      @NonNull RelativeLayout rlAdapter) {
    this.rootView = rootView;
    this.adapterBrandItem2 = adapterBrandItem2;
    this.brandIcon = brandIcon;
    this.brandItemDes = brandItemDes;
    this.brandItemType = brandItemType;
    this.rlAdapter = rlAdapter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterBrandItemAdditionalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterBrandItemAdditionalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root so bind can cast it; the
    // parent only shapes its layout params.
    View root = inflater.inflate(R.layout.adapter_brand_item_additional, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterBrandItemAdditionalBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
      // Casting first means a root that is not a LinearLayout fails with ClassCastException before
      // any lookup.
      LinearLayout adapterBrandItem2 = (LinearLayout) rootView;

      id = R.id.brand_icon;
      ImageView brandIcon = ViewBindings.findChildViewById(rootView, id);
      if (brandIcon == null) {
        break missingId;
      }

      id = R.id.brand_item_des;
      FiTextView brandItemDes = ViewBindings.findChildViewById(rootView, id);
      if (brandItemDes == null) {
        break missingId;
      }

      id = R.id.brand_item_type;
      FiTextView brandItemType = ViewBindings.findChildViewById(rootView, id);
      if (brandItemType == null) {
        break missingId;
      }

      id = R.id.rl_adapter;
      RelativeLayout rlAdapter = ViewBindings.findChildViewById(rootView, id);
      if (rlAdapter == null) {
        break missingId;
      }

      // rootView is passed twice in effect: once as the root and once as adapterBrandItem2.
      return new AdapterBrandItemAdditionalBinding((LinearLayout) rootView, adapterBrandItem2,
          brandIcon, brandItemDes, brandItemType, rlAdapter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
