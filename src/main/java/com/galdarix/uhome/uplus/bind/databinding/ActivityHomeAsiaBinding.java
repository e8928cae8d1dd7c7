/*
 * Binds the asia home layout's RelativeLayout root and 28 child views to typed final fields.
 * inflate creates the tree unattached, adds it to a parent only on request and passes it to bind.
 * bind finds each view by id in the alphabetical order of the ids and stops at the first one with
 * no view, throwing with that id's resource name. Otherwise it builds the binding with each field
 * set. The children mix image views, layout containers, a scroll view, two recycler lists, a
 * Lottie animation view and twelve FiTextView texts.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

/**
 * View binding of R.layout.activity_home_asia.
 */
public final class ActivityHomeAsiaBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. bind casts the given view to RelativeLayout, so the
   * layout must have one at the top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAsiaHomeBack;

  @NonNull
  public final ImageView ivAsiaHomeDiscoveryHelp;

  @NonNull
  public final ImageView ivAsiaHomeDiscoveryStates;

  /**
   * There are two search images, the plain one and one with the 01 suffix, each bound from its own
   * id. The select-model titles come in the same pair.
   */
  @NonNull
  public final ImageView ivAsiaHomeSelectModelSearch;

  @NonNull
  public final ImageView ivAsiaHomeSelectModelSearch01;

  @NonNull
  public final LinearLayout lltAsiaHomeContent01;

  @NonNull
  public final LinearLayout lltAsiaHomeHintView;

  /**
   * Shares the discovery-states id stem with an ImageView and a FiTextView. The three are separate
   * fields, looked up under three different ids.
   */
  @NonNull
  public final LottieAnimationView lottieAsiaHomeDiscoveryStates;

  /**
   * Declared as a plain View, so any view class under manual_category_no_data satisfies the
   * lookup, and callers must cast it for type-specific methods.
   */
  @NonNull
  public final View manualCategoryNoData;

  /**
   * The scroll view and the views inside it are each found from the root directly, since the
   * lookup searches the whole tree beneath the root.
   */
  @NonNull
  public final NestedScrollView nsvAsiaHomeContent;

  /**
   * Neither RecyclerView gets an adapter or layout manager here; the binding only finds the views.
   */
  @NonNull
  public final RecyclerView rcyAsiaHomeLargeMiddleDevice;

  @NonNull
  public final RecyclerView rcyAsiaHomoDiscoveryDevice;

  @NonNull
  public final RelativeLayout rltAsiaHomePermissionHint;

  @NonNull
  public final RelativeLayout rltAsiaHomeScan;

  /**
   * rltAsiaHomeSticky and rltAsiaHomeStickyOriginal come from different ids and are distinct
   * objects; the binding does not relate them.
   */
  @NonNull
  public final RelativeLayout rltAsiaHomeSticky;

  @NonNull
  public final RelativeLayout rltAsiaHomeStickyOriginal;

  @NonNull
  public final FiTextView tvAsiaHomeDiscoveryStates;

  @NonNull
  public final FiTextView tvAsiaHomeDiscoverySubtitle;

  @NonNull
  public final FiTextView tvAsiaHomeDiscoveryTitle;

  @NonNull
  public final FiTextView tvAsiaHomeNoData;

  @NonNull
  public final FiTextView tvAsiaHomeNoDataRetry;

  @NonNull
  public final FiTextView tvAsiaHomePermissionHint;

  @NonNull
  public final FiTextView tvAsiaHomeScanSubtitle;

  @NonNull
  public final FiTextView tvAsiaHomeScanTitle;

  @NonNull
  public final FiTextView tvAsiaHomeSelectModelTitle;

  @NonNull
  public final FiTextView tvAsiaHomeSelectModelTitle01;

  @NonNull
  public final FiTextView tvAsiaHomeTitle;

  /**
   * The one text whose id lacks the asia_home stem. It is looked up last because its id sorts
   * after each tv_asia_home id.
   */
  @NonNull
  public final FiTextView tvDiscoveryPermissionGoSetting;

  /**
   * Private and reached only from bind after all 28 lookups succeed, so no field of a built
   * binding is null.
   */
  private ActivityHomeAsiaBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAsiaHomeBack, @NonNull ImageView ivAsiaHomeDiscoveryHelp, @NonNull ImageView ivAsiaHomeDiscoveryStates, @NonNull ImageView ivAsiaHomeSelectModelSearch, @NonNull ImageView ivAsiaHomeSelectModelSearch01, @NonNull LinearLayout lltAsiaHomeContent01, @NonNull LinearLayout lltAsiaHomeHintView, @NonNull LottieAnimationView lottieAsiaHomeDiscoveryStates, @NonNull View manualCategoryNoData, @NonNull NestedScrollView nsvAsiaHomeContent, @NonNull RecyclerView rcyAsiaHomeLargeMiddleDevice, @NonNull RecyclerView rcyAsiaHomoDiscoveryDevice, @NonNull RelativeLayout rltAsiaHomePermissionHint, @NonNull RelativeLayout rltAsiaHomeScan, @NonNull RelativeLayout rltAsiaHomeSticky, @NonNull RelativeLayout rltAsiaHomeStickyOriginal, @NonNull FiTextView tvAsiaHomeDiscoveryStates, @NonNull FiTextView tvAsiaHomeDiscoverySubtitle, @NonNull FiTextView tvAsiaHomeDiscoveryTitle, @NonNull FiTextView tvAsiaHomeNoData, @NonNull FiTextView tvAsiaHomeNoDataRetry, @NonNull FiTextView tvAsiaHomePermissionHint, @NonNull FiTextView tvAsiaHomeScanSubtitle, @NonNull FiTextView tvAsiaHomeScanTitle, @NonNull FiTextView tvAsiaHomeSelectModelTitle, @NonNull FiTextView tvAsiaHomeSelectModelTitle01, @NonNull FiTextView tvAsiaHomeTitle, @NonNull FiTextView tvDiscoveryPermissionGoSetting) {
    this.rootView = rootView;
    this.ivAsiaHomeBack = ivAsiaHomeBack;
    this.ivAsiaHomeDiscoveryHelp = ivAsiaHomeDiscoveryHelp;
    this.ivAsiaHomeDiscoveryStates = ivAsiaHomeDiscoveryStates;
    this.ivAsiaHomeSelectModelSearch = ivAsiaHomeSelectModelSearch;
    this.ivAsiaHomeSelectModelSearch01 = ivAsiaHomeSelectModelSearch01;
    this.lltAsiaHomeContent01 = lltAsiaHomeContent01;
    this.lltAsiaHomeHintView = lltAsiaHomeHintView;
    this.lottieAsiaHomeDiscoveryStates = lottieAsiaHomeDiscoveryStates;
    this.manualCategoryNoData = manualCategoryNoData;
    this.nsvAsiaHomeContent = nsvAsiaHomeContent;
    this.rcyAsiaHomeLargeMiddleDevice = rcyAsiaHomeLargeMiddleDevice;
    this.rcyAsiaHomoDiscoveryDevice = rcyAsiaHomoDiscoveryDevice;
    this.rltAsiaHomePermissionHint = rltAsiaHomePermissionHint;
    this.rltAsiaHomeScan = rltAsiaHomeScan;
    this.rltAsiaHomeSticky = rltAsiaHomeSticky;
    this.rltAsiaHomeStickyOriginal = rltAsiaHomeStickyOriginal;
    this.tvAsiaHomeDiscoveryStates = tvAsiaHomeDiscoveryStates;
    this.tvAsiaHomeDiscoverySubtitle = tvAsiaHomeDiscoverySubtitle;
    this.tvAsiaHomeDiscoveryTitle = tvAsiaHomeDiscoveryTitle;
    this.tvAsiaHomeNoData = tvAsiaHomeNoData;
    this.tvAsiaHomeNoDataRetry = tvAsiaHomeNoDataRetry;
    this.tvAsiaHomePermissionHint = tvAsiaHomePermissionHint;
    this.tvAsiaHomeScanSubtitle = tvAsiaHomeScanSubtitle;
    this.tvAsiaHomeScanTitle = tvAsiaHomeScanTitle;
    this.tvAsiaHomeSelectModelTitle = tvAsiaHomeSelectModelTitle;
    this.tvAsiaHomeSelectModelTitle01 = tvAsiaHomeSelectModelTitle01;
    this.tvAsiaHomeTitle = tvAsiaHomeTitle;
    this.tvDiscoveryPermissionGoSetting = tvDiscoveryPermissionGoSetting;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, so callers get the
   * root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeAsiaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have nothing to build layout params from and
    // are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeAsiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params from the parent, while
    // attachment is left to the next step.
    View root = inflater.inflate(R.layout.activity_home_asia, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent makes this throw a NullPointerException, so a
      // parent is required whenever attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeAsiaBinding bind(@NonNull View rootView) {
    // Updated before each lookup. After a break it names the view that failed, and it is the only
    // value carried out of the block.
    int id;
    // A break skips to the error below; the return inside the block is the only successful exit.
    missingId: {
      id = R.id.iv_asia_home_back;
      // findChildViewById walks the root's children and searches each subtree by id, so nesting
      // depth does not matter. A null means no descendant has this id.
      ImageView ivAsiaHomeBack = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeBack == null) {
        break missingId;
      }

      id = R.id.iv_asia_home_discovery_help;
      ImageView ivAsiaHomeDiscoveryHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeDiscoveryHelp == null) {
        break missingId;
      }

      id = R.id.iv_asia_home_discovery_states;
      ImageView ivAsiaHomeDiscoveryStates = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeDiscoveryStates == null) {
        break missingId;
      }

      id = R.id.iv_asia_home_select_model_search;
      ImageView ivAsiaHomeSelectModelSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeSelectModelSearch == null) {
        break missingId;
      }

      id = R.id.iv_asia_home_select_model_search_01;
      ImageView ivAsiaHomeSelectModelSearch01 = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeSelectModelSearch01 == null) {
        break missingId;
      }

      id = R.id.llt_asia_home_content_01;
      LinearLayout lltAsiaHomeContent01 = ViewBindings.findChildViewById(rootView, id);
      if (lltAsiaHomeContent01 == null) {
        break missingId;
      }

      id = R.id.llt_asia_home_hint_view;
      LinearLayout lltAsiaHomeHintView = ViewBindings.findChildViewById(rootView, id);
      if (lltAsiaHomeHintView == null) {
        break missingId;
      }

      id = R.id.lottie_asia_home_discovery_states;
      // The lookup's return type is taken from the variable. A view of another class under this id
      // therefore fails with a ClassCastException here instead of reaching the null check.
      LottieAnimationView lottieAsiaHomeDiscoveryStates = ViewBindings.findChildViewById(rootView, id);
      if (lottieAsiaHomeDiscoveryStates == null) {
        break missingId;
      }

      id = R.id.manual_category_no_data;
      // As a plain View, this lookup accepts whatever class the layout uses for this id.
      View manualCategoryNoData = ViewBindings.findChildViewById(rootView, id);
      if (manualCategoryNoData == null) {
        break missingId;
      }

      id = R.id.nsv_asia_home_content;
      // If both nsv_asia_home_content and rcy_asia_home_large_middle_device were absent, only
      // nsv_asia_home_content would be named, because its lookup runs first.
      NestedScrollView nsvAsiaHomeContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvAsiaHomeContent == null) {
        break missingId;
      }

      id = R.id.rcy_asia_home_large_middle_device;
      RecyclerView rcyAsiaHomeLargeMiddleDevice = ViewBindings.findChildViewById(rootView, id);
      if (rcyAsiaHomeLargeMiddleDevice == null) {
        break missingId;
      }

      id = R.id.rcy_asia_homo_discovery_device;
      RecyclerView rcyAsiaHomoDiscoveryDevice = ViewBindings.findChildViewById(rootView, id);
      if (rcyAsiaHomoDiscoveryDevice == null) {
        break missingId;
      }

      id = R.id.rlt_asia_home_permission_hint;
      // Four RelativeLayout lookups run here in id order: permission hint, scan, sticky, then
      // sticky original.
      RelativeLayout rltAsiaHomePermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaHomePermissionHint == null) {
        break missingId;
      }

      id = R.id.rlt_asia_home_scan;
      RelativeLayout rltAsiaHomeScan = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaHomeScan == null) {
        break missingId;
      }

      id = R.id.rlt_asia_home_sticky;
      RelativeLayout rltAsiaHomeSticky = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaHomeSticky == null) {
        break missingId;
      }

      id = R.id.rlt_asia_home_sticky_original;
      RelativeLayout rltAsiaHomeStickyOriginal = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaHomeStickyOriginal == null) {
        break missingId;
      }

      // Twelve FiTextView lookups follow from here, ending with
      // tv_discovery_permission_go_setting.
      id = R.id.tv_asia_home_discovery_states;
      FiTextView tvAsiaHomeDiscoveryStates = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeDiscoveryStates == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_discovery_subtitle;
      FiTextView tvAsiaHomeDiscoverySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeDiscoverySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_discovery_title;
      FiTextView tvAsiaHomeDiscoveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeDiscoveryTitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_no_data;
      FiTextView tvAsiaHomeNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeNoData == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_no_data_retry;
      FiTextView tvAsiaHomeNoDataRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeNoDataRetry == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_permission_hint;
      FiTextView tvAsiaHomePermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomePermissionHint == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_scan_subtitle;
      FiTextView tvAsiaHomeScanSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeScanSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_scan_title;
      FiTextView tvAsiaHomeScanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeScanTitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_select_model_title;
      FiTextView tvAsiaHomeSelectModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeSelectModelTitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_select_model_title_01;
      FiTextView tvAsiaHomeSelectModelTitle01 = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeSelectModelTitle01 == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_title;
      FiTextView tvAsiaHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeTitle == null) {
        break missingId;
      }

      id = R.id.tv_discovery_permission_go_setting;
      FiTextView tvDiscoveryPermissionGoSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryPermissionGoSetting == null) {
        break missingId;
      }

      // The root cast succeeds only for a RelativeLayout. The arguments follow the constructor's
      // parameter order, which matches the field order.
      return new ActivityHomeAsiaBinding((RelativeLayout) rootView, ivAsiaHomeBack, ivAsiaHomeDiscoveryHelp, ivAsiaHomeDiscoveryStates, ivAsiaHomeSelectModelSearch, ivAsiaHomeSelectModelSearch01, lltAsiaHomeContent01, lltAsiaHomeHintView, lottieAsiaHomeDiscoveryStates, manualCategoryNoData, nsvAsiaHomeContent, rcyAsiaHomeLargeMiddleDevice, rcyAsiaHomoDiscoveryDevice, rltAsiaHomePermissionHint, rltAsiaHomeScan, rltAsiaHomeSticky, rltAsiaHomeStickyOriginal, tvAsiaHomeDiscoveryStates, tvAsiaHomeDiscoverySubtitle, tvAsiaHomeDiscoveryTitle, tvAsiaHomeNoData, tvAsiaHomeNoDataRetry, tvAsiaHomePermissionHint, tvAsiaHomeScanSubtitle, tvAsiaHomeScanTitle, tvAsiaHomeSelectModelTitle, tvAsiaHomeSelectModelTitle01, tvAsiaHomeTitle, tvDiscoveryPermissionGoSetting);
    }
    // getResourceName returns the full name of the failed id, such as one ending in
    // id/tv_asia_home_title. An id unknown to the resources throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries that name, so a layout missing a required view is identified at bind
    // time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
