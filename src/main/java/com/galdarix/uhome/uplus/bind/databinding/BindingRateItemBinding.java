/*
 * Holds the root LinearLayout of the binding_rate_item layout together with its two FiTextView
 * children and one ImageView child, so callers reach them as fields instead of looking each one
 * up. Both inflate overloads inflate the layout without attaching it, attach it by hand if asked,
 * then hand the root to bind. bind looks up each required ID in turn and builds the holder only
 * when all three are found; otherwise it throws an exception that names the missing resource.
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

public final class BindingRateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView rateMainContent;

  @NonNull
  public final ImageView rateStartIv;

  @NonNull
  public final FiTextView rateSubContent;

  private BindingRateItemBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView rateMainContent, @NonNull ImageView rateStartIv,
      @NonNull FiTextView rateSubContent) {
    this.rootView = rootView;
    this.rateMainContent = rateMainContent;
    this.rateStartIv = rateStartIv;
    this.rateSubContent = rateSubContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindingRateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindingRateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root rather than the
    // parent, which bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.binding_rate_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindingRateItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID whose view was
    // not found.
    missingId: {
      id = R.id.rate_main_content;
      FiTextView rateMainContent = ViewBindings.findChildViewById(rootView, id);
      if (rateMainContent == null) {
        break missingId;
      }

      id = R.id.rate_start_iv;
      ImageView rateStartIv = ViewBindings.findChildViewById(rootView, id);
      if (rateStartIv == null) {
        break missingId;
      }

      id = R.id.rate_sub_content;
      FiTextView rateSubContent = ViewBindings.findChildViewById(rootView, id);
      if (rateSubContent == null) {
        break missingId;
      }

      // The cast assumes the root passed in is a LinearLayout; any other view type throws
      // ClassCastException.
      return new BindingRateItemBinding((LinearLayout) rootView, rateMainContent, rateStartIv,
          rateSubContent);
    }
    // Turns the numeric ID into its full resource name for the message, for example a name ending
    // in id/rate_start_iv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
