/*
 * Gives typed, final references to sixteen views of the fragment_bind layout: four ImageViews,
 * five LottieAnimationViews, four RelativeLayouts and three FiTextViews. The inflate overloads
 * build that layout and pass its root to bind. bind resolves each view by id in a fixed sequence
 * and throws on the first id not found under the root. Only when all sixteen are found does bind
 * call the private constructor, so a returned instance holds no null view. getRoot exposes the
 * root LinearLayout for the caller to attach or display.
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

import com.airbnb.lottie.LottieAnimationView;
import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class FragmentBindBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout; every view in the public fields sits beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBindProgressPageBack;

  @NonNull
  public final ImageView ivBindProgressProduct;

  @NonNull
  public final ImageView ivBindProgressSuccess01;

  @NonNull
  public final ImageView ivBindProgressSuccess02;

  @NonNull
  public final LottieAnimationView lottieBindProgress01;

  @NonNull
  public final LottieAnimationView lottieBindProgress02;

  @NonNull
  public final LottieAnimationView lottieBindProgress03;

  @NonNull
  public final LottieAnimationView lottieBindProgressPoint01;

  @NonNull
  public final LottieAnimationView lottieBindProgressPoint02;

  @NonNull
  public final RelativeLayout rltBindProgress01;

  @NonNull
  public final RelativeLayout rltBindProgress02;

  @NonNull
  public final RelativeLayout rltBindProgress03;

  @NonNull
  public final RelativeLayout rltBindProgressPageTitle;

  @NonNull
  public final FiTextView tvBindProgressPageTitle;

  @NonNull
  public final FiTextView tvBindProgressStepHint;

  @NonNull
  public final FiTextView tvBindProgressSubTitle;

  /**
   * Parameter order follows the field names alphabetically and must match the call in bind.
   * Several views share a type, so swapping two of the same type still compiles but stores the
   * wrong view in a field.
   */
  private FragmentBindBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBindProgressPageBack, @NonNull ImageView ivBindProgressProduct,
      @NonNull ImageView ivBindProgressSuccess01, @NonNull ImageView ivBindProgressSuccess02,
      @NonNull LottieAnimationView lottieBindProgress01,
      @NonNull LottieAnimationView lottieBindProgress02,
      @NonNull LottieAnimationView lottieBindProgress03,
      @NonNull LottieAnimationView lottieBindProgressPoint01,
      @NonNull LottieAnimationView lottieBindProgressPoint02,
      @NonNull RelativeLayout rltBindProgress01, @NonNull RelativeLayout rltBindProgress02,
      @NonNull RelativeLayout rltBindProgress03,
      @NonNull RelativeLayout rltBindProgressPageTitle,
      @NonNull FiTextView tvBindProgressPageTitle, @NonNull FiTextView tvBindProgressStepHint,
      @NonNull FiTextView tvBindProgressSubTitle) {
    this.rootView = rootView;
    this.ivBindProgressPageBack = ivBindProgressPageBack;
    this.ivBindProgressProduct = ivBindProgressProduct;
    this.ivBindProgressSuccess01 = ivBindProgressSuccess01;
    this.ivBindProgressSuccess02 = ivBindProgressSuccess02;
    this.lottieBindProgress01 = lottieBindProgress01;
    this.lottieBindProgress02 = lottieBindProgress02;
    this.lottieBindProgress03 = lottieBindProgress03;
    this.lottieBindProgressPoint01 = lottieBindProgressPoint01;
    this.lottieBindProgressPoint02 = lottieBindProgressPoint02;
    this.rltBindProgress01 = rltBindProgress01;
    this.rltBindProgress02 = rltBindProgress02;
    this.rltBindProgress03 = rltBindProgress03;
    this.rltBindProgressPageTitle = rltBindProgressPageTitle;
    this.tvBindProgressPageTitle = tvBindProgressPageTitle;
    this.tvBindProgressStepHint = tvBindProgressStepHint;
    this.tvBindProgressSubTitle = tvBindProgressSubTitle;
  }

  /**
   * Returns LinearLayout rather than the View that the ViewBinding interface declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false. The new tree is not added anywhere, and
   * the root's layout parameters are not generated from a parent.
   */
  @NonNull
  public static FragmentBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root with addView only if asked. This way bind
   * gets the layout's own root rather than the parent the inflater would return when attaching.
   * When attachToParent is true, parent must be non-null or addView throws.
   */
  @NonNull
  public static FragmentBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must hold all sixteen ids among its descendants and be a LinearLayout itself. The
   * cast happens only after every lookup passes, so a wrong root type throws ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public static FragmentBindBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed check breaks out of this block, leaving id at the id that was not found; the
    // only other exit is the return at its end.
    missingId: {
      id = R.id.iv_bind_progress_page_back;
      ImageView ivBindProgressPageBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBindProgressPageBack == null) {
        break missingId;
      }

      id = R.id.iv_bind_progress_product;
      ImageView ivBindProgressProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivBindProgressProduct == null) {
        break missingId;
      }

      id = R.id.iv_bind_progress_success_01;
      ImageView ivBindProgressSuccess01 = ViewBindings.findChildViewById(rootView, id);
      if (ivBindProgressSuccess01 == null) {
        break missingId;
      }

      id = R.id.iv_bind_progress_success_02;
      ImageView ivBindProgressSuccess02 = ViewBindings.findChildViewById(rootView, id);
      if (ivBindProgressSuccess02 == null) {
        break missingId;
      }

      // The five Lottie lookups run after the four images. If an image id and a Lottie id are both
      // absent, the reported name is the image's.
      id = R.id.lottie_bind_progress_01;
      LottieAnimationView lottieBindProgress01 = ViewBindings.findChildViewById(rootView, id);
      if (lottieBindProgress01 == null) {
        break missingId;
      }

      id = R.id.lottie_bind_progress_02;
      LottieAnimationView lottieBindProgress02 = ViewBindings.findChildViewById(rootView, id);
      if (lottieBindProgress02 == null) {
        break missingId;
      }

      id = R.id.lottie_bind_progress_03;
      LottieAnimationView lottieBindProgress03 = ViewBindings.findChildViewById(rootView, id);
      if (lottieBindProgress03 == null) {
        break missingId;
      }

      id = R.id.lottie_bind_progress_point_01;
      LottieAnimationView lottieBindProgressPoint01 = ViewBindings.findChildViewById(rootView, id);
      if (lottieBindProgressPoint01 == null) {
        break missingId;
      }

      id = R.id.lottie_bind_progress_point_02;
      LottieAnimationView lottieBindProgressPoint02 = ViewBindings.findChildViewById(rootView, id);
      if (lottieBindProgressPoint02 == null) {
        break missingId;
      }

      id = R.id.rlt_bind_progress_01;
      RelativeLayout rltBindProgress01 = ViewBindings.findChildViewById(rootView, id);
      if (rltBindProgress01 == null) {
        break missingId;
      }

      id = R.id.rlt_bind_progress_02;
      RelativeLayout rltBindProgress02 = ViewBindings.findChildViewById(rootView, id);
      if (rltBindProgress02 == null) {
        break missingId;
      }

      id = R.id.rlt_bind_progress_03;
      RelativeLayout rltBindProgress03 = ViewBindings.findChildViewById(rootView, id);
      if (rltBindProgress03 == null) {
        break missingId;
      }

      id = R.id.rlt_bind_progress_page_title;
      RelativeLayout rltBindProgressPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltBindProgressPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_bind_progress_page_title;
      FiTextView tvBindProgressPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindProgressPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_bind_progress_step_hint;
      FiTextView tvBindProgressStepHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBindProgressStepHint == null) {
        break missingId;
      }

      id = R.id.tv_bind_progress_sub_title;
      FiTextView tvBindProgressSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindProgressSubTitle == null) {
        break missingId;
      }

      // Reached only after every check passed, so all sixteen arguments are non-null.
      return new FragmentBindBinding((LinearLayout) rootView, ivBindProgressPageBack,
          ivBindProgressProduct, ivBindProgressSuccess01, ivBindProgressSuccess02,
          lottieBindProgress01, lottieBindProgress02, lottieBindProgress03, lottieBindProgressPoint01,
          lottieBindProgressPoint02, rltBindProgress01, rltBindProgress02, rltBindProgress03,
          rltBindProgressPageTitle, tvBindProgressPageTitle, tvBindProgressStepHint,
          tvBindProgressSubTitle);
    }
    // For example, with rlt_bind_progress_02 absent but every earlier id present, id equals
    // R.id.rlt_bind_progress_02. getResourceName then yields a name ending in
    // id/rlt_bind_progress_02, which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
