/*
 * Binds layout_bind_near_device_dialog, giving typed access to a CardView, an SVGAImageView and
 * three FiTextViews under a RelativeLayout root. Callers either inflate it, which builds the tree
 * and then calls bind, or pass an existing root straight to bind. bind looks up the five ids one
 * after another and constructs the binding only when all are found. The result is that every
 * public field is non-null, and because the fields are final they cannot be swapped later.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView;

public final class LayoutBindNearDeviceDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardBindNearDevice;

  @NonNull
  public final SVGAImageView svgaBindNearDevice;

  @NonNull
  public final FiTextView tvBindNearDeviceMainTitle;

  @NonNull
  public final FiTextView tvBindNearDeviceOk;

  @NonNull
  public final FiTextView tvBindNearDeviceSubTitle;

  /**
   * Reachable only from bind, after every lookup has returned a view.
   */
  private LayoutBindNearDeviceDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cardBindNearDevice, @NonNull SVGAImageView svgaBindNearDevice,
      @NonNull FiTextView tvBindNearDeviceMainTitle, @NonNull FiTextView tvBindNearDeviceOk,
      @NonNull FiTextView tvBindNearDeviceSubTitle) {
    this.rootView = rootView;
    this.cardBindNearDevice = cardBindNearDevice;
    this.svgaBindNearDevice = svgaBindNearDevice;
    this.tvBindNearDeviceMainTitle = tvBindNearDeviceMainTitle;
    this.tvBindNearDeviceOk = tvBindNearDeviceOk;
    this.tvBindNearDeviceSubTitle = tvBindNearDeviceSubTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBindNearDeviceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBindNearDeviceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call, so any attaching happens through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_bind_near_device_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBindNearDeviceDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checks run card, animation view, main title, ok button, subtitle, and the first absent
      // view is the one reported. For example, a layout lacking both the ok button and the
      // subtitle fails naming tv_bind_near_device_ok.
      id = R.id.card_bind_near_device;
      CardView cardBindNearDevice = ViewBindings.findChildViewById(rootView, id);
      if (cardBindNearDevice == null) {
        break missingId;
      }

      id = R.id.svga_bind_near_device;
      SVGAImageView svgaBindNearDevice = ViewBindings.findChildViewById(rootView, id);
      if (svgaBindNearDevice == null) {
        break missingId;
      }

      id = R.id.tv_bind_near_device_main_title;
      FiTextView tvBindNearDeviceMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindNearDeviceMainTitle == null) {
        break missingId;
      }

      id = R.id.tv_bind_near_device_ok;
      FiTextView tvBindNearDeviceOk = ViewBindings.findChildViewById(rootView, id);
      if (tvBindNearDeviceOk == null) {
        break missingId;
      }

      id = R.id.tv_bind_near_device_sub_title;
      FiTextView tvBindNearDeviceSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindNearDeviceSubTitle == null) {
        break missingId;
      }

      return new LayoutBindNearDeviceDialogBinding((RelativeLayout) rootView, cardBindNearDevice,
          svgaBindNearDevice, tvBindNearDeviceMainTitle, tvBindNearDeviceOk,
          tvBindNearDeviceSubTitle);
    }
    // Reached only through break, when id still holds the id of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
