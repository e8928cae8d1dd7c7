/*
 * Wraps the views of the include_search_product_model layout in typed final fields: two images, a
 * text view, and the RelativeLayout root, which is also exposed as rltSearchProductModel. Both
 * inflate overloads build the view tree and hand it to bind. bind resolves each child id in turn
 * and calls the private constructor only when all of them are found, so every field of a returned
 * instance holds a view.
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

public final class IncludeSearchProductModelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCloseSearchProductModel;

  @NonNull
  public final ImageView ivSearchProductModel;

  @NonNull
  public final RelativeLayout rltSearchProductModel;

  @NonNull
  public final FiTextView tvSearchProductModel;

  /**
   * Private, so bind is the only way in, and bind reaches it only after every lookup has
   * succeeded.
   */
  private IncludeSearchProductModelBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivCloseSearchProductModel, @NonNull ImageView ivSearchProductModel,
      @NonNull RelativeLayout rltSearchProductModel, @NonNull FiTextView tvSearchProductModel) {
    this.rootView = rootView;
    this.ivCloseSearchProductModel = ivCloseSearchProductModel;
    this.ivSearchProductModel = ivSearchProductModel;
    this.rltSearchProductModel = rltSearchProductModel;
    this.tvSearchProductModel = tvSearchProductModel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSearchProductModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSearchProductModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is left false here. Attaching is done by addView below, so passing attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.include_search_product_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSearchProductModelBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so on break id names the first view that is
    // missing. For example, if the close icon is found but iv_search_product_model is not, the
    // message names iv_search_product_model.
    missingId: {
      id = R.id.iv_close_search_product_model;
      ImageView ivCloseSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseSearchProductModel == null) {
        break missingId;
      }

      id = R.id.iv_search_product_model;
      ImageView ivSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchProductModel == null) {
        break missingId;
      }

      // This field gets no lookup because it is the root itself, cast like the constructor
      // argument. A root that is not a RelativeLayout throws ClassCastException here, before the
      // text view is even looked up.
      RelativeLayout rltSearchProductModel = (RelativeLayout) rootView;

      id = R.id.tv_search_product_model;
      FiTextView tvSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchProductModel == null) {
        break missingId;
      }

      return new IncludeSearchProductModelBinding((RelativeLayout) rootView,
          ivCloseSearchProductModel, ivSearchProductModel, rltSearchProductModel,
          tvSearchProductModel);
    }
    // Reached only through break; getResourceName turns the int id back into text of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
