/*
 * Binds a refresh footer layout made up of a root LinearLayout, an image view and a text view.
 * inflate produces the tree and hands it to bind, which fetches both children and throws a
 * NullPointerException naming the first one it cannot find.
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

public final class LayoutRefreshFooterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRefreshFooter;

  @NonNull
  public final FiTextView tvRefreshFooter;

  private LayoutRefreshFooterViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivRefreshFooter, @NonNull FiTextView tvRefreshFooter) {
    this.rootView = rootView;
    this.ivRefreshFooter = ivRefreshFooter;
    this.tvRefreshFooter = tvRefreshFooter;
  }

  /**
   * Returns the root captured in bind, typed as LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRefreshFooterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRefreshFooterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the footer root. When attachToParent
    // is true, the root is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_refresh_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRefreshFooterViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    // If iv_refresh_footer is missing, the break leaves id at that value and tv_refresh_footer is
    // not searched.
    missingId: {
      id = R.id.iv_refresh_footer;
      ImageView ivRefreshFooter = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshFooter == null) {
        break missingId;
      }

      id = R.id.tv_refresh_footer;
      FiTextView tvRefreshFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshFooter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new LayoutRefreshFooterViewBinding((LinearLayout) rootView, ivRefreshFooter,
          tvRefreshFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
