/*
 * Binds the activity_wifi_connect_asia layout to typed references, so callers reach its eighteen
 * child views (a button, a password field and its checkbox, images, containers and text views)
 * through final fields instead of repeated lookups. Both inflate overloads inflate the layout and
 * pass the root to bind. bind looks up each required child by id in a fixed order, stops at the
 * first one missing and throws with that id's resource name. Only a fully resolved set of views
 * reaches the private constructor, so every field is non-null once an instance exists.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiEditText;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityWifiConnectAsiaBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final and set once by the private constructor, so the references never
   * change for the life of the binding. Adding or removing a view in the layout needs matching
   * edits here, in the constructor and in bind.
   */
  @NonNull
  public final Button btnWifiConnect;

  @NonNull
  public final CheckBox cbWifiConnectPasswordShow;

  @NonNull
  public final FiEditText edtWifiConnectPassword;

  @NonNull
  public final ImageView ivWifiConnectHelp;

  @NonNull
  public final ImageView ivWifiConnectPageBack;

  @NonNull
  public final ImageView ivWifiNameWarningHint;

  @NonNull
  public final RelativeLayout rltWifiConnectNameView;

  @NonNull
  public final RelativeLayout rltWifiConnectPasswordView;

  @NonNull
  public final RelativeLayout rltWifiInfoInputPageTitle;

  @NonNull
  public final RelativeLayout rltWifiNameWarningHint;

  @NonNull
  public final FiTextView tvChangeWifiInfo;

  /**
   * Typed as a plain TextView, unlike the FiTextView fields around it. bind assigns the lookup
   * into this type, so the layout's view with this id must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView tvWifiConnectCopyPw;

  @NonNull
  public final FiTextView tvWifiConnectName;

  @NonNull
  public final FiTextView tvWifiInfoCheckPwHint;

  @NonNull
  public final FiTextView tvWifiInfoInputPageSubTitle;

  @NonNull
  public final FiTextView tvWifiInfoInputPageTitle;

  @NonNull
  public final FiTextView tvWifiNameWarningHint;

  @NonNull
  public final FiTextView tvWifiPasswordWarningHint;

  // endregion
  // 布局构造函数

  private ActivityWifiConnectAsiaBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnWifiConnect, @NonNull CheckBox cbWifiConnectPasswordShow,
      @NonNull FiEditText edtWifiConnectPassword, @NonNull ImageView ivWifiConnectHelp,
      @NonNull ImageView ivWifiConnectPageBack, @NonNull ImageView ivWifiNameWarningHint,
      @NonNull RelativeLayout rltWifiConnectNameView,
      @NonNull RelativeLayout rltWifiConnectPasswordView,
      @NonNull RelativeLayout rltWifiInfoInputPageTitle,
      @NonNull RelativeLayout rltWifiNameWarningHint, @NonNull FiTextView tvChangeWifiInfo,
      @NonNull TextView tvWifiConnectCopyPw, @NonNull FiTextView tvWifiConnectName,
      @NonNull FiTextView tvWifiInfoCheckPwHint, @NonNull FiTextView tvWifiInfoInputPageSubTitle,
      @NonNull FiTextView tvWifiInfoInputPageTitle, @NonNull FiTextView tvWifiNameWarningHint,
      @NonNull FiTextView tvWifiPasswordWarningHint) {
    // The constructor is private, so bind is the only way to create an instance, and bind has
    // already checked every argument for null.
    this.rootView = rootView;
    this.btnWifiConnect = btnWifiConnect;
    this.cbWifiConnectPasswordShow = cbWifiConnectPasswordShow;
    this.edtWifiConnectPassword = edtWifiConnectPassword;
    this.ivWifiConnectHelp = ivWifiConnectHelp;
    this.ivWifiConnectPageBack = ivWifiConnectPageBack;
    this.ivWifiNameWarningHint = ivWifiNameWarningHint;
    this.rltWifiConnectNameView = rltWifiConnectNameView;
    this.rltWifiConnectPasswordView = rltWifiConnectPasswordView;
    this.rltWifiInfoInputPageTitle = rltWifiInfoInputPageTitle;
    this.rltWifiNameWarningHint = rltWifiNameWarningHint;
    this.tvChangeWifiInfo = tvChangeWifiInfo;
    this.tvWifiConnectCopyPw = tvWifiConnectCopyPw;
    this.tvWifiConnectName = tvWifiConnectName;
    this.tvWifiInfoCheckPwHint = tvWifiInfoCheckPwHint;
    this.tvWifiInfoInputPageSubTitle = tvWifiInfoInputPageSubTitle;
    this.tvWifiInfoInputPageTitle = tvWifiInfoInputPageTitle;
    this.tvWifiNameWarningHint = tvWifiNameWarningHint;
    this.tvWifiPasswordWarningHint = tvWifiPasswordWarningHint;
  }

  /**
   * Returns the inflated layout root, the same object bind received; the views held in the fields
   * are its descendants.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so layout params declared on the root element are
   * not resolved against any container.
   */
  @NonNull
  public static ActivityWifiConnectAsiaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiConnectAsiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater returns the parent
    // rather than the layout root when it attaches the view itself. Passing parent still lets the
    // root's layout params be built for that parent.
    View root = inflater.inflate(R.layout.activity_wifi_connect_asia, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, as long as it is this layout's root: the root must be
   * a RelativeLayout and must contain every id looked up below.
   */
  @NonNull
  public static ActivityWifiConnectAsiaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
      // Lookups run in this order and the first missing id is the one reported. For example, if
      // only tv_wifi_connect_copy_pw were absent, the first eleven lookups succeed, id holds that
      // twelfth id at the break, and the later views are never checked.
      id = R.id.btn_wifi_connect;
      // ViewBindings.findChildViewById searches below the root, and the assignment casts the
      // result to the declared type, so a view with this id but of another class throws
      // ClassCastException.
      Button btnWifiConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiConnect == null) {
        break missingId;
      }

      id = R.id.cb_wifi_connect_password_show;
      CheckBox cbWifiConnectPasswordShow = ViewBindings.findChildViewById(rootView, id);
      if (cbWifiConnectPasswordShow == null) {
        break missingId;
      }

      id = R.id.edt_wifi_connect_password;
      FiEditText edtWifiConnectPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtWifiConnectPassword == null) {
        break missingId;
      }

      id = R.id.iv_wifi_connect_help;
      ImageView ivWifiConnectHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiConnectHelp == null) {
        break missingId;
      }

      id = R.id.iv_wifi_connect_page_back;
      ImageView ivWifiConnectPageBack = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiConnectPageBack == null) {
        break missingId;
      }

      id = R.id.iv_wifi_name_warning_hint;
      ImageView ivWifiNameWarningHint = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiNameWarningHint == null) {
        break missingId;
      }

      id = R.id.rlt_wifi_connect_name_view;
      RelativeLayout rltWifiConnectNameView = ViewBindings.findChildViewById(rootView, id);
      if (rltWifiConnectNameView == null) {
        break missingId;
      }

      id = R.id.rlt_wifi_connect_password_view;
      RelativeLayout rltWifiConnectPasswordView = ViewBindings.findChildViewById(rootView, id);
      if (rltWifiConnectPasswordView == null) {
        break missingId;
      }

      id = R.id.rlt_wifi_info_input_page_title;
      RelativeLayout rltWifiInfoInputPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltWifiInfoInputPageTitle == null) {
        break missingId;
      }

      id = R.id.rlt_wifi_name_warning_hint;
      RelativeLayout rltWifiNameWarningHint = ViewBindings.findChildViewById(rootView, id);
      if (rltWifiNameWarningHint == null) {
        break missingId;
      }

      id = R.id.tv_change_wifi_info;
      FiTextView tvChangeWifiInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeWifiInfo == null) {
        break missingId;
      }

      id = R.id.tv_wifi_connect_copy_pw;
      TextView tvWifiConnectCopyPw = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiConnectCopyPw == null) {
        break missingId;
      }

      id = R.id.tv_wifi_connect_name;
      FiTextView tvWifiConnectName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiConnectName == null) {
        break missingId;
      }

      id = R.id.tv_wifi_info_check_pw_hint;
      FiTextView tvWifiInfoCheckPwHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiInfoCheckPwHint == null) {
        break missingId;
      }

      id = R.id.tv_wifi_info_input_page_sub_title;
      FiTextView tvWifiInfoInputPageSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiInfoInputPageSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_wifi_info_input_page_title;
      FiTextView tvWifiInfoInputPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiInfoInputPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_wifi_name_warning_hint;
      FiTextView tvWifiNameWarningHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiNameWarningHint == null) {
        break missingId;
      }

      id = R.id.tv_wifi_password_warning_hint;
      FiTextView tvWifiPasswordWarningHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPasswordWarningHint == null) {
        break missingId;
      }

      // This cast fixes the root's type: a root of another layout class throws ClassCastException,
      // but only after all lookups pass.
      return new ActivityWifiConnectAsiaBinding((RelativeLayout) rootView, btnWifiConnect,
          cbWifiConnectPasswordShow, edtWifiConnectPassword, ivWifiConnectHelp,
          ivWifiConnectPageBack, ivWifiNameWarningHint, rltWifiConnectNameView,
          rltWifiConnectPasswordView, rltWifiInfoInputPageTitle, rltWifiNameWarningHint,
          tvChangeWifiInfo, tvWifiConnectCopyPw, tvWifiConnectName, tvWifiInfoCheckPwHint,
          tvWifiInfoInputPageSubTitle, tvWifiInfoInputPageTitle, tvWifiNameWarningHint,
          tvWifiPasswordWarningHint);
    }
    // Turns the numeric id into its full resource name (package, type and entry), so the message
    // names the layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view and carries the name computed just above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
