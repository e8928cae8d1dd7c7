/*
 * Binds the gateway bind dialog layout, turning its root LinearLayout, a Lottie animation view and
 * three text views into public final fields. inflate builds the view tree and hands its root to
 * bind, which looks up the four children in declaration order and stops at the first one that is
 * absent. Instances come only from bind, so each field is non-null once a binding is returned.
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

import com.airbnb.lottie.LottieAnimationView;
import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class LayoutGatewayDeviceBindDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView lottieGatewayLinkBindProgress;

  @NonNull
  public final FiTextView tvGatewayLinkBindHint01;

  @NonNull
  public final FiTextView tvGatewayLinkBindHint02;

  @NonNull
  public final FiTextView tvGatewayLinkBindTime;

  private LayoutGatewayDeviceBindDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView lottieGatewayLinkBindProgress,
      @NonNull FiTextView tvGatewayLinkBindHint01, @NonNull FiTextView tvGatewayLinkBindHint02,
      @NonNull FiTextView tvGatewayLinkBindTime) {
    this.rootView = rootView;
    this.lottieGatewayLinkBindProgress = lottieGatewayLinkBindProgress;
    this.tvGatewayLinkBindHint01 = tvGatewayLinkBindHint01;
    this.tvGatewayLinkBindHint02 = tvGatewayLinkBindHint02;
    this.tvGatewayLinkBindTime = tvGatewayLinkBindTime;
  }

  /**
   * Returns the same LinearLayout that was passed to bind; the narrowed return type spares callers
   * a cast from View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGatewayDeviceBindDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView here instead of by the inflater, since inflating with attach true
   * would return the parent, and bind would then look for the children under the wrong view.
   */
  @NonNull
  public static LayoutGatewayDeviceBindDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_gateway_device_bind_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGatewayDeviceBindDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    // A break from this labeled block skips the constructor and lands on the throw with id still
    // holding the id just searched. For instance, if tv_gateway_link_bind_hint_02 is absent,
    // tv_gateway_link_bind_time is never looked up and the message names hint_02.
    missingId: {
      id = R.id.lottie_gateway_link_bind_progress;
      LottieAnimationView lottieGatewayLinkBindProgress = ViewBindings.findChildViewById(rootView, id);
      if (lottieGatewayLinkBindProgress == null) {
        break missingId;
      }

      id = R.id.tv_gateway_link_bind_hint_01;
      FiTextView tvGatewayLinkBindHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayLinkBindHint01 == null) {
        break missingId;
      }

      id = R.id.tv_gateway_link_bind_hint_02;
      FiTextView tvGatewayLinkBindHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayLinkBindHint02 == null) {
        break missingId;
      }

      id = R.id.tv_gateway_link_bind_time;
      FiTextView tvGatewayLinkBindTime = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayLinkBindTime == null) {
        break missingId;
      }

      return new LayoutGatewayDeviceBindDialogBinding((LinearLayout) rootView,
          lottieGatewayLinkBindProgress, tvGatewayLinkBindHint01, tvGatewayLinkBindHint02,
          tvGatewayLinkBindTime);
    }
    // The message carries the full resource name, of the form package:id/name, rather than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
