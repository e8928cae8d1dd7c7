/*
 * Wraps the views of the manual model additional screen so callers reach them as typed fields
 * instead of repeated lookups. Callers get an instance from inflate, which builds the view tree
 * and hands it to bind, or call bind directly on a tree they already hold. bind looks up seven ids
 * under the root in a fixed order and wraps the included search layout in its own binding. Only
 * then does it call the private constructor. The first id not found stops the lookup with a
 * NullPointerException naming that id, so a returned binding never holds a missing view.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * View binding of R.layout.activity_manual_model_addtional.
 */
public final class ActivityManualModelAddtionalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivManualModelAdditionalBack;

  @NonNull
  public final IncludeSearchProductModelBinding manualModelAdditionalSearch;

  @NonNull
  public final RecyclerView rcyManualManualModelAdditional;

  @NonNull
  public final SmartRefreshLayout srfManualModelAdditionalView;

  @NonNull
  public final FiTextView tvManualModelAdditionalNoData;

  @NonNull
  public final FiTextView tvManualModelAdditionalTitle;

  @NonNull
  public final View viewSearchNil;

  /**
   * Private, so every instance goes through bind, where each argument was checked to be non-null
   * before the call.
   */
  private ActivityManualModelAddtionalBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivManualModelAdditionalBack, @NonNull IncludeSearchProductModelBinding manualModelAdditionalSearch, @NonNull RecyclerView rcyManualManualModelAdditional, @NonNull SmartRefreshLayout srfManualModelAdditionalView, @NonNull FiTextView tvManualModelAdditionalNoData, @NonNull FiTextView tvManualModelAdditionalTitle, @NonNull View viewSearchNil) {
    this.rootView = rootView;
    this.ivManualModelAdditionalBack = ivManualModelAdditionalBack;
    this.manualModelAdditionalSearch = manualModelAdditionalSearch;
    this.rcyManualManualModelAdditional = rcyManualManualModelAdditional;
    this.srfManualModelAdditionalView = srfManualModelAdditionalView;
    this.tvManualModelAdditionalNoData = tvManualModelAdditionalNoData;
    this.tvManualModelAdditionalTitle = tvManualModelAdditionalTitle;
    this.viewSearchNil = viewSearchNil;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualModelAddtionalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params from a container are not applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualModelAddtionalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added by hand below, so a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_manual_model_addtional, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualModelAddtionalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_manual_model_additional_back;
      ImageView ivManualModelAdditionalBack = ViewBindings.findChildViewById(rootView, id);
      if (ivManualModelAdditionalBack == null) {
        break missingId;
      }

      id = R.id.manual_model_additional_search;
      View manualModelAdditionalSearch = ViewBindings.findChildViewById(rootView, id);
      if (manualModelAdditionalSearch == null) {
        break missingId;
      }
      // The found include root is handed to the nested binding's own bind, and the field holds
      // that nested binding rather than the raw view.
      IncludeSearchProductModelBinding binding_manualModelAdditionalSearch = IncludeSearchProductModelBinding.bind(manualModelAdditionalSearch);

      id = R.id.rcy_manual_manual_model_additional;
      RecyclerView rcyManualManualModelAdditional = ViewBindings.findChildViewById(rootView, id);
      if (rcyManualManualModelAdditional == null) {
        break missingId;
      }

      id = R.id.srf_manual_model_additional_view;
      SmartRefreshLayout srfManualModelAdditionalView = ViewBindings.findChildViewById(rootView, id);
      if (srfManualModelAdditionalView == null) {
        break missingId;
      }

      id = R.id.tv_manual_model_additional_no_data;
      FiTextView tvManualModelAdditionalNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvManualModelAdditionalNoData == null) {
        break missingId;
      }

      id = R.id.tv_manual_model_additional_title;
      FiTextView tvManualModelAdditionalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvManualModelAdditionalTitle == null) {
        break missingId;
      }

      id = R.id.view_search_nil;
      View viewSearchNil = ViewBindings.findChildViewById(rootView, id);
      if (viewSearchNil == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind needs a tree whose root is that type, and
      // getRoot returns it as that type.
      return new ActivityManualModelAddtionalBinding((RelativeLayout) rootView, ivManualModelAdditionalBack, binding_manualModelAdditionalSearch, rcyManualManualModelAdditional, srfManualModelAdditionalView, tvManualModelAdditionalNoData, tvManualModelAdditionalTitle, viewSearchNil);
    }
    // id still holds the last id tried, so the message names the first missing view. For example,
    // if the RecyclerView is absent, the later views are never looked up and its resource name is
    // the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
