/*
 * Gives typed access to the five child views of the success screen layout through final public
 * fields. inflate builds the tree from R.layout.activity_qc_config_success and passes its root to
 * bind. bind finds each child by ID and builds the binding, or throws naming the first missing ID.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public final class ActivityQcConfigSuccessBinding implements ViewBinding {
  /**
   * The layout root, kept as a RelativeLayout because bind casts to that type. getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icQcConfigSuccess;

  /**
   * A nested container that is required like the other views. Its absence makes bind throw even
   * though it is not a text or image view.
   */
  @NonNull
  public final RelativeLayout rltAsiaQcConfigSuccessTitle;

  @NonNull
  public final FiTextView tvAsiaQcConfigSuccessTitle;

  @NonNull
  public final FiTextView tvQcConfigSuccessComplete;

  @NonNull
  public final FiTextView tvQcConfigSuccessHint;

  private ActivityQcConfigSuccessBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icQcConfigSuccess, @NonNull RelativeLayout rltAsiaQcConfigSuccessTitle,
      @NonNull FiTextView tvAsiaQcConfigSuccessTitle,
      @NonNull FiTextView tvQcConfigSuccessComplete,
      @NonNull FiTextView tvQcConfigSuccessHint) {
    this.rootView = rootView;
    this.icQcConfigSuccess = icQcConfigSuccess;
    this.rltAsiaQcConfigSuccessTitle = rltAsiaQcConfigSuccessTitle;
    this.tvAsiaQcConfigSuccessTitle = tvAsiaQcConfigSuccessTitle;
    this.tvQcConfigSuccessComplete = tvQcConfigSuccessComplete;
    this.tvQcConfigSuccessHint = tvQcConfigSuccessHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQcConfigSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQcConfigSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params without
    // attaching. Any attach is done by addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_qc_config_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQcConfigSuccessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in alphabetical order of resource names, starting with ic_qc_config_success. The
    // first null lookup breaks out, leaving id set to that view's ID.
    missingId: {
      id = R.id.ic_qc_config_success;
      ImageView icQcConfigSuccess = ViewBindings.findChildViewById(rootView, id);
      if (icQcConfigSuccess == null) {
        break missingId;
      }

      id = R.id.rlt_asia_qc_config_success_title;
      RelativeLayout rltAsiaQcConfigSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltAsiaQcConfigSuccessTitle == null) {
        break missingId;
      }

      id = R.id.tv_asia_qc_config_success_title;
      FiTextView tvAsiaQcConfigSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAsiaQcConfigSuccessTitle == null) {
        break missingId;
      }

      id = R.id.tv_qc_config_success_complete;
      FiTextView tvQcConfigSuccessComplete = ViewBindings.findChildViewById(rootView, id);
      if (tvQcConfigSuccessComplete == null) {
        break missingId;
      }

      id = R.id.tv_qc_config_success_hint;
      FiTextView tvQcConfigSuccessHint = ViewBindings.findChildViewById(rootView, id);
      if (tvQcConfigSuccessHint == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view. The cast requires the layout's top
      // element to be a RelativeLayout.
      return new ActivityQcConfigSuccessBinding((RelativeLayout) rootView, icQcConfigSuccess,
          rltAsiaQcConfigSuccessTitle, tvAsiaQcConfigSuccessTitle, tvQcConfigSuccessComplete,
          tvQcConfigSuccessHint);
    }
    // Converts the failed ID into its full resource name for the message. For example, a missing
    // tv_qc_config_success_hint is reported by that name after the other four were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
