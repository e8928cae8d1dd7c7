/*
 * Binds the item_more_device layout, exposing a nested RelativeLayout, an icon and a text view as
 * typed fields beside the RelativeLayout root. Both inflate overloads route the built tree through
 * bind. bind checks llt_more_icon_view, more_icon and tv_asia_home_discovery_more in that order
 * and builds the binding only after all three are found.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ItemMoreDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout lltMoreIconView;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final FiTextView tvAsiaHomeDiscoveryMore;

  private ItemMoreDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout lltMoreIconView, @NonNull ImageView moreIcon,
      @NonNull FiTextView tvAsiaHomeDiscoveryMore) {
    this.rootView = rootView;
    this.lltMoreIconView = lltMoreIconView;
    this.moreIcon = moreIcon;
    this.tvAsiaHomeDiscoveryMore = tvAsiaHomeDiscoveryMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; the parent only supplies layout params. addView runs
    // when attachToParent is true, which therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.item_more_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // lltMoreIconView is found by id, unlike the root, so its type and presence depend on the
      // layout file rather than on the root passed in.
      id = R.id.llt_more_icon_view;
      RelativeLayout lltMoreIconView = ViewBindings.findChildViewById(rootView, id);
      if (lltMoreIconView == null) {
        break missingId;
      }

      id = R.id.more_icon;
      ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.tv_asia_home_discovery_more;
      FiTextView tvAsiaHomeDiscoveryMore = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaHomeDiscoveryMore == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a missing child is reported
      // before a wrong root type would raise ClassCastException.
      return new ItemMoreDeviceBinding((RelativeLayout) rootView, lltMoreIconView, moreIcon,
          tvAsiaHomeDiscoveryMore);
    }
    // id still holds the lookup that failed; e.g. with the icon present but the text missing, the
    // message names tv_asia_home_discovery_more.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
