/*
 * Binds a layout with four FiTextViews, named for two buttons, a title and a subtitle. The inflate
 * overloads build the view tree and hand its root to bind, which looks up the four children in
 * order and calls the private constructor only if all are found; otherwise it throws with the
 * first missing id. The fields are public and final, so callers work on the views directly after
 * binding.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

/**
 * 绑定说明
 */
public final class DialogNearBindGuideBinding implements ViewBinding {
  /**
   * Same object passed to bind, narrowed to LinearLayout by its cast; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FiTextView btnManualConnection;

  @NonNull
  public final FiTextView btnRetry;

  @NonNull
  public final FiTextView tvNearGuideFailDialogSubtitle;

  @NonNull
  public final FiTextView tvNearGuideFailDialogTitle;

  private DialogNearBindGuideBinding(@NonNull LinearLayout rootView,
      @NonNull FiTextView btnManualConnection, @NonNull FiTextView btnRetry,
      @NonNull FiTextView tvNearGuideFailDialogSubtitle,
      @NonNull FiTextView tvNearGuideFailDialogTitle) {
    this.rootView = rootView;
    this.btnManualConnection = btnManualConnection;
    this.btnRetry = btnRetry;
    this.tvNearGuideFailDialogSubtitle = tvNearGuideFailDialogSubtitle;
    this.tvNearGuideFailDialogTitle = tvNearGuideFailDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNearBindGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped, which can change how the dialog
    // root is sized.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNearBindGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only in the addView call below; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_near_bind_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNearBindGuideBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Buttons are checked before the texts; if btn_retry and the title are both missing, id
      // stays at R.id.btn_retry and only that one is reported.
      id = R.id.btn_manual_connection;
      FiTextView btnManualConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnManualConnection == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      FiTextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.tv_near_guide_fail_dialog_subtitle;
      FiTextView tvNearGuideFailDialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNearGuideFailDialogSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_near_guide_fail_dialog_title;
      FiTextView tvNearGuideFailDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNearGuideFailDialogTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout, even after all four
      // children were found.
      return new DialogNearBindGuideBinding((LinearLayout) rootView, btnManualConnection, btnRetry,
          tvNearGuideFailDialogSubtitle, tvNearGuideFailDialogTitle);
    }
    // The int left in id becomes a name of the form package:id/entry, for example ending in
    // id/tv_near_guide_fail_dialog_title when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
