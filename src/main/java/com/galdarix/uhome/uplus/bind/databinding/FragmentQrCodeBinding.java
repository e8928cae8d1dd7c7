/*
 * Wraps the fragment_qr_code layout's root LinearLayout and ten views found beneath it, including
 * a GifImageView and an SVGAImageView alongside plain images and FiTextViews. The inflate
 * overloads create the tree and pass its root to bind. bind looks the ten ids up in turn and
 * throws on the first one absent, naming it. A bind that returns has found all ten and stores them
 * in final fields that callers read directly.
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
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView;

import pl.droidsonroids.gif.GifImageView;

public final class FragmentQrCodeBinding implements ViewBinding {
  /**
   * Same object as the view passed to bind; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNoQrCode;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final GifImageView ivScanCodeImage;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final ImageView navIconBack;

  @NonNull
  public final SVGAImageView svgaScanCodeImage;

  @NonNull
  public final FiTextView tvNoVoiceTips;

  @NonNull
  public final FiTextView tvRegenerateQrCode;

  @NonNull
  public final FiTextView tvScanCodeDesc;

  @NonNull
  public final FiTextView tvScanSuccess;

  /**
   * Three ImageViews and four FiTextViews share a type. This order must be kept in step with the
   * call in bind by hand, since the compiler can't tell them apart.
   */
  private FragmentQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivNoQrCode,
      @NonNull ImageView ivQrCode, @NonNull GifImageView ivScanCodeImage,
      @NonNull RelativeLayout layoutTitle, @NonNull ImageView navIconBack,
      @NonNull SVGAImageView svgaScanCodeImage, @NonNull FiTextView tvNoVoiceTips,
      @NonNull FiTextView tvRegenerateQrCode, @NonNull FiTextView tvScanCodeDesc,
      @NonNull FiTextView tvScanSuccess) {
    this.rootView = rootView;
    this.ivNoQrCode = ivNoQrCode;
    this.ivQrCode = ivQrCode;
    this.ivScanCodeImage = ivScanCodeImage;
    this.layoutTitle = layoutTitle;
    this.navIconBack = navIconBack;
    this.svgaScanCodeImage = svgaScanCodeImage;
    this.tvNoVoiceTips = tvNoVoiceTips;
    this.tvRegenerateQrCode = tvRegenerateQrCode;
    this.tvScanCodeDesc = tvScanCodeDesc;
    this.tvScanSuccess = tvScanSuccess;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the new tree unattached, with no parent to derive layout parameters from.
   */
  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToRoot false lets the inflater build the root's layout parameters
   * for that parent without adding it. addView adds the root only on request, and a null parent
   * then throws.
   */
  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all ten ids below it. The order of the lookups decides
   * which id is reported when several are missing.
   */
  @NonNull
  public static FragmentQrCodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_no_qr_code;
      ImageView ivNoQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivNoQrCode == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // The generic result of findChildViewById is an unchecked cast. A view of another class
      // under this id therefore fails with ClassCastException on this assignment, not with the
      // missing-view error.
      id = R.id.iv_scan_code_image;
      GifImageView ivScanCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (ivScanCodeImage == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.nav_icon_back;
      ImageView navIconBack = ViewBindings.findChildViewById(rootView, id);
      if (navIconBack == null) {
        break missingId;
      }

      // The same type rule as for the GifImageView applies: the view under this id must be an
      // SVGAImageView.
      id = R.id.svga_scan_code_image;
      SVGAImageView svgaScanCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (svgaScanCodeImage == null) {
        break missingId;
      }

      id = R.id.tv_no_voice_tips;
      FiTextView tvNoVoiceTips = ViewBindings.findChildViewById(rootView, id);
      if (tvNoVoiceTips == null) {
        break missingId;
      }

      id = R.id.tv_regenerate_qr_code;
      FiTextView tvRegenerateQrCode = ViewBindings.findChildViewById(rootView, id);
      if (tvRegenerateQrCode == null) {
        break missingId;
      }

      id = R.id.tv_scan_code_desc;
      FiTextView tvScanCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvScanCodeDesc == null) {
        break missingId;
      }

      id = R.id.tv_scan_success;
      FiTextView tvScanSuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvScanSuccess == null) {
        break missingId;
      }

      // All ten views were found; the LinearLayout cast is the last check before construction.
      return new FragmentQrCodeBinding((LinearLayout) rootView, ivNoQrCode, ivQrCode,
          ivScanCodeImage, layoutTitle, navIconBack, svgaScanCodeImage, tvNoVoiceTips,
          tvRegenerateQrCode, tvScanCodeDesc, tvScanSuccess);
    }
    // Example: with iv_no_qr_code and iv_qr_code present but iv_scan_code_image absent, the third
    // lookup breaks out with id = R.id.iv_scan_code_image. The thrown message then ends in
    // id/iv_scan_code_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
