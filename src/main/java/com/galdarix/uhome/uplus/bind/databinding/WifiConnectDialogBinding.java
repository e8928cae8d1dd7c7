/*
 * Binds the views of the wifi_connect_dialog layout, which include a button, a check box, a
 * password edit text and several text views, into one object of final public fields. Both inflate
 * overloads end in bind, which looks up eight views in order and throws a NullPointerException
 * naming the first id it cannot find. getRoot returns the root cast to RelativeLayout.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiEditText;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

/**
 * All fields are final and set once by the private constructor, so a returned binding always holds
 * all eight views and never a null one.
 */
public final class WifiConnectDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final CheckBox cbPassword;

  @NonNull
  public final FiEditText edtInputWifiPassword;

  @NonNull
  public final ImageView ivWifiDialogClose;

  @NonNull
  public final LinearLayout lltWifiNameShow;

  @NonNull
  public final FiTextView tvChangeWifi;

  @NonNull
  public final FiTextView tvWifiName;

  @NonNull
  public final FiTextView tvWifiNetwarning;

  /**
   * Only bind calls this, after checking each argument against null.
   */
  private WifiConnectDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnConnect,
      @NonNull CheckBox cbPassword, @NonNull FiEditText edtInputWifiPassword,
      @NonNull ImageView ivWifiDialogClose, @NonNull LinearLayout lltWifiNameShow,
      @NonNull FiTextView tvChangeWifi, @NonNull FiTextView tvWifiName,
      @NonNull FiTextView tvWifiNetwarning) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.cbPassword = cbPassword;
    this.edtInputWifiPassword = edtInputWifiPassword;
    this.ivWifiDialogClose = ivWifiDialogClose;
    this.lltWifiNameShow = lltWifiNameShow;
    this.tvChangeWifi = tvChangeWifi;
    this.tvWifiName = tvWifiName;
    this.tvWifiNetwarning = tvWifiNetwarning;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiConnectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiConnectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout itself rather than the parent
    // LayoutInflater would return when attaching.
    View root = inflater.inflate(R.layout.wifi_connect_dialog, parent, false);
    // A null parent with attachToParent set to true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiConnectDialogBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in "id" so the missing view can be named in the exception.
    int id;
    // A failed check breaks out of this block and skips the return. For example, if btn_connect
    // and cb_password are found but edt_input_wifi_password is not, id still holds
    // R.id.edt_input_wifi_password when the throw runs, and the remaining lookups are skipped.
    missingId: {
      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.cb_password;
      CheckBox cbPassword = ViewBindings.findChildViewById(rootView, id);
      if (cbPassword == null) {
        break missingId;
      }

      id = R.id.edt_input_wifi_password;
      FiEditText edtInputWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtInputWifiPassword == null) {
        break missingId;
      }

      id = R.id.iv_wifi_dialog_close;
      ImageView ivWifiDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiDialogClose == null) {
        break missingId;
      }

      id = R.id.llt_wifi_name_show;
      LinearLayout lltWifiNameShow = ViewBindings.findChildViewById(rootView, id);
      if (lltWifiNameShow == null) {
        break missingId;
      }

      id = R.id.tv_change_wifi;
      FiTextView tvChangeWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeWifi == null) {
        break missingId;
      }

      id = R.id.tv_wifi_name;
      FiTextView tvWifiName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiName == null) {
        break missingId;
      }

      id = R.id.tv_wifi_netwarning;
      FiTextView tvWifiNetwarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiNetwarning == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; another root class throws a
      // ClassCastException here even though every lookup succeeded.
      return new WifiConnectDialogBinding((RelativeLayout) rootView, btnConnect, cbPassword,
          edtInputWifiPassword, ivWifiDialogClose, lltWifiNameShow, tvChangeWifi, tvWifiName,
          tvWifiNetwarning);
    }
    // The id is turned into its resource name so the message reads as a package:type/entry name
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
