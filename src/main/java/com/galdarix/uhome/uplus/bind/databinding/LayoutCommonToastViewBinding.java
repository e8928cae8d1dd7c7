/*
 * Holds the toast layout's root LinearLayout with its image and two text children, so callers use
 * fields instead of repeated lookups. Both inflate overloads end in bind, which resolves each
 * child and either builds the instance or throws naming the first absent id. Because the
 * constructor is private, every instance has passed those checks.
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

public final class LayoutCommonToastViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewCommon;

  @NonNull
  public final FiTextView messageTitle;

  @NonNull
  public final FiTextView messageValue;

  private LayoutCommonToastViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewCommon, @NonNull FiTextView messageTitle,
      @NonNull FiTextView messageValue) {
    this.rootView = rootView;
    this.imageviewCommon = imageviewCommon;
    this.messageTitle = messageTitle;
    this.messageValue = messageValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container and is not
   * attached.
   */
  @NonNull
  public static LayoutCommonToastViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonToastViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so that it returns the layout root rather than the parent;
    // the parent is still passed for layout params, and a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.layout_common_toast_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonToastViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    missingId: {
      id = R.id.imageview_common;
      ImageView imageviewCommon = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCommon == null) {
        break missingId;
      }

      id = R.id.message_title;
      FiTextView messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.message_value;
      FiTextView messageValue = ViewBindings.findChildViewById(rootView, id);
      if (messageValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout, even after all
      // three children are found.
      return new LayoutCommonToastViewBinding((LinearLayout) rootView, imageviewCommon,
          messageTitle, messageValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
