/*
 * Binds layout_bind_home_category_item, pairing a category title TextView with a RecyclerView
 * under a LinearLayout root. The inflate overloads create the tree and call bind, which resolves
 * both ids and returns a binding only when each view is present.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;

public final class LayoutBindHomeCategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final RecyclerView deviceRecyclerView;

  private LayoutBindHomeCategoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryName, @NonNull RecyclerView deviceRecyclerView) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.deviceRecyclerView = deviceRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is not attached, so the
   * caller must add it where it is needed.
   */
  @NonNull
  public static LayoutBindHomeCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBindHomeCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_bind_home_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBindHomeCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // categoryName is checked before deviceRecyclerView, so if both are absent the exception
      // names categoryName.
      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.deviceRecyclerView;
      RecyclerView deviceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (deviceRecyclerView == null) {
        break missingId;
      }

      return new LayoutBindHomeCategoryItemBinding((LinearLayout) rootView, categoryName,
          deviceRecyclerView);
    }
    // getResourceName turns the int id back into its package:id/name text, so the
    // NullPointerException message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
