/*
 * Binds the item_horizontal layout, whose LinearLayout root also serves as lltBrandSelectView, and
 * exposes its brand name text view as a typed field. The inflate overloads build the tree and pass
 * it to bind, which either returns a fully filled binding or throws.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ItemHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lltBrandSelectView;

  @NonNull
  public final FiTextView tvBrandName;

  private ItemHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lltBrandSelectView, @NonNull FiTextView tvBrandName) {
    this.rootView = rootView;
    this.lltBrandSelectView = lltBrandSelectView;
    this.tvBrandName = tvBrandName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorizontalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as lltBrandSelectView, so no id lookup is made for it and id stays
      // unassigned until the next step. A root of another type fails here with ClassCastException
      // rather than the missing-id error.
      LinearLayout lltBrandSelectView = (LinearLayout) rootView;

      id = R.id.tv_brand_name;
      FiTextView tvBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandName == null) {
        break missingId;
      }

      return new ItemHorizontalBinding((LinearLayout) rootView, lltBrandSelectView, tvBrandName);
    }
    // Only a break reaches this point, and there is just one lookup, so id always holds
    // tv_brand_name here, e.g. a message ending in :id/tv_brand_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
