/*
 * Inflates or wraps the adapter_home_tab_item layout and exposes its RelativeLayout root, one
 * FiTextView and one plain View. inflate creates the root and hands it to bind. bind looks up
 * home_tab_name and then home_tab_select_line, and either builds the holder or throws for the
 * first id it cannot find. homeTabItemParent is not looked up: it is the root cast again.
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

public final class AdapterHomeTabItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object that getRoot returns, not a separate child.
   */
  @NonNull
  public final RelativeLayout homeTabItemParent;

  @NonNull
  public final FiTextView homeTabName;

  @NonNull
  public final View homeTabSelectLine;

  private AdapterHomeTabItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout homeTabItemParent, @NonNull FiTextView homeTabName,
      @NonNull View homeTabSelectLine) {
    this.rootView = rootView;
    this.homeTabItemParent = homeTabItemParent;
    this.homeTabName = homeTabName;
    this.homeTabSelectLine = homeTabSelectLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterHomeTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterHomeTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflater returns the new root rather than the parent; a given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.adapter_home_tab_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterHomeTabItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with ClassCastException
      // before any missing-view check.
      RelativeLayout homeTabItemParent = (RelativeLayout) rootView;

      id = R.id.home_tab_name;
      FiTextView homeTabName = ViewBindings.findChildViewById(rootView, id);
      if (homeTabName == null) {
        break missingId;
      }

      // If both ids are missing, the block is left while id still holds home_tab_name, so only
      // that name is reported.
      id = R.id.home_tab_select_line;
      View homeTabSelectLine = ViewBindings.findChildViewById(rootView, id);
      if (homeTabSelectLine == null) {
        break missingId;
      }

      return new AdapterHomeTabItemBinding((RelativeLayout) rootView, homeTabItemParent,
          homeTabName, homeTabSelectLine);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
