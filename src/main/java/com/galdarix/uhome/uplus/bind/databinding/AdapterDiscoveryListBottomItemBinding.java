/*
 * Inflates or wraps the adapter_discovery_list_bottom_item layout and keeps typed references to
 * its LinearLayout root and its single FiTextView child. Both inflate overloads end in bind, which
 * looks the child up by id and then either builds the holder or throws with the missing id's name.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class AdapterDiscoveryListBottomItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView tvAdapterDiscoveryListBottom;

  /**
   * Private, so bind is the only way in, and an instance is built only after its lookup succeeded.
   */
  private AdapterDiscoveryListBottomItemBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView tvAdapterDiscoveryListBottom) {
    this.rootView = rootView;
    this.tvAdapterDiscoveryListBottom = tvAdapterDiscoveryListBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDiscoveryListBottomItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDiscoveryListBottomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here because an attaching inflate returns the parent rather than the new
    // root that bind needs; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.adapter_discovery_list_bottom_item, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDiscoveryListBottomItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_adapter_discovery_list_bottom;
      FiTextView tvAdapterDiscoveryListBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvAdapterDiscoveryListBottom == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new AdapterDiscoveryListBottomItemBinding((LinearLayout) rootView,
          tvAdapterDiscoveryListBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
