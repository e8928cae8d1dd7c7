/*
 * Builds a typed holder for the views of the activity_bind_finish layout, so callers reach
 * thirteen child views through fields instead of repeated id lookups. Either inflate overload
 * creates the view tree and hands its root to bind. bind looks up each child by id in a fixed
 * order and throws if any is absent. If all are found, it passes them to the private constructor,
 * which stores them once. getRoot then gives back the RelativeLayout that bind received, for use
 * as the screen's content or inside a parent.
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

public final class ActivityBindFinishBinding implements ViewBinding {
  /**
   * Same object that bind was given, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is final and is assigned once in the private constructor. None can hold
   * null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final FiTextView btnBindFinishOk;

  @NonNull
  public final ImageView ivBindFinishModifyModel;

  @NonNull
  public final ImageView ivBindFinishModifyName;

  @NonNull
  public final ImageView ivHiwifiBindIcon;

  @NonNull
  public final LinearLayout llTopContainer;

  @NonNull
  public final RelativeLayout rltBindFinishDeviceModelView;

  @NonNull
  public final RelativeLayout rltBindFinishDeviceNameView;

  @NonNull
  public final FiTextView tvBindFinishDeviceMode;

  @NonNull
  public final FiTextView tvBindFinishDeviceModeHint;

  @NonNull
  public final FiTextView tvBindFinishDeviceName;

  @NonNull
  public final FiTextView tvBindFinishDeviceNameHint;

  @NonNull
  public final FiTextView tvBindFinishHint01;

  @NonNull
  public final FiTextView tvBindFinishPageTitle;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * its null check there.
   */
  private ActivityBindFinishBinding(@NonNull RelativeLayout rootView,
      @NonNull FiTextView btnBindFinishOk, @NonNull ImageView ivBindFinishModifyModel,
      @NonNull ImageView ivBindFinishModifyName, @NonNull ImageView ivHiwifiBindIcon,
      @NonNull LinearLayout llTopContainer, @NonNull RelativeLayout rltBindFinishDeviceModelView,
      @NonNull RelativeLayout rltBindFinishDeviceNameView,
      @NonNull FiTextView tvBindFinishDeviceMode,
      @NonNull FiTextView tvBindFinishDeviceModeHint, @NonNull FiTextView tvBindFinishDeviceName,
      @NonNull FiTextView tvBindFinishDeviceNameHint, @NonNull FiTextView tvBindFinishHint01,
      @NonNull FiTextView tvBindFinishPageTitle) {
    this.rootView = rootView;
    this.btnBindFinishOk = btnBindFinishOk;
    this.ivBindFinishModifyModel = ivBindFinishModifyModel;
    this.ivBindFinishModifyName = ivBindFinishModifyName;
    this.ivHiwifiBindIcon = ivHiwifiBindIcon;
    this.llTopContainer = llTopContainer;
    this.rltBindFinishDeviceModelView = rltBindFinishDeviceModelView;
    this.rltBindFinishDeviceNameView = rltBindFinishDeviceNameView;
    this.tvBindFinishDeviceMode = tvBindFinishDeviceMode;
    this.tvBindFinishDeviceModeHint = tvBindFinishDeviceModeHint;
    this.tvBindFinishDeviceName = tvBindFinishDeviceName;
    this.tvBindFinishDeviceNameHint = tvBindFinishDeviceNameHint;
    this.tvBindFinishHint01 = tvBindFinishHint01;
    this.tvBindFinishPageTitle = tvBindFinishPageTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container, and the caller must
   * attach it, for example as activity content.
   */
  @NonNull
  public static ActivityBindFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand lets a non-null parent still supply layout params
    // while attachment stays optional. If attachToParent is true, parent must be non-null, or the
    // addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_bind_finish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindFinishBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block and reports its id.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the lookup that failed. Because
      // the checks run in this order, a layout missing both btn_bind_finish_ok and
      // tv_bind_finish_page_title reports only btn_bind_finish_ok.
      id = R.id.btn_bind_finish_ok;
      // findChildViewById is generic, so its result is cast to FiTextView on assignment. A view of
      // another class under this id throws ClassCastException here instead of reaching the null
      // check.
      FiTextView btnBindFinishOk = ViewBindings.findChildViewById(rootView, id);
      if (btnBindFinishOk == null) {
        break missingId;
      }

      id = R.id.iv_bind_finish_modify_model;
      ImageView ivBindFinishModifyModel = ViewBindings.findChildViewById(rootView, id);
      if (ivBindFinishModifyModel == null) {
        break missingId;
      }

      id = R.id.iv_bind_finish_modify_name;
      ImageView ivBindFinishModifyName = ViewBindings.findChildViewById(rootView, id);
      if (ivBindFinishModifyName == null) {
        break missingId;
      }

      id = R.id.iv_hiwifi_bind_icon;
      ImageView ivHiwifiBindIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHiwifiBindIcon == null) {
        break missingId;
      }

      id = R.id.ll_top_container;
      LinearLayout llTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTopContainer == null) {
        break missingId;
      }

      id = R.id.rlt_bind_finish_device_model_view;
      RelativeLayout rltBindFinishDeviceModelView = ViewBindings.findChildViewById(rootView, id);
      if (rltBindFinishDeviceModelView == null) {
        break missingId;
      }

      id = R.id.rlt_bind_finish_device_name_view;
      RelativeLayout rltBindFinishDeviceNameView = ViewBindings.findChildViewById(rootView, id);
      if (rltBindFinishDeviceNameView == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_device_mode;
      FiTextView tvBindFinishDeviceMode = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishDeviceMode == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_device_mode_hint;
      FiTextView tvBindFinishDeviceModeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishDeviceModeHint == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_device_name;
      FiTextView tvBindFinishDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_device_name_hint;
      FiTextView tvBindFinishDeviceNameHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishDeviceNameHint == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_hint_01;
      FiTextView tvBindFinishHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishHint01 == null) {
        break missingId;
      }

      id = R.id.tv_bind_finish_page_title;
      FiTextView tvBindFinishPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFinishPageTitle == null) {
        break missingId;
      }

      // Runs only when all thirteen lookups succeeded. The layout's root must be a RelativeLayout,
      // or this cast throws ClassCastException.
      return new ActivityBindFinishBinding((RelativeLayout) rootView, btnBindFinishOk,
          ivBindFinishModifyModel, ivBindFinishModifyName, ivHiwifiBindIcon, llTopContainer,
          rltBindFinishDeviceModelView, rltBindFinishDeviceNameView, tvBindFinishDeviceMode,
          tvBindFinishDeviceModeHint, tvBindFinishDeviceName, tvBindFinishDeviceNameHint,
          tvBindFinishHint01, tvBindFinishPageTitle);
    }
    // Runs only after a break, when id still holds the failed lookup. getResourceName turns it
    // into a name of the form package:id/entry, and throws Resources.NotFoundException if
    // rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // If iv_hiwifi_bind_icon is missing, the message reads "Missing required view with ID: "
    // followed by its package:id/iv_hiwifi_bind_icon name. The exception is unchecked, so callers
    // are not forced to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
