/*
 * Holds typed references to the views of the activity_search_model layout, so callers can reach
 * them without doing their own id lookups. inflate builds the view tree from that layout and hands
 * its root to bind. bind finds each required child by id and fails on the first one that is
 * absent. bind can also be called directly on a tree that was inflated elsewhere. The resulting
 * instance keeps the root RelativeLayout and eighteen child views as final fields, all set once in
 * the private constructor, so a binding cannot change after creation and stays tied to the one
 * tree it was built from.
 */
package com.galdarix.uhome.uplus.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.presentation.bubbles.DiscoveryBubblesView;
import com.galdarix.uhome.uplus.bind.widget.FiEditText;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Instances come only from bind, either called directly or through inflate, because the
 * constructor is private; getRoot returns the same view that bind was given.
 */
public final class ActivitySearchModelBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is kept private and exposed only through getRoot, whose
   * RelativeLayout return type narrows the View declared by the ViewBinding interface.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DiscoveryBubblesView dbvSearchModelBubbles;

  @NonNull
  public final FiEditText edtSearchProductModel;

  @NonNull
  public final ImageView ivCloseSearchProductModel;

  @NonNull
  public final ImageView ivSearchModelBack;

  @NonNull
  public final ImageView ivSearchModelHelp;

  @NonNull
  public final ImageView ivSearchProductModel;

  @NonNull
  public final LinearLayout lltSearchModelNil;

  @NonNull
  public final RecyclerView rcySearchProductModel;

  @NonNull
  public final RelativeLayout rltSearchModelTitle;

  @NonNull
  public final RelativeLayout rltSearchProductModel;

  @NonNull
  public final SmartRefreshLayout smartRefreshSearchModelView;

  @NonNull
  public final FiTextView tvSearchModelNilFeedback;

  @NonNull
  public final FiTextView tvSearchModelNilHint01;

  @NonNull
  public final FiTextView tvSearchModelNilHint02;

  @NonNull
  public final FiTextView tvSearchModelNilHint03;

  @NonNull
  public final FiTextView tvSearchModelNilHint04;

  @NonNull
  public final FiTextView tvSearchModelNilHint05;

  @NonNull
  public final FiTextView tvSearchModelTitle;

  /**
   * Only stores references; bind, the sole caller, has already checked every argument for null.
   */
  private ActivitySearchModelBinding(@NonNull RelativeLayout rootView,
      @NonNull DiscoveryBubblesView dbvSearchModelBubbles,
      @NonNull FiEditText edtSearchProductModel, @NonNull ImageView ivCloseSearchProductModel,
      @NonNull ImageView ivSearchModelBack, @NonNull ImageView ivSearchModelHelp,
      @NonNull ImageView ivSearchProductModel, @NonNull LinearLayout lltSearchModelNil,
      @NonNull RecyclerView rcySearchProductModel, @NonNull RelativeLayout rltSearchModelTitle,
      @NonNull RelativeLayout rltSearchProductModel,
      @NonNull SmartRefreshLayout smartRefreshSearchModelView,
      @NonNull FiTextView tvSearchModelNilFeedback, @NonNull FiTextView tvSearchModelNilHint01,
      @NonNull FiTextView tvSearchModelNilHint02, @NonNull FiTextView tvSearchModelNilHint03,
      @NonNull FiTextView tvSearchModelNilHint04, @NonNull FiTextView tvSearchModelNilHint05,
      @NonNull FiTextView tvSearchModelTitle) {
    this.rootView = rootView;
    this.dbvSearchModelBubbles = dbvSearchModelBubbles;
    this.edtSearchProductModel = edtSearchProductModel;
    this.ivCloseSearchProductModel = ivCloseSearchProductModel;
    this.ivSearchModelBack = ivSearchModelBack;
    this.ivSearchModelHelp = ivSearchModelHelp;
    this.ivSearchProductModel = ivSearchProductModel;
    this.lltSearchModelNil = lltSearchModelNil;
    this.rcySearchProductModel = rcySearchProductModel;
    this.rltSearchModelTitle = rltSearchModelTitle;
    this.rltSearchProductModel = rltSearchProductModel;
    this.smartRefreshSearchModelView = smartRefreshSearchModelView;
    this.tvSearchModelNilFeedback = tvSearchModelNilFeedback;
    this.tvSearchModelNilHint01 = tvSearchModelNilHint01;
    this.tvSearchModelNilHint02 = tvSearchModelNilHint02;
    this.tvSearchModelNilHint03 = tvSearchModelNilHint03;
    this.tvSearchModelNilHint04 = tvSearchModelNilHint04;
    this.tvSearchModelNilHint05 = tvSearchModelNilHint05;
    this.tvSearchModelTitle = tvSearchModelTitle;
  }

  /**
   * Returns the view that bind received and cast to RelativeLayout, so the type was already
   * checked when the binding was built.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no layout params from a
   * container; the same as calling inflate(inflater, null, false).
   */
  @NonNull
  public static ActivitySearchModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params from parent but
    // leaves attaching to the next step. With a null parent, the root's layout_ attributes are not
    // turned into layout params.
    View root = inflater.inflate(R.layout.activity_search_model, parent, false);
    // Attaching with addView after inflation keeps the returned root as the inflated layout
    // itself; inflating with attach set to true would return parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Turns an existing view tree into a binding. Every lookup searches below rootView, so all
   * eighteen ids must be present among its descendants, and rootView itself must be a
   * RelativeLayout for the final cast to succeed.
   */
  @NonNull
  public static ActivitySearchModelBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id reported in the exception.
    int id;
    // Labeled block: any lookup that returns null leaves through break missingId, skipping the
    // constructor call and falling through to the throw below, with id still set to the view that
    // was not found.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so only one missing id is
      // reported even when several are absent.
      id = R.id.dbv_search_model_bubbles;
      DiscoveryBubblesView dbvSearchModelBubbles = ViewBindings.findChildViewById(rootView, id);
      if (dbvSearchModelBubbles == null) {
        break missingId;
      }

      id = R.id.edt_search_product_model;
      FiEditText edtSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (edtSearchProductModel == null) {
        break missingId;
      }

      id = R.id.iv_close_search_product_model;
      ImageView ivCloseSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseSearchProductModel == null) {
        break missingId;
      }

      id = R.id.iv_search_model_back;
      ImageView ivSearchModelBack = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchModelBack == null) {
        break missingId;
      }

      id = R.id.iv_search_model_help;
      ImageView ivSearchModelHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchModelHelp == null) {
        break missingId;
      }

      id = R.id.iv_search_product_model;
      ImageView ivSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchProductModel == null) {
        break missingId;
      }

      id = R.id.llt_search_model_nil;
      LinearLayout lltSearchModelNil = ViewBindings.findChildViewById(rootView, id);
      if (lltSearchModelNil == null) {
        break missingId;
      }

      id = R.id.rcy_search_product_model;
      RecyclerView rcySearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (rcySearchProductModel == null) {
        break missingId;
      }

      id = R.id.rlt_search_model_title;
      RelativeLayout rltSearchModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (rltSearchModelTitle == null) {
        break missingId;
      }

      id = R.id.rlt_search_product_model;
      RelativeLayout rltSearchProductModel = ViewBindings.findChildViewById(rootView, id);
      if (rltSearchProductModel == null) {
        break missingId;
      }

      id = R.id.smart_refresh_search_model_view;
      SmartRefreshLayout smartRefreshSearchModelView = ViewBindings.findChildViewById(rootView, id);
      if (smartRefreshSearchModelView == null) {
        break missingId;
      }

      id = R.id.tv_search_model_nil_feedback;
      FiTextView tvSearchModelNilFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilFeedback == null) {
        break missingId;
      }

      // Each of the five hint views is required on its own; a layout missing any one of them fails
      // bind.
      id = R.id.tv_search_model_nil_hint_01;
      FiTextView tvSearchModelNilHint01 = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilHint01 == null) {
        break missingId;
      }

      id = R.id.tv_search_model_nil_hint_02;
      FiTextView tvSearchModelNilHint02 = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilHint02 == null) {
        break missingId;
      }

      id = R.id.tv_search_model_nil_hint_03;
      FiTextView tvSearchModelNilHint03 = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilHint03 == null) {
        break missingId;
      }

      id = R.id.tv_search_model_nil_hint_04;
      FiTextView tvSearchModelNilHint04 = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilHint04 == null) {
        break missingId;
      }

      id = R.id.tv_search_model_nil_hint_05;
      FiTextView tvSearchModelNilHint05 = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelNilHint05 == null) {
        break missingId;
      }

      id = R.id.tv_search_model_title;
      FiTextView tvSearchModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchModelTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded. The cast happens after the lookups, so a
      // tree with every child present but a root of another type fails with ClassCastException
      // rather than the missing-view error.
      return new ActivitySearchModelBinding((RelativeLayout) rootView, dbvSearchModelBubbles,
          edtSearchProductModel, ivCloseSearchProductModel, ivSearchModelBack, ivSearchModelHelp,
          ivSearchProductModel, lltSearchModelNil, rcySearchProductModel, rltSearchModelTitle,
          rltSearchProductModel, smartRefreshSearchModelView, tvSearchModelNilFeedback,
          tvSearchModelNilHint01, tvSearchModelNilHint02, tvSearchModelNilHint03,
          tvSearchModelNilHint04, tvSearchModelNilHint05, tvSearchModelTitle);
    }
    // Example: if the layout has every view up to llt_search_model_nil but lacks
    // rcy_search_product_model, the seven earlier lookups pass and id holds
    // R.id.rcy_search_product_model. getResourceName then yields that id's full name in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing NullPointerException with the resource name appended,
    // so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
