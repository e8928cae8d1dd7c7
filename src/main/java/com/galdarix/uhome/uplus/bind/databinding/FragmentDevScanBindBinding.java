/*
 * Binds the fragment_dev_scan_bind layout, whose root is a RelativeLayout, to nine typed view
 * fields. inflate builds the tree and hands the root to bind, which finds each view by id and
 * throws, naming the first id it can't find. Otherwise bind constructs the binding, whose fields
 * stay fixed from then on.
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

public final class FragmentDevScanBindBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind, so that view must be a RelativeLayout, or bind throws
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deviceImg;

  @NonNull
  public final ImageView ivBallTop;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final LinearLayout llDevScanConfig;

  @NonNull
  public final ImageView navIconBack;

  @NonNull
  public final RelativeLayout rlGif;

  @NonNull
  public final FiTextView titleMsg;

  @NonNull
  public final FiTextView tvHint;

  @NonNull
  public final FiTextView tvTitleLine;

  /**
   * Three ImageViews, two RelativeLayouts and three FiTextViews share types. The argument order
   * must be kept in step with the call in bind, because the compiler won't flag a swap.
   */
  private FragmentDevScanBindBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deviceImg,
      @NonNull ImageView ivBallTop, @NonNull RelativeLayout layoutTitle,
      @NonNull LinearLayout llDevScanConfig, @NonNull ImageView navIconBack,
      @NonNull RelativeLayout rlGif, @NonNull FiTextView titleMsg, @NonNull FiTextView tvHint,
      @NonNull FiTextView tvTitleLine) {
    this.rootView = rootView;
    this.deviceImg = deviceImg;
    this.ivBallTop = ivBallTop;
    this.layoutTitle = layoutTitle;
    this.llDevScanConfig = llDevScanConfig;
    this.navIconBack = navIconBack;
    this.rlGif = rlGif;
    this.titleMsg = titleMsg;
    this.tvHint = tvHint;
    this.tvTitleLine = tvTitleLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach: the root is left detached, and its layout parameters aren't derived
   * from a container.
   */
  @NonNull
  public static FragmentDevScanBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches; addView does when attachToParent is true, which then requires
   * a non-null parent.
   */
  @NonNull
  public static FragmentDevScanBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dev_scan_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups succeed only for views under rootView, and the first failure skips all later ones.
   */
  @NonNull
  public static FragmentDevScanBindBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A break leaves id at the failing lookup. For example, id = R.id.rl_gif when the first five
    // views exist but rl_gif does not.
    missingId: {
      id = R.id.device_img;
      ImageView deviceImg = ViewBindings.findChildViewById(rootView, id);
      if (deviceImg == null) {
        break missingId;
      }

      id = R.id.iv_ball_top;
      ImageView ivBallTop = ViewBindings.findChildViewById(rootView, id);
      if (ivBallTop == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.ll_dev_scan_config;
      LinearLayout llDevScanConfig = ViewBindings.findChildViewById(rootView, id);
      if (llDevScanConfig == null) {
        break missingId;
      }

      id = R.id.nav_icon_back;
      ImageView navIconBack = ViewBindings.findChildViewById(rootView, id);
      if (navIconBack == null) {
        break missingId;
      }

      id = R.id.rl_gif;
      RelativeLayout rlGif = ViewBindings.findChildViewById(rootView, id);
      if (rlGif == null) {
        break missingId;
      }

      id = R.id.title_msg;
      FiTextView titleMsg = ViewBindings.findChildViewById(rootView, id);
      if (titleMsg == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      FiTextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_title_line;
      FiTextView tvTitleLine = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLine == null) {
        break missingId;
      }

      // Reached only with all nine found; the RelativeLayout cast is the last step that can fail.
      return new FragmentDevScanBindBinding((RelativeLayout) rootView, deviceImg, ivBallTop,
          layoutTitle, llDevScanConfig, navIconBack, rlGif, titleMsg, tvHint, tvTitleLine);
    }
    // Turns the int id into its resource name so the exception names the view, then fails with a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
