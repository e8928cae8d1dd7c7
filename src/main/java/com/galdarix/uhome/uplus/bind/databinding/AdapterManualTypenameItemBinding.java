/*
 * Inflates or wraps the adapter_manual_typename_item layout and exposes two children found by id
 * along with its LinearLayout root. inflate hands the new root to bind. bind looks up
 * manual_sec_category_icon and then manual_sec_category_name, and casts the root only after both
 * are found. manualTypeParent is the root itself. A missing id ends in NullPointerException, and a
 * root of the wrong type ends in ClassCastException.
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

public final class AdapterManualTypenameItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView manualSecCategoryIcon;

  @NonNull
  public final FiTextView manualSecCategoryName;

  /**
   * The same object as the root, not a child looked up by id.
   */
  @NonNull
  public final LinearLayout manualTypeParent;

  private AdapterManualTypenameItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView manualSecCategoryIcon, @NonNull FiTextView manualSecCategoryName,
      @NonNull LinearLayout manualTypeParent) {
    this.rootView = rootView;
    this.manualSecCategoryIcon = manualSecCategoryIcon;
    this.manualSecCategoryName = manualSecCategoryName;
    this.manualTypeParent = manualTypeParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterManualTypenameItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterManualTypenameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflater returns the new root instead of the parent; a given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.adapter_manual_typename_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterManualTypenameItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.manual_sec_category_icon;
      // The result type is inferred from this variable, so a view with this id that is not an
      // ImageView throws ClassCastException.
      ImageView manualSecCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (manualSecCategoryIcon == null) {
        break missingId;
      }

      id = R.id.manual_sec_category_name;
      FiTextView manualSecCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (manualSecCategoryName == null) {
        break missingId;
      }

      // Because this cast comes after the lookups, a non-LinearLayout root that is also missing a
      // child throws the missing-view NullPointerException rather than ClassCastException.
      LinearLayout manualTypeParent = (LinearLayout) rootView;

      return new AdapterManualTypenameItemBinding((LinearLayout) rootView, manualSecCategoryIcon,
          manualSecCategoryName, manualTypeParent);
    }
    // id still holds whichever of the two ids failed, because it is reassigned before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
