/*
 * Binds the activity_dev_scan_bind layout, whose root LinearLayout holds one required FrameLayout,
 * layout_fragment. Either inflate overload feeds the inflated root to bind, which checks that view
 * and builds the holder.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;

public final class ActivityDevScanBindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and non-null once constructed, because bind throws before construction if it is missing.
   */
  @NonNull
  public final FrameLayout layoutFragment;

  private ActivityDevScanBindBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout layoutFragment) {
    this.rootView = rootView;
    this.layoutFragment = layoutFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevScanBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevScanBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_dev_scan_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevScanBindBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block and reports its id.
    int id;
    missingId: {
      // With a single lookup, the error path always reports layout_fragment.
      id = R.id.layout_fragment;
      FrameLayout layoutFragment = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragment == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityDevScanBindBinding((LinearLayout) rootView, layoutFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
