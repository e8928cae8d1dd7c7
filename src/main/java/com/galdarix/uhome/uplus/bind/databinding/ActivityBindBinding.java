/*
 * Binds the bind page's layout, whose root FrameLayout is itself exposed as flCountdownContent, so
 * getRoot and that field return the same object. inflate builds the tree unattached and passes it
 * to bind, which does no child lookup.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galdarix.uhome.uplus.bind.R;

/**
 * View binding of R.layout.activity_bind.
 */
public final class ActivityBindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flCountdownContent;

  private ActivityBindBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flCountdownContent) {
    this.rootView = rootView;
    this.flCountdownContent = flCountdownContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated with false and added by hand afterwards, so the parent still supplies
    // layout params while attachment waits on the flag. A true flag with a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindBinding bind(@NonNull View rootView) {
    // The given view itself is cast and no id is checked, so anything other than a FrameLayout
    // throws a ClassCastException here.
    FrameLayout flCountdownContent = (FrameLayout) rootView;
    return new ActivityBindBinding((FrameLayout) rootView, flCountdownContent);
  }
}
