/*
 * Inflates or wraps the adapter_wifi_list_manual_add layout and exposes its RelativeLayout root,
 * also under the name rlRefresh, plus one FiTextView found by id. inflate passes the new root to
 * bind. bind casts the root, looks up the text view, and either builds the holder or throws
 * NullPointerException naming tv_wifi_list_add_manual.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class AdapterWifiListManualAddBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the root view itself; it is not looked up by id.
   */
  @NonNull
  public final RelativeLayout rlRefresh;

  @NonNull
  public final FiTextView tvWifiListAddManual;

  private AdapterWifiListManualAddBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlRefresh, @NonNull FiTextView tvWifiListAddManual) {
    this.rootView = rootView;
    this.rlRefresh = rlRefresh;
    this.tvWifiListAddManual = tvWifiListAddManual;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterWifiListManualAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterWifiListManualAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the new root, not the parent, reaches bind; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.adapter_wifi_list_manual_add, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterWifiListManualAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // A root of another type throws ClassCastException before the lookup runs.
      RelativeLayout rlRefresh = (RelativeLayout) rootView;

      id = R.id.tv_wifi_list_add_manual;
      FiTextView tvWifiListAddManual = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiListAddManual == null) {
        break missingId;
      }

      return new AdapterWifiListManualAddBinding((RelativeLayout) rootView, rlRefresh,
          tvWifiListAddManual);
    }
    // Only one id can fail here, so the message always names tv_wifi_list_add_manual.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
