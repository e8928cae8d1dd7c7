/*
 * Holds the root ScrollView of the fragment_config_steps layout together with its ImageView and
 * FiTextView children. inflate inflates the layout unattached, optionally adds it to the parent,
 * and passes the root to bind. bind resolves both child IDs in order and throws, naming the first
 * missing ID, if either is absent.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class FragmentConfigStepsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView givMainHead;

  @NonNull
  public final FiTextView tvMainText;

  private FragmentConfigStepsBinding(@NonNull ScrollView rootView,
      @NonNull ImageView givMainHead, @NonNull FiTextView tvMainText) {
    this.rootView = rootView;
    this.givMainHead = givMainHead;
    this.tvMainText = tvMainText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigStepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps the returned view as the layout root; attaching is done manually
    // afterwards, and a null parent throws when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_config_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigStepsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves the ID of the view that was not found.
    missingId: {
      id = R.id.giv_main_head;
      ImageView givMainHead = ViewBindings.findChildViewById(rootView, id);
      if (givMainHead == null) {
        break missingId;
      }

      id = R.id.tv_main_text;
      FiTextView tvMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvMainText == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView, or it throws ClassCastException.
      return new FragmentConfigStepsBinding((ScrollView) rootView, givMainHead, tvMainText);
    }
    // Converts the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
