/*
 * Holds typed references to the views of the activity_select_model layout and follows the same
 * path: inflate builds the tree, and bind finds each required child by id, throwing on the first
 * one that is absent. One child is an included sub-layout. For that child the binding keeps a
 * nested IncludeSearchProductModelBinding, built from the included root during bind, instead of a
 * raw View. All eleven public fields are final and set once in the private constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.presentation.bubbles.DiscoveryBubblesView;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class ActivitySelectModelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DiscoveryBubblesView dbvSelectModelBubbles;

  /**
   * Holds the binding created from the view found at include_search_product_model; that view is
   * not kept as a separate field here.
   */
  @NonNull
  public final IncludeSearchProductModelBinding includeSearchProductModel;

  @NonNull
  public final ImageView ivSelectModelBack;

  @NonNull
  public final ImageView ivSelectModelHelp;

  @NonNull
  public final RecyclerView rcySelectModelBrandShow;

  @NonNull
  public final RecyclerView rcySelectModelProductItems;

  @NonNull
  public final RelativeLayout rltSelectModelTitle;

  @NonNull
  public final SmartRefreshLayout srfSelectModelRefresh;

  @NonNull
  public final FiTextView tvSelectModelSearchNil;

  @NonNull
  public final FiTextView tvSelectModelTitle;

  @NonNull
  public final LinearLayout viewSelectModelSearchNil;

  /**
   * Called only by bind, after every lookup has succeeded.
   */
  private ActivitySelectModelBinding(@NonNull RelativeLayout rootView,
      @NonNull DiscoveryBubblesView dbvSelectModelBubbles,
      @NonNull IncludeSearchProductModelBinding includeSearchProductModel,
      @NonNull ImageView ivSelectModelBack, @NonNull ImageView ivSelectModelHelp,
      @NonNull RecyclerView rcySelectModelBrandShow,
      @NonNull RecyclerView rcySelectModelProductItems,
      @NonNull RelativeLayout rltSelectModelTitle,
      @NonNull SmartRefreshLayout srfSelectModelRefresh,
      @NonNull FiTextView tvSelectModelSearchNil, @NonNull FiTextView tvSelectModelTitle,
      @NonNull LinearLayout viewSelectModelSearchNil) {
    this.rootView = rootView;
    this.dbvSelectModelBubbles = dbvSelectModelBubbles;
    this.includeSearchProductModel = includeSearchProductModel;
    this.ivSelectModelBack = ivSelectModelBack;
    this.ivSelectModelHelp = ivSelectModelHelp;
    this.rcySelectModelBrandShow = rcySelectModelBrandShow;
    this.rcySelectModelProductItems = rcySelectModelProductItems;
    this.rltSelectModelTitle = rltSelectModelTitle;
    this.srfSelectModelRefresh = srfSelectModelRefresh;
    this.tvSelectModelSearchNil = tvSelectModelSearchNil;
    this.tvSelectModelTitle = tvSelectModelTitle;
    this.viewSelectModelSearchNil = viewSelectModelSearchNil;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectModelBinding inflate(@NonNull LayoutInflater inflater) {
    // The form without a parent: the root is neither attached nor given layout params by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params; attaching is done by addView
    // below, so the returned root is always the inflated layout.
    View root = inflater.inflate(R.layout.activity_select_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, and all eleven looked-up ids must be present among its
   * descendants. The view found for the include must also be accepted by
   * IncludeSearchProductModelBinding.bind.
   */
  @NonNull
  public static ActivitySelectModelBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id reported in the exception.
    int id;
    missingId: {
      id = R.id.dbv_select_model_bubbles;
      DiscoveryBubblesView dbvSelectModelBubbles = ViewBindings.findChildViewById(rootView, id);
      if (dbvSelectModelBubbles == null) {
        break missingId;
      }

      id = R.id.include_search_product_model;
      // Looked up as a plain View because its concrete type is not needed here; only its presence
      // is checked before it is passed on.
      View includeSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (includeSearchProductModel == null) {
        break missingId;
      }
      // Built right after the include lookup and before the remaining lookups. An exception from
      // this nested bind leaves this method directly rather than through the missingId path, so
      // the message below only ever names ids looked up in this method.
      IncludeSearchProductModelBinding binding_includeSearchProductModel = IncludeSearchProductModelBinding.bind(includeSearchProductModel);

      id = R.id.iv_select_model_back;
      ImageView ivSelectModelBack = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectModelBack == null) {
        break missingId;
      }

      id = R.id.iv_select_model_help;
      ImageView ivSelectModelHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectModelHelp == null) {
        break missingId;
      }

      id = R.id.rcy_select_model_brand_show;
      RecyclerView rcySelectModelBrandShow = ViewBindings.findChildViewById(rootView, id);
      if (rcySelectModelBrandShow == null) {
        break missingId;
      }

      id = R.id.rcy_select_model_product_items;
      RecyclerView rcySelectModelProductItems = ViewBindings.findChildViewById(rootView, id);
      if (rcySelectModelProductItems == null) {
        break missingId;
      }

      id = R.id.rlt_select_model_title;
      RelativeLayout rltSelectModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltSelectModelTitle == null) {
        break missingId;
      }

      id = R.id.srf_select_model_refresh;
      SmartRefreshLayout srfSelectModelRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srfSelectModelRefresh == null) {
        break missingId;
      }

      id = R.id.tv_select_model_search_nil;
      FiTextView tvSelectModelSearchNil = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectModelSearchNil == null) {
        break missingId;
      }

      id = R.id.tv_select_model_title;
      FiTextView tvSelectModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectModelTitle == null) {
        break missingId;
      }

      id = R.id.view_select_model_search_nil;
      LinearLayout viewSelectModelSearchNil = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectModelSearchNil == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after every lookup passed, so a root of the wrong type
      // surfaces as ClassCastException, not as a missing-view error.
      return new ActivitySelectModelBinding((RelativeLayout) rootView, dbvSelectModelBubbles,
          binding_includeSearchProductModel, ivSelectModelBack, ivSelectModelHelp,
          rcySelectModelBrandShow, rcySelectModelProductItems, rltSelectModelTitle,
          srfSelectModelRefresh, tvSelectModelSearchNil, tvSelectModelTitle,
          viewSelectModelSearchNil);
    }
    // Example: with every view present except view_select_model_search_nil, the ten earlier
    // lookups and the nested bind succeed. The last check then breaks out with id set to
    // R.id.view_select_model_search_nil, whose resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
