/*
 * Binds the views of the loading_device_ap layout into one object whose final public fields each
 * hold a view found by id. Callers either inflate the layout through one of the two inflate
 * overloads, which can also add the root to a parent, or pass an already inflated root to bind;
 * both routes end in bind. bind looks up twenty-nine views in a fixed order and stops at the first
 * one that is absent, throwing a NullPointerException that names its id. A binding is therefore
 * only built when every view exists, and getRoot then hands back the root as a LinearLayout.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.galdarix.uhome.uplus.bind.widget.LoadingDeviceProgressBar;
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView;

/**
 * Holds the layout's root and the views found under it. Every field is final and set once by the
 * private constructor, so the set of views a binding refers to cannot change after bind returns
 * it.
 */
public final class LoadingDeviceApBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot. bind casts the passed view to LinearLayout
   * before storing it, so a root of another class fails there rather than here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field matches exactly one lookup in bind, and the constructor only runs after that
   * lookup returned a view, so none of these fields is null on a constructed binding.
   */
  @NonNull
  public final CardView cardSvg;

  @NonNull
  public final ImageView givCheckDeviceStatus;

  @NonNull
  public final ImageView imvFindDevice;

  @NonNull
  public final ImageView imvPopBack;

  @NonNull
  public final ImageView imvPopClose;

  @NonNull
  public final ImageView ivFirstSearchDeviceAnim;

  @NonNull
  public final LinearLayout lltCheckDeviceStatusBottom;

  @NonNull
  public final LinearLayout lltManuallyConnectDeviceApBottom;

  @NonNull
  public final RelativeLayout rltCheckDeviceStatus;

  @NonNull
  public final RelativeLayout rltFindDeviceAp;

  @NonNull
  public final RelativeLayout rltFirstSearchDevice;

  @NonNull
  public final RelativeLayout rltManuallyConnectDeviceAp;

  @NonNull
  public final RelativeLayout rltPopHead;

  /**
   * The field's declared class is the one bind asks for, so a view under this id of a different
   * class fails with a ClassCastException in bind instead of being stored.
   */
  @NonNull
  public final LoadingDeviceProgressBar scanFirstBottomProgressBar;

  @NonNull
  public final SVGAImageView svgaManuallyConnectDevice;

  @NonNull
  public final FiTextView tvCheckDeviceStatusHint;

  @NonNull
  public final FiTextView tvCheckDeviceStatusMainHead;

  @NonNull
  public final FiTextView tvCheckDeviceStatusNext;

  @NonNull
  public final FiTextView tvCheckDeviceStatusReset;

  @NonNull
  public final FiTextView tvCheckDeviceStatusSubtitle;

  @NonNull
  public final FiTextView tvFindDeviceApName;

  @NonNull
  public final FiTextView tvFindDeviceApShow;

  @NonNull
  public final FiTextView tvFindDeviceConnectAp;

  @NonNull
  public final FiTextView tvFirstSearchDevicePopHint01;

  @NonNull
  public final FiTextView tvFirstSearchDevicePopTitle;

  @NonNull
  public final FiTextView tvManuallyConnectDeviceAp;

  @NonNull
  public final FiTextView tvManuallyConnectHint01;

  @NonNull
  public final FiTextView tvManuallyConnectHint02;

  @NonNull
  public final FiTextView tvManuallyConnectHint03;

  /**
   * Private, so bind is the only way to get an instance, and bind only calls this after every
   * argument passed its null check; the body just copies each argument into its field.
   */
  private LoadingDeviceApBinding(@NonNull LinearLayout rootView, @NonNull CardView cardSvg,
      @NonNull ImageView givCheckDeviceStatus, @NonNull ImageView imvFindDevice,
      @NonNull ImageView imvPopBack, @NonNull ImageView imvPopClose,
      @NonNull ImageView ivFirstSearchDeviceAnim,
      @NonNull LinearLayout lltCheckDeviceStatusBottom,
      @NonNull LinearLayout lltManuallyConnectDeviceApBottom,
      @NonNull RelativeLayout rltCheckDeviceStatus, @NonNull RelativeLayout rltFindDeviceAp,
      @NonNull RelativeLayout rltFirstSearchDevice,
      @NonNull RelativeLayout rltManuallyConnectDeviceAp, @NonNull RelativeLayout rltPopHead,
      @NonNull LoadingDeviceProgressBar scanFirstBottomProgressBar,
      @NonNull SVGAImageView svgaManuallyConnectDevice, @NonNull FiTextView tvCheckDeviceStatusHint,
      @NonNull FiTextView tvCheckDeviceStatusMainHead,
      @NonNull FiTextView tvCheckDeviceStatusNext,
      @NonNull FiTextView tvCheckDeviceStatusReset,
      @NonNull FiTextView tvCheckDeviceStatusSubtitle, @NonNull FiTextView tvFindDeviceApName,
      @NonNull FiTextView tvFindDeviceApShow, @NonNull FiTextView tvFindDeviceConnectAp,
      @NonNull FiTextView tvFirstSearchDevicePopHint01,
      @NonNull FiTextView tvFirstSearchDevicePopTitle,
      @NonNull FiTextView tvManuallyConnectDeviceAp,
      @NonNull FiTextView tvManuallyConnectHint01, @NonNull FiTextView tvManuallyConnectHint02,
      @NonNull FiTextView tvManuallyConnectHint03) {
    this.rootView = rootView;
    this.cardSvg = cardSvg;
    this.givCheckDeviceStatus = givCheckDeviceStatus;
    this.imvFindDevice = imvFindDevice;
    this.imvPopBack = imvPopBack;
    this.imvPopClose = imvPopClose;
    this.ivFirstSearchDeviceAnim = ivFirstSearchDeviceAnim;
    this.lltCheckDeviceStatusBottom = lltCheckDeviceStatusBottom;
    this.lltManuallyConnectDeviceApBottom = lltManuallyConnectDeviceApBottom;
    this.rltCheckDeviceStatus = rltCheckDeviceStatus;
    this.rltFindDeviceAp = rltFindDeviceAp;
    this.rltFirstSearchDevice = rltFirstSearchDevice;
    this.rltManuallyConnectDeviceAp = rltManuallyConnectDeviceAp;
    this.rltPopHead = rltPopHead;
    this.scanFirstBottomProgressBar = scanFirstBottomProgressBar;
    this.svgaManuallyConnectDevice = svgaManuallyConnectDevice;
    this.tvCheckDeviceStatusHint = tvCheckDeviceStatusHint;
    this.tvCheckDeviceStatusMainHead = tvCheckDeviceStatusMainHead;
    this.tvCheckDeviceStatusNext = tvCheckDeviceStatusNext;
    this.tvCheckDeviceStatusReset = tvCheckDeviceStatusReset;
    this.tvCheckDeviceStatusSubtitle = tvCheckDeviceStatusSubtitle;
    this.tvFindDeviceApName = tvFindDeviceApName;
    this.tvFindDeviceApShow = tvFindDeviceApShow;
    this.tvFindDeviceConnectAp = tvFindDeviceConnectAp;
    this.tvFirstSearchDevicePopHint01 = tvFirstSearchDevicePopHint01;
    this.tvFirstSearchDevicePopTitle = tvFirstSearchDevicePopTitle;
    this.tvManuallyConnectDeviceAp = tvManuallyConnectDeviceAp;
    this.tvManuallyConnectHint01 = tvManuallyConnectHint01;
    this.tvManuallyConnectHint02 = tvManuallyConnectHint02;
    this.tvManuallyConnectHint03 = tvManuallyConnectHint03;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers can use layout methods on
   * the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root comes back with no parent and the caller must add
   * it to a view tree itself.
   */
  @NonNull
  public static LoadingDeviceApBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDeviceApBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater returns the parent, not the
    // inflated view, when it attaches. A non-null parent is still passed so the root's layout
    // parameters can be built for that parent.
    View root = inflater.inflate(R.layout.loading_device_ap, parent, false);
    // The add is done by hand so that root stays the inflated layout. Passing true with a null
    // parent throws a NullPointerException at addView, so a parent is required whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a view is missing, bind throws even though the root may already have been added to the
    // parent just above.
    return bind(root);
  }

  /**
   * Works on any inflated root, for example a view inflated elsewhere from the same layout. It
   * returns a new binding on success and never returns null.
   */
  @NonNull
  public static LoadingDeviceApBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in "id" so the missing view can be named in the exception.
    int id;
    // Every failed check breaks out of this labelled block, which skips the return and falls
    // through to the throw with id still set to the failed lookup. For example, if card_svg,
    // giv_check_device_status and imv_find_device are found but imv_pop_back is not, the loop of
    // checks stops at the fourth, id holds R.id.imv_pop_back, and the exception names that id.
    // Later lookups are never attempted.
    missingId: {
      id = R.id.card_svg;
      // findChildViewById searches below rootView for the id, and its result type is taken from
      // the variable it is assigned to. A view with this id but of another class therefore throws
      // a ClassCastException here before the null check can run.
      CardView cardSvg = ViewBindings.findChildViewById(rootView, id);
      if (cardSvg == null) {
        break missingId;
      }

      id = R.id.giv_check_device_status;
      ImageView givCheckDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (givCheckDeviceStatus == null) {
        break missingId;
      }

      id = R.id.imv_find_device;
      ImageView imvFindDevice = ViewBindings.findChildViewById(rootView, id);
      if (imvFindDevice == null) {
        break missingId;
      }

      id = R.id.imv_pop_back;
      ImageView imvPopBack = ViewBindings.findChildViewById(rootView, id);
      if (imvPopBack == null) {
        break missingId;
      }

      id = R.id.imv_pop_close;
      ImageView imvPopClose = ViewBindings.findChildViewById(rootView, id);
      if (imvPopClose == null) {
        break missingId;
      }

      id = R.id.iv_first_search_device_anim;
      ImageView ivFirstSearchDeviceAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivFirstSearchDeviceAnim == null) {
        break missingId;
      }

      id = R.id.llt_check_device_status_bottom;
      LinearLayout lltCheckDeviceStatusBottom = ViewBindings.findChildViewById(rootView, id);
      if (lltCheckDeviceStatusBottom == null) {
        break missingId;
      }

      id = R.id.llt_manually_connect_device_ap_bottom;
      LinearLayout lltManuallyConnectDeviceApBottom = ViewBindings.findChildViewById(rootView, id);
      if (lltManuallyConnectDeviceApBottom == null) {
        break missingId;
      }

      id = R.id.rlt_check_device_status;
      RelativeLayout rltCheckDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (rltCheckDeviceStatus == null) {
        break missingId;
      }

      id = R.id.rlt_find_device_ap;
      RelativeLayout rltFindDeviceAp = ViewBindings.findChildViewById(rootView, id);
      if (rltFindDeviceAp == null) {
        break missingId;
      }

      id = R.id.rlt_first_search_device;
      RelativeLayout rltFirstSearchDevice = ViewBindings.findChildViewById(rootView, id);
      if (rltFirstSearchDevice == null) {
        break missingId;
      }

      id = R.id.rlt_manually_connect_device_ap;
      RelativeLayout rltManuallyConnectDeviceAp = ViewBindings.findChildViewById(rootView, id);
      if (rltManuallyConnectDeviceAp == null) {
        break missingId;
      }

      id = R.id.rlt_pop_head;
      RelativeLayout rltPopHead = ViewBindings.findChildViewById(rootView, id);
      if (rltPopHead == null) {
        break missingId;
      }

      id = R.id.scan_first_bottom_progress_bar;
      LoadingDeviceProgressBar scanFirstBottomProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (scanFirstBottomProgressBar == null) {
        break missingId;
      }

      id = R.id.svga_manually_connect_device;
      SVGAImageView svgaManuallyConnectDevice = ViewBindings.findChildViewById(rootView, id);
      if (svgaManuallyConnectDevice == null) {
        break missingId;
      }

      id = R.id.tv_check_device_status_hint;
      FiTextView tvCheckDeviceStatusHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDeviceStatusHint == null) {
        break missingId;
      }

      id = R.id.tv_check_device_status_main_head;
      FiTextView tvCheckDeviceStatusMainHead = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDeviceStatusMainHead == null) {
        break missingId;
      }

      id = R.id.tv_check_device_status_next;
      FiTextView tvCheckDeviceStatusNext = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDeviceStatusNext == null) {
        break missingId;
      }

      id = R.id.tv_check_device_status_reset;
      FiTextView tvCheckDeviceStatusReset = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDeviceStatusReset == null) {
        break missingId;
      }

      id = R.id.tv_check_device_status_subtitle;
      FiTextView tvCheckDeviceStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDeviceStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_find_device_ap_name;
      FiTextView tvFindDeviceApName = ViewBindings.findChildViewById(rootView, id);
      if (tvFindDeviceApName == null) {
        break missingId;
      }

      id = R.id.tv_find_device_ap_show;
      FiTextView tvFindDeviceApShow = ViewBindings.findChildViewById(rootView, id);
      if (tvFindDeviceApShow == null) {
        break missingId;
      }

      id = R.id.tv_find_device_connect_ap;
      FiTextView tvFindDeviceConnectAp = ViewBindings.findChildViewById(rootView, id);
      if (tvFindDeviceConnectAp == null) {
        break missingId;
      }

      id = R.id.tv_first_search_device_pop_hint_01;
      FiTextView tvFirstSearchDevicePopHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstSearchDevicePopHint01 == null) {
        break missingId;
      }

      id = R.id.tv_first_search_device_pop_title;
      FiTextView tvFirstSearchDevicePopTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstSearchDevicePopTitle == null) {
        break missingId;
      }

      id = R.id.tv_manually_connect_device_ap;
      FiTextView tvManuallyConnectDeviceAp = ViewBindings.findChildViewById(rootView, id);
      if (tvManuallyConnectDeviceAp == null) {
        break missingId;
      }

      id = R.id.tv_manually_connect_hint01;
      FiTextView tvManuallyConnectHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvManuallyConnectHint01 == null) {
        break missingId;
      }

      id = R.id.tv_manually_connect_hint02;
      FiTextView tvManuallyConnectHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvManuallyConnectHint02 == null) {
        break missingId;
      }

      id = R.id.tv_manually_connect_hint03;
      FiTextView tvManuallyConnectHint03 = ViewBindings.findChildViewById(rootView, id);
      if (tvManuallyConnectHint03 == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups succeeded. The cast assumes the layout's root
      // element is a LinearLayout; any other root class throws a ClassCastException here after all
      // the lookups have passed.
      return new LoadingDeviceApBinding((LinearLayout) rootView, cardSvg, givCheckDeviceStatus,
          imvFindDevice, imvPopBack, imvPopClose, ivFirstSearchDeviceAnim,
          lltCheckDeviceStatusBottom, lltManuallyConnectDeviceApBottom, rltCheckDeviceStatus,
          rltFindDeviceAp, rltFirstSearchDevice, rltManuallyConnectDeviceAp, rltPopHead,
          scanFirstBottomProgressBar, svgaManuallyConnectDevice, tvCheckDeviceStatusHint,
          tvCheckDeviceStatusMainHead, tvCheckDeviceStatusNext, tvCheckDeviceStatusReset,
          tvCheckDeviceStatusSubtitle, tvFindDeviceApName, tvFindDeviceApShow,
          tvFindDeviceConnectAp, tvFirstSearchDevicePopHint01, tvFirstSearchDevicePopTitle,
          tvManuallyConnectDeviceAp, tvManuallyConnectHint01, tvManuallyConnectHint02,
          tvManuallyConnectHint03);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable identifier rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than a checked exception, so
    // callers are not forced to handle it and it surfaces as a crash unless caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
