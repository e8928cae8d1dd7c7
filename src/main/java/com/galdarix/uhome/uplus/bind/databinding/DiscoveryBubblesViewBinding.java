/*
 * Holds typed references to the views of the discovery_bubbles_view layout so callers can reach
 * them without repeated lookups. Either inflate method builds the view tree from that layout and
 * hands its root to bind. bind resolves nine child views by id and stops at the first one it can't
 * find, throwing with that view's resource name. A successful bind passes every found view to the
 * private constructor, which stores them in final fields that don't change afterwards. getRoot
 * hands back the root LinearLayout for the caller to place.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.galdarix.uhome.uplus.bind.widget.ImageTextView;

public final class DiscoveryBubblesViewBinding implements ViewBinding {
  /**
   * Root of the bound tree: the same object bind received, cast to LinearLayout, and the value
   * getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageTextView itvDiscoveredBubblesDeviceOne;

  @NonNull
  public final ImageTextView itvDiscoveredBubblesDeviceThree;

  @NonNull
  public final ImageTextView itvDiscoveredBubblesDeviceTwo;

  @NonNull
  public final ImageView ivCloseDiscoveredBubbles;

  @NonNull
  public final ImageView ivDiscoveredBubblesDeviceAnimation;

  @NonNull
  public final LinearLayout lltDiscoveredBubblesDeviceDevice;

  @NonNull
  public final LinearLayout lltDiscoveredBubblesDeviceMore;

  @NonNull
  public final FiTextView tvDiscoveredBubblesDeviceMoreHint;

  @NonNull
  public final FiTextView tvDiscoveredBubblesDeviceTitle;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null. Three parameters
   * share ImageTextView and two share ImageView, so the compiler won't catch swapped positions;
   * the order here must match the call in bind.
   */
  private DiscoveryBubblesViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageTextView itvDiscoveredBubblesDeviceOne,
      @NonNull ImageTextView itvDiscoveredBubblesDeviceThree,
      @NonNull ImageTextView itvDiscoveredBubblesDeviceTwo,
      @NonNull ImageView ivCloseDiscoveredBubbles,
      @NonNull ImageView ivDiscoveredBubblesDeviceAnimation,
      @NonNull LinearLayout lltDiscoveredBubblesDeviceDevice,
      @NonNull LinearLayout lltDiscoveredBubblesDeviceMore,
      @NonNull FiTextView tvDiscoveredBubblesDeviceMoreHint,
      @NonNull FiTextView tvDiscoveredBubblesDeviceTitle) {
    this.rootView = rootView;
    this.itvDiscoveredBubblesDeviceOne = itvDiscoveredBubblesDeviceOne;
    this.itvDiscoveredBubblesDeviceThree = itvDiscoveredBubblesDeviceThree;
    this.itvDiscoveredBubblesDeviceTwo = itvDiscoveredBubblesDeviceTwo;
    this.ivCloseDiscoveredBubbles = ivCloseDiscoveredBubbles;
    this.ivDiscoveredBubblesDeviceAnimation = ivDiscoveredBubblesDeviceAnimation;
    this.lltDiscoveredBubblesDeviceDevice = lltDiscoveredBubblesDeviceDevice;
    this.lltDiscoveredBubblesDeviceMore = lltDiscoveredBubblesDeviceMore;
    this.tvDiscoveredBubblesDeviceMoreHint = tvDiscoveredBubblesDeviceMoreHint;
    this.tvDiscoveredBubblesDeviceTitle = tvDiscoveredBubblesDeviceTitle;
  }

  /**
   * Narrows the View return type declared by ViewBinding to LinearLayout, so callers get layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach, so the root gets no layout parameters
   * from a container and is left for the caller to place.
   */
  @NonNull
  public static DiscoveryBubblesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout parameters can be built for it;
   * attaching is done afterwards by addView. attachToParent true with a null parent fails at
   * addView with a NullPointerException.
   */
  @NonNull
  public static DiscoveryBubblesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.discovery_bubbles_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in a fixed order and needs all nine somewhere under rootView. rootView itself
   * must be a LinearLayout, or the cast at the end throws ClassCastException, but only after the
   * lookups pass.
   */
  @NonNull
  public static DiscoveryBubblesViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still holding the id it was searching
    // for, skipping the return, which is the only way control reaches the code after the block.
    // The label and the later local String share a name, which Java allows because labels have
    // their own namespace.
    missingId: {
      id = R.id.itv_discovered_bubbles_device_one;
      ImageTextView itvDiscoveredBubblesDeviceOne = ViewBindings.findChildViewById(rootView, id);
      if (itvDiscoveredBubblesDeviceOne == null) {
        break missingId;
      }

      id = R.id.itv_discovered_bubbles_device_three;
      ImageTextView itvDiscoveredBubblesDeviceThree = ViewBindings.findChildViewById(rootView, id);
      if (itvDiscoveredBubblesDeviceThree == null) {
        break missingId;
      }

      id = R.id.itv_discovered_bubbles_device_two;
      ImageTextView itvDiscoveredBubblesDeviceTwo = ViewBindings.findChildViewById(rootView, id);
      if (itvDiscoveredBubblesDeviceTwo == null) {
        break missingId;
      }

      id = R.id.iv_close_discovered_bubbles;
      ImageView ivCloseDiscoveredBubbles = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseDiscoveredBubbles == null) {
        break missingId;
      }

      id = R.id.iv_discovered_bubbles_device_animation;
      ImageView ivDiscoveredBubblesDeviceAnimation = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscoveredBubblesDeviceAnimation == null) {
        break missingId;
      }

      id = R.id.llt_discovered_bubbles_device_device;
      LinearLayout lltDiscoveredBubblesDeviceDevice = ViewBindings.findChildViewById(rootView, id);
      if (lltDiscoveredBubblesDeviceDevice == null) {
        break missingId;
      }

      id = R.id.llt_discovered_bubbles_device_more;
      LinearLayout lltDiscoveredBubblesDeviceMore = ViewBindings.findChildViewById(rootView, id);
      if (lltDiscoveredBubblesDeviceMore == null) {
        break missingId;
      }

      id = R.id.tv_discovered_bubbles_device_more_hint;
      FiTextView tvDiscoveredBubblesDeviceMoreHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveredBubblesDeviceMoreHint == null) {
        break missingId;
      }

      id = R.id.tv_discovered_bubbles_device_title;
      FiTextView tvDiscoveredBubblesDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveredBubblesDeviceTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups found their view.
      return new DiscoveryBubblesViewBinding((LinearLayout) rootView, itvDiscoveredBubblesDeviceOne,
          itvDiscoveredBubblesDeviceThree, itvDiscoveredBubblesDeviceTwo,
          ivCloseDiscoveredBubbles, ivDiscoveredBubblesDeviceAnimation,
          lltDiscoveredBubblesDeviceDevice, lltDiscoveredBubblesDeviceMore,
          tvDiscoveredBubblesDeviceMoreHint, tvDiscoveredBubblesDeviceTitle);
    }
    // Example: if itv_discovered_bubbles_device_one is found but
    // itv_discovered_bubbles_device_three is absent, the second lookup breaks out, id holds
    // R.id.itv_discovered_bubbles_device_three, and the message ends in a name of the form
    // package:id/itv_discovered_bubbles_device_three.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
