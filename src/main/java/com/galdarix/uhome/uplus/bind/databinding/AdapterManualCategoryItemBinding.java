/*
 * Inflates or wraps the adapter_manual_category_item layout and exposes its RelativeLayout root
 * together with two children found by id. inflate passes the new root to bind. bind casts the
 * root, looks up select_line and then type_name, and returns the holder only when both are found;
 * otherwise it throws NullPointerException naming the first missing id. manualCategoryParent and
 * the private root are the same object.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class AdapterManualCategoryItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root view itself, so changes made to it also change getRoot().
   */
  @NonNull
  public final RelativeLayout manualCategoryParent;

  @NonNull
  public final View selectLine;

  @NonNull
  public final FiTextView typeName;

  private AdapterManualCategoryItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout manualCategoryParent, @NonNull View selectLine,
      @NonNull FiTextView typeName) {
    this.rootView = rootView;
    this.manualCategoryParent = manualCategoryParent;
    this.selectLine = selectLine;
    this.typeName = typeName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterManualCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterManualCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the root, not the parent, comes back for bind; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.adapter_manual_category_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterManualCategoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Fails with ClassCastException, ahead of the lookups, when the root is not a
      // RelativeLayout.
      RelativeLayout manualCategoryParent = (RelativeLayout) rootView;

      id = R.id.select_line;
      View selectLine = ViewBindings.findChildViewById(rootView, id);
      if (selectLine == null) {
        break missingId;
      }

      // Example: if select_line is present but type_name is absent, id has been reassigned here,
      // so the message names type_name.
      id = R.id.type_name;
      FiTextView typeName = ViewBindings.findChildViewById(rootView, id);
      if (typeName == null) {
        break missingId;
      }

      return new AdapterManualCategoryItemBinding((RelativeLayout) rootView, manualCategoryParent,
          selectLine, typeName);
    }
    // id holds the last id assigned before the break, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
