/*
 * Binds the adapter_config_steps layout: a LinearLayout root with a head image, a main text, a
 * step index text and a plain decoration View. inflate hands the inflated root to bind, which
 * finds the four children by id in order and throws, naming the first absent one. The root is cast
 * only when the binding is built.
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

public final class AdapterConfigStepsBinding implements ViewBinding {
  // region 组件 view
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView givMainHead;

  @NonNull
  public final FiTextView tvMainText;

  @NonNull
  public final FiTextView tvStepIndex;

  /**
   * Held as a plain View, so any view class with this id passes bind's lookup; no cast narrows it
   * further.
   */
  @NonNull
  public final View viewConfigStepDecoration;

  // endregion
  // 布局构造函数

  private AdapterConfigStepsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView givMainHead, @NonNull FiTextView tvMainText,
      @NonNull FiTextView tvStepIndex, @NonNull View viewConfigStepDecoration) {
    this.rootView = rootView;
    this.givMainHead = givMainHead;
    this.tvMainText = tvMainText;
    this.tvStepIndex = tvStepIndex;
    this.viewConfigStepDecoration = viewConfigStepDecoration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterConfigStepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterConfigStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout root comes back rather than parent. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.adapter_config_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterConfigStepsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId:
    {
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

      id = R.id.tv_step_index;
      FiTextView tvStepIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvStepIndex == null) {
        break missingId;
      }

      // Checked last. For example, if only view_config_step_decoration is absent, three lookups
      // succeed and the message names this id.
      id = R.id.view_config_step_decoration;
      View viewConfigStepDecoration = ViewBindings.findChildViewById(rootView, id);
      if (viewConfigStepDecoration == null) {
        break missingId;
      }

      // The root cast happens only here, after all four children are found; a root that is not a
      // LinearLayout then throws ClassCastException.
      return new AdapterConfigStepsBinding((LinearLayout) rootView, givMainHead, tvMainText,
          tvStepIndex, viewConfigStepDecoration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
