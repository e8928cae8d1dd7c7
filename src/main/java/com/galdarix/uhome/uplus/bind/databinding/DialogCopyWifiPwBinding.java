/*
 * Binds thirteen child views of a LinearLayout-rooted layout: a CardView, an ImageView, two
 * LinearLayouts, a RelativeLayout, an SVGAImageView and seven FiTextViews. Both inflate overloads
 * create the view tree and hand its root to bind, which resolves the children one by one and stops
 * at the first missing id by throwing NullPointerException with that id's resource name. The
 * private constructor is reached only after every lookup succeeds, so all fields are non-null and
 * final for the binding's lifetime. Callers change the dialog by acting on these fields and use
 * getRoot to obtain the whole tree.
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
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView;

/**
 * 复制Wi-Fi密码弹窗界面
 */
public final class DialogCopyWifiPwBinding implements ViewBinding {
  /**
   * Same object passed to bind, narrowed by its cast; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every field's type is checked only by the assignment in bind, so a view with this id that is
   * not a CardView throws ClassCastException instead of being reported as missing.
   */
  @NonNull
  public final CardView cdCopyWifiPw;

  @NonNull
  public final ImageView ivCloseCopyWifiPwDialog;

  /**
   * This and lltSamsungDevice are both LinearLayouts; bind fetches each by its own id, and both
   * must be present for binding to succeed.
   */
  @NonNull
  public final LinearLayout lltOtherDevice;

  @NonNull
  public final LinearLayout lltSamsungDevice;

  @NonNull
  public final RelativeLayout rltDialogWifiTitle;

  /**
   * Comes from the svgaplayer package rather than the Android framework, and the lookup treats it
   * like any other child.
   */
  @NonNull
  public final SVGAImageView svgaCopyWifiPw;

  @NonNull
  public final FiTextView tvCopyPw;

  /**
   * The six hint fields differ only in the suffix of their ids, tv_copy_pw_hint_01 to
   * tv_copy_pw_hint_06, and each is looked up separately.
   */
  @NonNull
  public final FiTextView tvCopyPwHint01;

  @NonNull
  public final FiTextView tvCopyPwHint02;

  @NonNull
  public final FiTextView tvCopyPwHint03;

  @NonNull
  public final FiTextView tvCopyPwHint04;

  @NonNull
  public final FiTextView tvCopyPwHint05;

  @NonNull
  public final FiTextView tvCopyPwHint06;

  /**
   * Private so that instances come only from bind, after all thirteen lookups have succeeded.
   */
  private DialogCopyWifiPwBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cdCopyWifiPw, @NonNull ImageView ivCloseCopyWifiPwDialog,
      @NonNull LinearLayout lltOtherDevice, @NonNull LinearLayout lltSamsungDevice,
      @NonNull RelativeLayout rltDialogWifiTitle, @NonNull SVGAImageView svgaCopyWifiPw,
      @NonNull FiTextView tvCopyPw, @NonNull FiTextView tvCopyPwHint01,
      @NonNull FiTextView tvCopyPwHint02, @NonNull FiTextView tvCopyPwHint03,
      @NonNull FiTextView tvCopyPwHint04, @NonNull FiTextView tvCopyPwHint05,
      @NonNull FiTextView tvCopyPwHint06) {
    this.rootView = rootView;
    this.cdCopyWifiPw = cdCopyWifiPw;
    this.ivCloseCopyWifiPwDialog = ivCloseCopyWifiPwDialog;
    this.lltOtherDevice = lltOtherDevice;
    this.lltSamsungDevice = lltSamsungDevice;
    this.rltDialogWifiTitle = rltDialogWifiTitle;
    this.svgaCopyWifiPw = svgaCopyWifiPw;
    this.tvCopyPw = tvCopyPw;
    this.tvCopyPwHint01 = tvCopyPwHint01;
    this.tvCopyPwHint02 = tvCopyPwHint02;
    this.tvCopyPwHint03 = tvCopyPwHint03;
    this.tvCopyPwHint04 = tvCopyPwHint04;
    this.tvCopyPwHint05 = tvCopyPwHint05;
    this.tvCopyPwHint06 = tvCopyPwHint06;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCopyWifiPwBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCopyWifiPwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only shapes the root's LayoutParams; attachToParent true calls addView on
    // parent, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.dialog_copy_wifi_pw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCopyWifiPwBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups follow the field order; if cd_copy_wifi_pw and tv_copy_pw_hint_03 are both
      // missing, the first check breaks at once and only cd_copy_wifi_pw is reported.
      id = R.id.cd_copy_wifi_pw;
      CardView cdCopyWifiPw = ViewBindings.findChildViewById(rootView, id);
      if (cdCopyWifiPw == null) {
        break missingId;
      }

      id = R.id.iv_close_copy_wifi_pw_dialog;
      ImageView ivCloseCopyWifiPwDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseCopyWifiPwDialog == null) {
        break missingId;
      }

      id = R.id.llt_other_device;
      LinearLayout lltOtherDevice = ViewBindings.findChildViewById(rootView, id);
      if (lltOtherDevice == null) {
        break missingId;
      }

      id = R.id.llt_samsung_device;
      LinearLayout lltSamsungDevice = ViewBindings.findChildViewById(rootView, id);
      if (lltSamsungDevice == null) {
        break missingId;
      }

      id = R.id.rlt_dialog_wifi_title;
      RelativeLayout rltDialogWifiTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltDialogWifiTitle == null) {
        break missingId;
      }

      id = R.id.svga_copy_wifi_pw;
      SVGAImageView svgaCopyWifiPw = ViewBindings.findChildViewById(rootView, id);
      if (svgaCopyWifiPw == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw;
      FiTextView tvCopyPw = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPw == null) {
        break missingId;
      }

      // Each hint is checked in turn, so a layout with just the first two hints breaks at
      // tv_copy_pw_hint_03 and leaves id at R.id.tv_copy_pw_hint_03.
      id = R.id.tv_copy_pw_hint_01;
      FiTextView tvCopyPwHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint01 == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw_hint_02;
      FiTextView tvCopyPwHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint02 == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw_hint_03;
      FiTextView tvCopyPwHint03 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint03 == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw_hint_04;
      FiTextView tvCopyPwHint04 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint04 == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw_hint_05;
      FiTextView tvCopyPwHint05 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint05 == null) {
        break missingId;
      }

      id = R.id.tv_copy_pw_hint_06;
      FiTextView tvCopyPwHint06 = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyPwHint06 == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found; the cast still throws
      // ClassCastException if the root is not a LinearLayout.
      return new DialogCopyWifiPwBinding((LinearLayout) rootView, cdCopyWifiPw,
          ivCloseCopyWifiPwDialog, lltOtherDevice, lltSamsungDevice, rltDialogWifiTitle,
          svgaCopyWifiPw, tvCopyPw, tvCopyPwHint01, tvCopyPwHint02, tvCopyPwHint03, tvCopyPwHint04,
          tvCopyPwHint05, tvCopyPwHint06);
    }
    // The name has the form package:id/entry, for example ending in id/svga_copy_wifi_pw when only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
