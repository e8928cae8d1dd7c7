/*
 * Gives typed access to the thirteen child views of the activity_connect_ap layout, including two
 * tip image and text pairs and a title row. The inflate overloads create the tree from the layout
 * resource and pass its root to bind. bind checks each id in turn, stops at the first absent view,
 * and turns that id into the text of a NullPointerException. Once all views are present, the
 * private constructor stores them together with the root, which getRoot returns.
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

public final class ActivityConnectApBinding implements ViewBinding {
  /**
   * The RelativeLayout root that bind received; every field below lies somewhere under it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field here, this one is final and set once by the constructor, and is never
   * null, since bind only constructs after all lookups succeed.
   */
  @NonNull
  public final RelativeLayout connectFailedImgLayout;

  @NonNull
  public final ImageView ivConnectApBack;

  @NonNull
  public final ImageView ivConnectApTip01;

  @NonNull
  public final ImageView ivConnectApTip02;

  @NonNull
  public final RelativeLayout rltConnectApTitle;

  @NonNull
  public final LinearLayout tipLayout;

  @NonNull
  public final FiTextView tvConnectAp;

  @NonNull
  public final FiTextView tvConnectApHotName;

  @NonNull
  public final FiTextView tvConnectApNoFind;

  @NonNull
  public final FiTextView tvConnectApSubTitle;

  @NonNull
  public final FiTextView tvConnectApTip01;

  @NonNull
  public final FiTextView tvConnectApTip02;

  @NonNull
  public final FiTextView tvConnectApTitle;

  /**
   * Private, so the only path to an instance runs through bind and its null checks.
   */
  private ActivityConnectApBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout connectFailedImgLayout, @NonNull ImageView ivConnectApBack,
      @NonNull ImageView ivConnectApTip01, @NonNull ImageView ivConnectApTip02,
      @NonNull RelativeLayout rltConnectApTitle, @NonNull LinearLayout tipLayout,
      @NonNull FiTextView tvConnectAp, @NonNull FiTextView tvConnectApHotName,
      @NonNull FiTextView tvConnectApNoFind, @NonNull FiTextView tvConnectApSubTitle,
      @NonNull FiTextView tvConnectApTip01, @NonNull FiTextView tvConnectApTip02,
      @NonNull FiTextView tvConnectApTitle) {
    this.rootView = rootView;
    this.connectFailedImgLayout = connectFailedImgLayout;
    this.ivConnectApBack = ivConnectApBack;
    this.ivConnectApTip01 = ivConnectApTip01;
    this.ivConnectApTip02 = ivConnectApTip02;
    this.rltConnectApTitle = rltConnectApTitle;
    this.tipLayout = tipLayout;
    this.tvConnectAp = tvConnectAp;
    this.tvConnectApHotName = tvConnectApHotName;
    this.tvConnectApNoFind = tvConnectApNoFind;
    this.tvConnectApSubTitle = tvConnectApSubTitle;
    this.tvConnectApTip01 = tvConnectApTip01;
    this.tvConnectApTip02 = tvConnectApTip02;
    this.tvConnectApTitle = tvConnectApTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectApBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false. The root is returned unattached, without layout
    // params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectApBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the optional addView below does. A non-null parent still
    // shapes the layout params. attachToParent true with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_connect_ap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectApBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block and reports its id.
    int id;
    missingId: {
      // Each lookup first stores its id so that, after a break, the code after the block can
      // report exactly that view. Checks run top to bottom, so if connect_failed_img_layout and
      // tip_layout are both missing, only connect_failed_img_layout appears in the message.
      id = R.id.connect_failed_img_layout;
      RelativeLayout connectFailedImgLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectFailedImgLayout == null) {
        break missingId;
      }

      id = R.id.iv_connect_ap_back;
      ImageView ivConnectApBack = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectApBack == null) {
        break missingId;
      }

      id = R.id.iv_connect_ap_tip_01;
      ImageView ivConnectApTip01 = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectApTip01 == null) {
        break missingId;
      }

      id = R.id.iv_connect_ap_tip_02;
      ImageView ivConnectApTip02 = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectApTip02 == null) {
        break missingId;
      }

      id = R.id.rlt_connect_ap_title;
      RelativeLayout rltConnectApTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltConnectApTitle == null) {
        break missingId;
      }

      id = R.id.tip_layout;
      // The generic lookup casts to LinearLayout on assignment. A view of another class under
      // tip_layout throws ClassCastException here.
      LinearLayout tipLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipLayout == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap;
      FiTextView tvConnectAp = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectAp == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_hot_name;
      FiTextView tvConnectApHotName = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApHotName == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_no_find;
      FiTextView tvConnectApNoFind = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApNoFind == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_sub_title;
      FiTextView tvConnectApSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_tip_01;
      FiTextView tvConnectApTip01 = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApTip01 == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_tip_02;
      FiTextView tvConnectApTip02 = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApTip02 == null) {
        break missingId;
      }

      id = R.id.tv_connect_ap_title;
      FiTextView tvConnectApTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectApTitle == null) {
        break missingId;
      }

      // All thirteen views were found by this point. The root must be a RelativeLayout, or the
      // cast throws ClassCastException.
      return new ActivityConnectApBinding((RelativeLayout) rootView, connectFailedImgLayout,
          ivConnectApBack, ivConnectApTip01, ivConnectApTip02, rltConnectApTitle, tipLayout,
          tvConnectAp, tvConnectApHotName, tvConnectApNoFind, tvConnectApSubTitle,
          tvConnectApTip01, tvConnectApTip02, tvConnectApTitle);
    }
    // Reached only through a break, with id naming the failed lookup. getResourceName yields
    // package:id/entry, for example package:id/tv_connect_ap_no_find, and throws
    // Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out of bind and both inflate overloads unless a caller catches
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
