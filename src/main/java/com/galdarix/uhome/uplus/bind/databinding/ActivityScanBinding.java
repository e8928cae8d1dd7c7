/*
 * Gives typed access to the six child views of the scan screen layout through final public fields.
 * These include a SurfaceView and the imported ApertureView and BackgroundView types. inflate
 * builds the tree from R.layout.activity_scan and passes its root to bind. bind resolves each ID
 * in order and either builds the binding or throws naming the first missing one.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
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
import com.galdarix.uhome.uplus.upscan.tool.widget.ApertureView;
import com.galdarix.uhome.uplus.widget.BackgroundView;

public final class ActivityScanBinding implements ViewBinding {
  /**
   * The layout root, typed as RelativeLayout to match the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ApertureView apertureView;

  @NonNull
  public final BackgroundView backgroundView;

  @NonNull
  public final ImageView commonBackIcon;

  @NonNull
  public final FiTextView commonTitle;

  @NonNull
  public final FiTextView deviceScanNote;

  @NonNull
  public final SurfaceView surfaceView;

  private ActivityScanBinding(@NonNull RelativeLayout rootView,
      @NonNull ApertureView apertureView, @NonNull BackgroundView backgroundView,
      @NonNull ImageView commonBackIcon, @NonNull FiTextView commonTitle,
      @NonNull FiTextView deviceScanNote, @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.apertureView = apertureView;
    this.backgroundView = backgroundView;
    this.commonBackIcon = commonBackIcon;
    this.commonTitle = commonTitle;
    this.deviceScanNote = deviceScanNote;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate always returns the layout's own root. Attaching, when
    // requested, happens in the addView call below and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go in alphabetical order of resource names, from apertureView to surfaceView. Any
    // null result breaks out with id still set to the ID that failed.
    missingId: {
      id = R.id.apertureView;
      ApertureView apertureView = ViewBindings.findChildViewById(rootView, id);
      if (apertureView == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      BackgroundView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.common_back_icon;
      ImageView commonBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (commonBackIcon == null) {
        break missingId;
      }

      id = R.id.common_title;
      FiTextView commonTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonTitle == null) {
        break missingId;
      }

      id = R.id.device_scan_note;
      FiTextView deviceScanNote = ViewBindings.findChildViewById(rootView, id);
      if (deviceScanNote == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // All six views were found. The cast assumes the top element of the layout is a
      // RelativeLayout.
      return new ActivityScanBinding((RelativeLayout) rootView, apertureView, backgroundView,
          commonBackIcon, commonTitle, deviceScanNote, surfaceView);
    }
    // Only a break reaches this line. For example, if surfaceView is missing, the other five were
    // found first, and the thrown message ends with the resource name for R.id.surfaceView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
