/*
 * Wraps the activity_config_steps layout in an object whose eleven public fields point at its
 * child views, including a RecyclerView and a Button. Inflation goes through either inflate
 * overload, which always ends in bind. bind resolves every id in a fixed order and gives up at the
 * first one it cannot find. Only after all are found does it build the instance through the
 * private constructor. getRoot returns the root RelativeLayout, which holds the whole tree.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityConfigStepsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the very view passed to bind, not a copy.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * These fields are final and filled once by the constructor. A maintainer can rely on them being
   * non-null for the object's whole life.
   */
  @NonNull
  public final RelativeLayout bottomView;

  @NonNull
  public final Button btnConfigStepNext;

  @NonNull
  public final ImageView ivAsiaHomeDiscoveryHelp;

  @NonNull
  public final ImageView ivDeviceConfigBack;

  @NonNull
  public final RecyclerView rcyConfigStepList;

  @NonNull
  public final RelativeLayout rltBluetoothHint;

  @NonNull
  public final RelativeLayout rltDeviceConfigTitle;

  @NonNull
  public final FiTextView tvConfigStepBluetoothHint;

  @NonNull
  public final FiTextView tvConfigStepBluetoothTurnOn;

  @NonNull
  public final FiTextView tvConfigStepsSubtitle;

  @NonNull
  public final FiTextView tvDeviceConfigTitle;

  /**
   * Only bind calls this, after every view has been checked, so no argument reaches it as null.
   */
  private ActivityConfigStepsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomView, @NonNull Button btnConfigStepNext,
      @NonNull ImageView ivAsiaHomeDiscoveryHelp, @NonNull ImageView ivDeviceConfigBack,
      @NonNull RecyclerView rcyConfigStepList, @NonNull RelativeLayout rltBluetoothHint,
      @NonNull RelativeLayout rltDeviceConfigTitle,
      @NonNull FiTextView tvConfigStepBluetoothHint,
      @NonNull FiTextView tvConfigStepBluetoothTurnOn,
      @NonNull FiTextView tvConfigStepsSubtitle, @NonNull FiTextView tvDeviceConfigTitle) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.btnConfigStepNext = btnConfigStepNext;
    this.ivAsiaHomeDiscoveryHelp = ivAsiaHomeDiscoveryHelp;
    this.ivDeviceConfigBack = ivDeviceConfigBack;
    this.rcyConfigStepList = rcyConfigStepList;
    this.rltBluetoothHint = rltBluetoothHint;
    this.rltDeviceConfigTitle = rltDeviceConfigTitle;
    this.tvConfigStepBluetoothHint = tvConfigStepBluetoothHint;
    this.tvConfigStepBluetoothTurnOn = tvConfigStepBluetoothTurnOn;
    this.tvConfigStepsSubtitle = tvConfigStepsSubtitle;
    this.tvDeviceConfigTitle = tvDeviceConfigTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigStepsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment. The returned root has no container
    // layout params until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and attachment happens just below only on request. A
    // null parent with attachToParent set to true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_config_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigStepsBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block and reports its id.
    int id;
    missingId: {
      // Assigning id before the lookup is required: after a break, the code following the block
      // reads id to say which view was missing. The order of these checks sets which id is
      // reported when several are absent.
      id = R.id.bottom_view;
      RelativeLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.btn_config_step_next;
      Button btnConfigStepNext = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigStepNext == null) {
        break missingId;
      }

      id = R.id.iv_asia_home_discovery_help;
      ImageView ivAsiaHomeDiscoveryHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivAsiaHomeDiscoveryHelp == null) {
        break missingId;
      }

      id = R.id.iv_device_config_back;
      ImageView ivDeviceConfigBack = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceConfigBack == null) {
        break missingId;
      }

      id = R.id.rcy_config_step_list;
      // The generic result is cast to RecyclerView here. A different view class under
      // rcy_config_step_list throws ClassCastException instead of breaking out.
      RecyclerView rcyConfigStepList = ViewBindings.findChildViewById(rootView, id);
      if (rcyConfigStepList == null) {
        break missingId;
      }

      id = R.id.rlt_bluetooth_hint;
      RelativeLayout rltBluetoothHint = ViewBindings.findChildViewById(rootView, id);
      if (rltBluetoothHint == null) {
        break missingId;
      }

      id = R.id.rlt_device_config_title;
      RelativeLayout rltDeviceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltDeviceConfigTitle == null) {
        break missingId;
      }

      id = R.id.tv_config_step_bluetooth_hint;
      FiTextView tvConfigStepBluetoothHint = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigStepBluetoothHint == null) {
        break missingId;
      }

      id = R.id.tv_config_step_bluetooth_turn_on;
      FiTextView tvConfigStepBluetoothTurnOn = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigStepBluetoothTurnOn == null) {
        break missingId;
      }

      id = R.id.tv_config_steps_subtitle;
      FiTextView tvConfigStepsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigStepsSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_device_config_title;
      FiTextView tvDeviceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceConfigTitle == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null. The root itself must be a
      // RelativeLayout, or this cast fails with ClassCastException.
      return new ActivityConfigStepsBinding((RelativeLayout) rootView, bottomView,
          btnConfigStepNext, ivAsiaHomeDiscoveryHelp, ivDeviceConfigBack, rcyConfigStepList,
          rltBluetoothHint, rltDeviceConfigTitle, tvConfigStepBluetoothHint,
          tvConfigStepBluetoothTurnOn, tvConfigStepsSubtitle, tvDeviceConfigTitle);
    }
    // id holds the lookup that broke out. For example, a missing tv_config_steps_subtitle gives a
    // name of the form package:id/tv_config_steps_subtitle. An id unknown to these resources makes
    // getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception stops the caller's setup immediately, with the missing view's
    // resource name appended to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
