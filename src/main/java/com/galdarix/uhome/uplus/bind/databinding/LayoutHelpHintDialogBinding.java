/*
 * Exposes the help-hint dialog layout as typed fields: a root LinearLayout, a ScrollView and five
 * text views. Callers either inflate the layout, which then calls bind on the new root, or call
 * bind on a view they already hold. bind checks the six children one by one and constructs the
 * binding only when all are present; otherwise it throws naming the first missing id.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class LayoutHelpHintDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView scvHelpHintContent;

  @NonNull
  public final FiTextView tvHelpHintContent01;

  @NonNull
  public final FiTextView tvHelpHintContent02;

  @NonNull
  public final FiTextView tvHelpHintContent03;

  @NonNull
  public final FiTextView tvHelpHintIKnow;

  @NonNull
  public final FiTextView tvHelpHintTitle;

  /**
   * Private so that bind is the only way in; it stores the views as given without checking them.
   */
  private LayoutHelpHintDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView scvHelpHintContent, @NonNull FiTextView tvHelpHintContent01,
      @NonNull FiTextView tvHelpHintContent02, @NonNull FiTextView tvHelpHintContent03,
      @NonNull FiTextView tvHelpHintIKnow, @NonNull FiTextView tvHelpHintTitle) {
    this.rootView = rootView;
    this.scvHelpHintContent = scvHelpHintContent;
    this.tvHelpHintContent01 = tvHelpHintContent01;
    this.tvHelpHintContent02 = tvHelpHintContent02;
    this.tvHelpHintContent03 = tvHelpHintContent03;
    this.tvHelpHintIKnow = tvHelpHintIKnow;
    this.tvHelpHintTitle = tvHelpHintTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, which leaves the caller to place the
   * root.
   */
  @NonNull
  public static LayoutHelpHintDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHelpHintDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_help_hint_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHelpHintDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first miss, reports that id.
    int id;
    // Lookup order is field order, and it decides the reported id when several children are
    // absent. With both tv_help_hint_content_01 and tv_help_hint_title missing, id is
    // tv_help_hint_content_01 at the break and the title is never searched.
    missingId: {
      id = R.id.scv_help_hint_content;
      ScrollView scvHelpHintContent = ViewBindings.findChildViewById(rootView, id);
      if (scvHelpHintContent == null) {
        break missingId;
      }

      id = R.id.tv_help_hint_content_01;
      FiTextView tvHelpHintContent01 = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHintContent01 == null) {
        break missingId;
      }

      id = R.id.tv_help_hint_content_02;
      FiTextView tvHelpHintContent02 = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHintContent02 == null) {
        break missingId;
      }

      id = R.id.tv_help_hint_content_03;
      FiTextView tvHelpHintContent03 = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHintContent03 == null) {
        break missingId;
      }

      id = R.id.tv_help_hint_i_know;
      FiTextView tvHelpHintIKnow = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHintIKnow == null) {
        break missingId;
      }

      id = R.id.tv_help_hint_title;
      FiTextView tvHelpHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHintTitle == null) {
        break missingId;
      }

      // Only reached when all six lookups returned non-null; the cast to LinearLayout throws
      // ClassCastException for any other root type.
      return new LayoutHelpHintDialogBinding((LinearLayout) rootView, scvHelpHintContent,
          tvHelpHintContent01, tvHelpHintContent02, tvHelpHintContent03, tvHelpHintIKnow,
          tvHelpHintTitle);
    }
    // getResourceName turns the int id into the package:id/name form, so the exception text names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
