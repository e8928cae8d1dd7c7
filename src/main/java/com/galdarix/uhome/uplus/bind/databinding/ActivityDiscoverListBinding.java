/*
 * Binds the discovery list layout to typed fields, so code can reach its back button, title bar,
 * device RecyclerView and empty-state views without repeated lookups. Both inflate methods end in
 * bind, and bind can also be given an existing view directly. bind looks up each required child by
 * id and builds the binding only when all six are present; otherwise it throws, naming the first
 * absent id. The root is a LinearLayout, and getRoot returns it with that type.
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
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

/**
 * 发现设备列表页布局绑定
 */
public final class ActivityDiscoverListBinding implements ViewBinding {

    /**
     * 整个根布局
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * 返回按钮
     */
    @NonNull
    public final ImageView ivDiscoveryListPageBack;

    /**
     * 无设备页面
     */
    @NonNull
    public final LinearLayout lltDiscoveryListNoDevice;

    /**
     * 扫描到的设备列表
     */
    @NonNull
    public final RecyclerView rcyDiscoveryList;

    /**
     * 标题栏页面
     */
    @NonNull
    public final RelativeLayout rltDiscoveryListPageTitle;

    /**
     * 无设备提示
     */
    @NonNull
    public final FiTextView tvDiscoveryListNoDeviceHint;

    /**
     * 标题
     */
    @NonNull
    public final FiTextView tvDiscoveryListPageTitle;

    /**
     * Private, so every instance comes from bind, which has already checked that none of the views
     * is null; the constructor itself only stores references.
     */
    private ActivityDiscoverListBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView ivDiscoveryListPageBack,
            @NonNull LinearLayout lltDiscoveryListNoDevice,
            @NonNull RecyclerView rcyDiscoveryList,
            @NonNull RelativeLayout rltDiscoveryListPageTitle,
            @NonNull FiTextView tvDiscoveryListNoDeviceHint,
            @NonNull FiTextView tvDiscoveryListPageTitle
    ) {
        this.rootView = rootView;
        this.ivDiscoveryListPageBack = ivDiscoveryListPageBack;
        this.lltDiscoveryListNoDevice = lltDiscoveryListNoDevice;
        this.rcyDiscoveryList = rcyDiscoveryList;
        this.rltDiscoveryListPageTitle = rltDiscoveryListPageTitle;
        this.tvDiscoveryListNoDeviceHint = tvDiscoveryListNoDeviceHint;
        this.tvDiscoveryListPageTitle = tvDiscoveryListPageTitle;
    }

    /**
     * Returns the same root view object that bind received, typed as LinearLayout rather than View
     * so callers need no cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 填充布局
     *
     * @param inflater 布局填充器
     * @return 布局绑定
     */
    @NonNull
    public static ActivityDiscoverListBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the root comes back detached, with no layout
        // params taken from any container.
        return inflate(inflater, null, false);
    }

    /**
     * 填充布局
     *
     * @param inflater 布局填充器
     * @param parent   父布局
     * @param attachToParent 是否添加到父布局
     * @return 布局绑定
     */
    @NonNull
    public static ActivityDiscoverListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always passed as false here. parent is still passed so that, when it is
        // non-null, the inflater can give the root layout params suited to that parent; attaching
        // is done by hand on the next step.
        View root = inflater.inflate(R.layout.activity_discover_list, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly; a null parent with true throws NullPointerException here before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if a child id is missing the exception is thrown with
        // the root already added to the parent.
        return bind(root);
    }

    /**
     * 绑定布局
     *
     * @param rootView 整个根布局
     * @return 布局绑定
     */
    @NonNull
    public static ActivityDiscoverListBinding bind(@NonNull View rootView) {
        // id always holds the resource id of the most recent lookup, so when a lookup returns null
        // the throw below can name exactly that view.
        int id;
        missingId:
        {
            // Lookups run in a fixed order and stop at the first failure: if the back button is
            // found but the empty-state layout is not, id is left as llt_discovery_list_no_device,
            // and that is the name reported.
            id = R.id.iv_discovery_list_page_back;
            ImageView ivDiscoveryListPageBack = ViewBindings.findChildViewById(rootView, id);
            if (ivDiscoveryListPageBack != null) {
                id = R.id.llt_discovery_list_no_device;
                LinearLayout lltDiscoveryListNoDevice = ViewBindings.findChildViewById(rootView, id);
                if (lltDiscoveryListNoDevice != null) {
                    id = R.id.rcy_discovery_list;
                    RecyclerView rcyDiscoveryList = ViewBindings.findChildViewById(rootView, id);
                    if (rcyDiscoveryList != null) {
                        id = R.id.rlt_discovery_list_page_title;
                        RelativeLayout rltDiscoveryListPageTitle = ViewBindings.findChildViewById(rootView, id);
                        if (rltDiscoveryListPageTitle != null) {
                            id = R.id.tv_discovery_list_no_device_hint;
                            FiTextView tvDiscoveryListNoDeviceHint = ViewBindings.findChildViewById(rootView, id);
                            if (tvDiscoveryListNoDeviceHint != null) {
                                id = R.id.tv_discovery_list_page_title;
                                FiTextView tvDiscoveryListPageTitle = ViewBindings.findChildViewById(rootView, id);
                                if (tvDiscoveryListPageTitle != null) {
                                    // Reached only when all six lookups succeeded. The cast
                                    // assumes the layout's root is a LinearLayout; any other root
                                    // type throws ClassCastException here rather than the
                                    // missing-view exception.
                                    return new ActivityDiscoverListBinding(
                                            (LinearLayout) rootView,
                                            ivDiscoveryListPageBack,
                                            lltDiscoveryListNoDevice,
                                            rcyDiscoveryList,
                                            rltDiscoveryListPageTitle,
                                            tvDiscoveryListNoDeviceHint,
                                            tvDiscoveryListPageTitle
                                    );
                                }
                            }
                        }
                    }
                }
            }
            // Every failed null check falls through to this point, and breaking out of the labeled
            // block skips to the throw instead of returning.
            break missingId;
        }
        // getResourceName turns the int id into its full package:type/entry name, so the message
        // shows a readable resource reference rather than a bare number.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
