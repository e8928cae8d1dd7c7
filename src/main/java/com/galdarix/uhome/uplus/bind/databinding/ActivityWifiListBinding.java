/*
 * Binds the activity_wifi_list layout, exposing its close and refresh images, RecyclerView, title
 * container and two state text views as final fields. inflate inflates the layout and passes its
 * root to bind. bind looks up the six children by id in order and throws on the first absent one.
 * Only a complete set reaches the constructor, so no field is null afterwards.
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

public final class ActivityWifiListBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivWifiListClose;

  @NonNull
  public final ImageView ivWifiListRefresh;

  /**
   * Only the view reference is held here; the binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rcyWifiListItem;

  @NonNull
  public final RelativeLayout rltWifiListPageTitle;

  @NonNull
  public final FiTextView tvWifiStateDec;

  @NonNull
  public final FiTextView tvWifiStateTitle;

  // endregion
  // 布局构造函数

  private ActivityWifiListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivWifiListClose, @NonNull ImageView ivWifiListRefresh,
      @NonNull RecyclerView rcyWifiListItem, @NonNull RelativeLayout rltWifiListPageTitle,
      @NonNull FiTextView tvWifiStateDec, @NonNull FiTextView tvWifiStateTitle) {
    // Reached only from bind, after all six lookups have returned non-null views.
    this.rootView = rootView;
    this.ivWifiListClose = ivWifiListClose;
    this.ivWifiListRefresh = ivWifiListRefresh;
    this.rcyWifiListItem = rcyWifiListItem;
    this.rltWifiListPageTitle = rltWifiListPageTitle;
    this.tvWifiStateDec = tvWifiStateDec;
    this.tvWifiStateTitle = tvWifiStateTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, delegating to the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than parent. Attachment
    // is left to addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_wifi_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
      // If iv_wifi_list_close is missing, id already holds its value when the block is left, so
      // the error names that first id.
      id = R.id.iv_wifi_list_close;
      ImageView ivWifiListClose = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiListClose == null) {
        break missingId;
      }

      id = R.id.iv_wifi_list_refresh;
      ImageView ivWifiListRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiListRefresh == null) {
        break missingId;
      }

      id = R.id.rcy_wifi_list_item;
      RecyclerView rcyWifiListItem = ViewBindings.findChildViewById(rootView, id);
      if (rcyWifiListItem == null) {
        break missingId;
      }

      id = R.id.rlt_wifi_list_page_title;
      RelativeLayout rltWifiListPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltWifiListPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_wifi_state_dec;
      FiTextView tvWifiStateDec = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiStateDec == null) {
        break missingId;
      }

      id = R.id.tv_wifi_state_title;
      FiTextView tvWifiStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiStateTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. The cast throws ClassCastException otherwise, but only
      // after all six lookups succeed.
      return new ActivityWifiListBinding((RelativeLayout) rootView, ivWifiListClose, ivWifiListRefresh,
          rcyWifiListItem, rltWifiListPageTitle, tvWifiStateDec, tvWifiStateTitle);
    }
    // getResourceName gives the full package:type/entry form of whichever id was last assigned
    // before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
