/*
 * Binds the bind-failed layout's views to typed final fields. inflate builds the view tree and
 * hands it to bind. bind looks up each required view by id in field order, then either builds the
 * binding from all of them or throws, naming the first id it could not find. The root must be a
 * LinearLayout, most children are FiTextView, and the back control is the one ImageView.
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

/**
 * View binding of R.layout.activity_bind_failed.
 */
public final class ActivityBindFailedBinding implements ViewBinding {
  /**
   * Returned by getRoot. This is the inflated view itself, cast in bind, not the result of a
   * lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBindFailedPageBack;

  @NonNull
  public final FiTextView tvBindFailedPageTitle;

  @NonNull
  public final FiTextView tvBindingFailedReason;

  @NonNull
  public final FiTextView bindingFailedReasonHint;

  /**
   * This container and the four numbered texts below are each looked up from the root. The texts
   * are therefore found wherever they sit in the tree, not only inside this container.
   */
  @NonNull
  public final LinearLayout bindingFailedSolution;

  @NonNull
  public final FiTextView bindingFailedSolution1;

  @NonNull
  public final FiTextView bindingFailedSolution2;

  @NonNull
  public final FiTextView bindingFailedSolution3;

  @NonNull
  public final FiTextView bindingFailedSolution4;

  /**
   * Only the fourth solution also has a LinearLayout field with its own id, looked up right after
   * its text.
   */
  @NonNull
  public final LinearLayout lltBindingFailedSolution4;

  /**
   * The three steps are separate fields rather than a collection, so each one is read by its own
   * name.
   */
  @NonNull
  public final FiTextView bindingFailedStep1;

  @NonNull
  public final FiTextView bindingFailedStep2;

  @NonNull
  public final FiTextView bindingFailedStep3;

  @NonNull
  public final FiTextView tvBindingFailedRetry;

  @NonNull
  public final FiTextView tvBindingFailedGiveUp;

  /**
   * Private: instances come only from bind, which passes each argument after its null check. No
   * field of a built binding is null.
   */
  private ActivityBindFailedBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBindFailedPageBack, @NonNull FiTextView tvBindFailedPageTitle, @NonNull FiTextView tvBindingFailedReason, @NonNull FiTextView bindingFailedReasonHint, @NonNull LinearLayout bindingFailedSolution, @NonNull FiTextView bindingFailedSolution1, @NonNull FiTextView bindingFailedSolution2, @NonNull FiTextView bindingFailedSolution3, @NonNull FiTextView bindingFailedSolution4, @NonNull LinearLayout lltBindingFailedSolution4, @NonNull FiTextView bindingFailedStep1, @NonNull FiTextView bindingFailedStep2, @NonNull FiTextView bindingFailedStep3, @NonNull FiTextView tvBindingFailedRetry, @NonNull FiTextView tvBindingFailedGiveUp) {
    this.rootView = rootView;
    this.ivBindFailedPageBack = ivBindFailedPageBack;
    this.tvBindFailedPageTitle = tvBindFailedPageTitle;
    this.tvBindingFailedReason = tvBindingFailedReason;
    this.bindingFailedReasonHint = bindingFailedReasonHint;
    this.bindingFailedSolution = bindingFailedSolution;
    this.bindingFailedSolution1 = bindingFailedSolution1;
    this.bindingFailedSolution2 = bindingFailedSolution2;
    this.bindingFailedSolution3 = bindingFailedSolution3;
    this.bindingFailedSolution4 = bindingFailedSolution4;
    this.lltBindingFailedSolution4 = lltBindingFailedSolution4;
    this.bindingFailedStep1 = bindingFailedStep1;
    this.bindingFailedStep2 = bindingFailedStep2;
    this.bindingFailedStep3 = bindingFailedStep3;
    this.tvBindingFailedRetry = tvBindingFailedRetry;
    this.tvBindingFailedGiveUp = tvBindingFailedGiveUp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is a detached tree whose root got no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterwards only when asked, so bind sees
    // the same root either way. With attachToParent true, the parent must not be null, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_bind_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindFailedBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the code below the block knows
    // which view was missing.
    int id;
    // Labelled block: a failed lookup breaks out of it, skips the return and falls through to the
    // exception.
    missingId: {
      id = R.id.iv_bind_failed_page_back;
      // The lookup searches beneath the root, not the root itself. Its result is cast to the
      // declared type on assignment, so a view of another class under this id throws a
      // ClassCastException instead of breaking out.
      ImageView ivBindFailedPageBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBindFailedPageBack == null) {
        break missingId;
      }

      id = R.id.tv_bind_failed_page_title;
      FiTextView tvBindFailedPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindFailedPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_binding_failed_reason;
      FiTextView tvBindingFailedReason = ViewBindings.findChildViewById(rootView, id);
      if (tvBindingFailedReason == null) {
        break missingId;
      }

      id = R.id.binding_failed_reason_hint;
      FiTextView bindingFailedReasonHint = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedReasonHint == null) {
        break missingId;
      }

      // Lookups run in field order, so when several ids are missing only the first is reported.
      // For example, binding_failed_solution is named before any of its numbered texts.
      id = R.id.binding_failed_solution;
      LinearLayout bindingFailedSolution = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedSolution == null) {
        break missingId;
      }

      id = R.id.binding_failed_solution_1;
      FiTextView bindingFailedSolution1 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedSolution1 == null) {
        break missingId;
      }

      id = R.id.binding_failed_solution_2;
      FiTextView bindingFailedSolution2 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedSolution2 == null) {
        break missingId;
      }

      id = R.id.binding_failed_solution_3;
      FiTextView bindingFailedSolution3 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedSolution3 == null) {
        break missingId;
      }

      id = R.id.binding_failed_solution_4;
      FiTextView bindingFailedSolution4 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedSolution4 == null) {
        break missingId;
      }

      id = R.id.llt_binding_failed_solution_4;
      LinearLayout lltBindingFailedSolution4 = ViewBindings.findChildViewById(rootView, id);
      if (lltBindingFailedSolution4 == null) {
        break missingId;
      }

      id = R.id.binding_failed_step_1;
      FiTextView bindingFailedStep1 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedStep1 == null) {
        break missingId;
      }

      id = R.id.binding_failed_step_2;
      FiTextView bindingFailedStep2 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedStep2 == null) {
        break missingId;
      }

      id = R.id.binding_failed_step_3;
      FiTextView bindingFailedStep3 = ViewBindings.findChildViewById(rootView, id);
      if (bindingFailedStep3 == null) {
        break missingId;
      }

      id = R.id.tv_binding_failed_retry;
      FiTextView tvBindingFailedRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvBindingFailedRetry == null) {
        break missingId;
      }

      id = R.id.tv_binding_failed_give_up;
      FiTextView tvBindingFailedGiveUp = ViewBindings.findChildViewById(rootView, id);
      if (tvBindingFailedGiveUp == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout at the top of the layout. The same object is both the
      // stored root and the tree searched above.
      return new ActivityBindFailedBinding((LinearLayout) rootView, ivBindFailedPageBack, tvBindFailedPageTitle, tvBindingFailedReason, bindingFailedReasonHint, bindingFailedSolution, bindingFailedSolution1, bindingFailedSolution2, bindingFailedSolution3, bindingFailedSolution4, lltBindingFailedSolution4, bindingFailedStep1, bindingFailedStep2, bindingFailedStep3, tvBindingFailedRetry, tvBindingFailedGiveUp);
    }
    // getResourceName gives the full name of the missing id, for example one ending in
    // id/tv_binding_failed_retry when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails here at bind time, with the id in the message,
    // rather than at the first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
