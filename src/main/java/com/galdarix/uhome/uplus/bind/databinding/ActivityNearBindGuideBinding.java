/*
 * Binds the views of the activity_near_bind_guide layout to typed final fields, so callers reach
 * them without repeated lookups. Either inflate overload inflates the layout and passes the
 * resulting root to bind. bind looks up eight required child views by ID and only then builds the
 * holder through the private constructor. getRoot returns the LinearLayout that bind received. If
 * any required view is absent, bind throws instead of returning a partly filled binding.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityNearBindGuideBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it is given to LinearLayout, so a layout
   * whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView givNearBindGuide;

  @NonNull
  public final ImageView ivNearBindGuideBack;

  @NonNull
  public final ProgressBar nearBindCountdown;

  @NonNull
  public final LinearLayout rlNearBindCountdown;

  @NonNull
  public final RelativeLayout rltAsiaHomeTitle;

  @NonNull
  public final FiTextView tvNearBindCountdown;

  @NonNull
  public final FiTextView tvNearBindHint01;

  @NonNull
  public final FiTextView tvNearBindHint02;

  /**
   * Private, so instances only come from bind, which has already rejected every null lookup before
   * calling it.
   */
  private ActivityNearBindGuideBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView givNearBindGuide, @NonNull ImageView ivNearBindGuideBack,
      @NonNull ProgressBar nearBindCountdown, @NonNull LinearLayout rlNearBindCountdown,
      @NonNull RelativeLayout rltAsiaHomeTitle, @NonNull FiTextView tvNearBindCountdown,
      @NonNull FiTextView tvNearBindHint01, @NonNull FiTextView tvNearBindHint02) {
    this.rootView = rootView;
    this.givNearBindGuide = givNearBindGuide;
    this.ivNearBindGuideBack = ivNearBindGuideBack;
    this.nearBindCountdown = nearBindCountdown;
    this.rlNearBindCountdown = rlNearBindCountdown;
    this.rltAsiaHomeTitle = rltAsiaHomeTitle;
    this.tvNearBindCountdown = tvNearBindCountdown;
    this.tvNearBindHint01 = tvNearBindHint01;
    this.tvNearBindHint02 = tvNearBindHint02;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNearBindGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root receives no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNearBindGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent is used only to generate layout params;
    // attaching happens through addView below, and when attachToParent is true parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_near_bind_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNearBindGuideBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the ID of the view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this block and skips the return; lookups run in a fixed
    // order, so if two views are missing only the first one checked is reported.
    missingId: {
      id = R.id.giv_near_bind_guide;
      ImageView givNearBindGuide = ViewBindings.findChildViewById(rootView, id);
      if (givNearBindGuide == null) {
        break missingId;
      }

      id = R.id.iv_near_bind_guide_back;
      ImageView ivNearBindGuideBack = ViewBindings.findChildViewById(rootView, id);
      if (ivNearBindGuideBack == null) {
        break missingId;
      }

      id = R.id.near_bind_countdown;
      ProgressBar nearBindCountdown = ViewBindings.findChildViewById(rootView, id);
      if (nearBindCountdown == null) {
        break missingId;
      }

      id = R.id.rl_near_bind_countdown;
      LinearLayout rlNearBindCountdown = ViewBindings.findChildViewById(rootView, id);
      if (rlNearBindCountdown == null) {
        break missingId;
      }

      id = R.id.rlt_asia_home_title;
      RelativeLayout rltAsiaHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaHomeTitle == null) {
        break missingId;
      }

      id = R.id.tv_near_bind_countdown;
      FiTextView tvNearBindCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvNearBindCountdown == null) {
        break missingId;
      }

      id = R.id.tv_near_bind_hint_01;
      FiTextView tvNearBindHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvNearBindHint01 == null) {
        break missingId;
      }

      id = R.id.tv_near_bind_hint_02;
      FiTextView tvNearBindHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvNearBindHint02 == null) {
        break missingId;
      }

      return new ActivityNearBindGuideBinding((LinearLayout) rootView, givNearBindGuide,
          ivNearBindGuideBack, nearBindCountdown, rlNearBindCountdown, rltAsiaHomeTitle,
          tvNearBindCountdown, tvNearBindHint01, tvNearBindHint02);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so a missing
    // giv_near_bind_guide yields a message ending in :id/giv_near_bind_guide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
