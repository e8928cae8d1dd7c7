/*
 * Binds the gateway list layout to typed fields. These cover a back button and title bar, and a
 * scroll container holding separate online and offline gateway lists, each with its own wrapper
 * layout and hint. They also cover a no-gateway layout with its hint, a bind-gateway text and a
 * support-device image. Both inflate methods end in bind, which looks up fourteen child views by
 * id in a fixed order and throws naming the first one absent. The root RelativeLayout is exposed
 * twice, as the private rootView returned by getRoot and as the public rltSelectGatewayView, and
 * both refer to the same object.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

/**
 * 网关列表页布局绑定
 */
public final class ActivityGatewayListBinding implements ViewBinding {

    /**
     * 整个根布局
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 返回按钮
     */
    @NonNull
    public final ImageView ivGatewayListBack;

    /**
     * 离线网关设备列表布局
     */
    @NonNull
    public final LinearLayout lltGwDeviceOfflineList;

    /**
     * 在线网关设备列表布局
     */
    @NonNull
    public final LinearLayout lltGwDeviceOnlineList;

    /**
     * 无网关设备布局
     */
    @NonNull
    public final LinearLayout lltNoGwDevice;

    /**
     * 网关设备列表滚动容器
     */
    @NonNull
    public final NestedScrollView ntsGwDeviceList;

    /**
     * 离线网关设备列表
     */
    @NonNull
    public final RecyclerView rcvOfflineGwDeviceList;

    /**
     * 在线网关设备列表
     */
    @NonNull
    public final RecyclerView rcvOnlineGwDeviceList;

    /**
     * 标题栏页面
     */
    @NonNull
    public final RelativeLayout rltGatewayListTitle;

    /**
     * 选择网关布局（即根布局）
     */
    @NonNull
    public final RelativeLayout rltSelectGatewayView;

    /**
     * 支持设备图片
     */
    @NonNull
    public final ImageView supportDeviceImg;

    /**
     * 标题
     */
    @NonNull
    public final FiTextView tvGatewayListTitle;

    /**
     * 去绑定网关
     */
    @NonNull
    public final FiTextView tvGoBindGateway;

    /**
     * 无网关设备提示
     */
    @NonNull
    public final FiTextView tvNoGwDeviceHint;

    /**
     * 离线网关设备提示
     */
    @NonNull
    public final FiTextView tvOfflineGwDeviceHint;

    /**
     * 在线网关设备提示
     */
    @NonNull
    public final FiTextView tvOnlineGwDeviceHint;

    /**
     * Private, so instances only come from bind after all fourteen lookups succeeded; rootView and
     * rltSelectGatewayView always receive the same view.
     */
    private ActivityGatewayListBinding(
            @NonNull RelativeLayout rootView,
            @NonNull ImageView ivGatewayListBack,
            @NonNull LinearLayout lltGwDeviceOfflineList,
            @NonNull LinearLayout lltGwDeviceOnlineList,
            @NonNull LinearLayout lltNoGwDevice,
            @NonNull NestedScrollView ntsGwDeviceList,
            @NonNull RecyclerView rcvOfflineGwDeviceList,
            @NonNull RecyclerView rcvOnlineGwDeviceList,
            @NonNull RelativeLayout rltGatewayListTitle,
            @NonNull RelativeLayout rltSelectGatewayView,
            @NonNull ImageView supportDeviceImg,
            @NonNull FiTextView tvGatewayListTitle,
            @NonNull FiTextView tvGoBindGateway,
            @NonNull FiTextView tvNoGwDeviceHint,
            @NonNull FiTextView tvOfflineGwDeviceHint,
            @NonNull FiTextView tvOnlineGwDeviceHint
    ) {
        // Plain assignments with no further checks; the non-null guarantee rests entirely on bind.
        this.rootView = rootView;
        this.ivGatewayListBack = ivGatewayListBack;
        this.lltGwDeviceOfflineList = lltGwDeviceOfflineList;
        this.lltGwDeviceOnlineList = lltGwDeviceOnlineList;
        this.lltNoGwDevice = lltNoGwDevice;
        this.ntsGwDeviceList = ntsGwDeviceList;
        this.rcvOfflineGwDeviceList = rcvOfflineGwDeviceList;
        this.rcvOnlineGwDeviceList = rcvOnlineGwDeviceList;
        this.rltGatewayListTitle = rltGatewayListTitle;
        this.rltSelectGatewayView = rltSelectGatewayView;
        this.supportDeviceImg = supportDeviceImg;
        this.tvGatewayListTitle = tvGatewayListTitle;
        this.tvGoBindGateway = tvGoBindGateway;
        this.tvNoGwDeviceHint = tvNoGwDeviceHint;
        this.tvOfflineGwDeviceHint = tvOfflineGwDeviceHint;
        this.tvOnlineGwDeviceHint = tvOnlineGwDeviceHint;
    }

    /**
     * Returns the root typed as RelativeLayout. It is the same object as rltSelectGatewayView, so
     * changes made through either reference affect the one view.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * 填充布局
     *
     * @param inflater 布局填充器
     * @return 布局绑定
     */
    @NonNull
    public static ActivityGatewayListBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the root is returned detached
        // and without layout params from any container.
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
    public static ActivityGatewayListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always passed as false. A non-null parent is passed only so the inflater
        // can create layout params that fit that parent, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_gateway_list, parent, false);
        // A true flag requires a non-null parent, because addView is called on it directly; with a
        // null parent this throws NullPointerException before any view lookup happens.
        if (attachToParent) {
            parent.addView(root);
        }
        // When attachToParent is true, the root is already attached by the time bind runs, so a
        // missing child id throws with the view left inside the parent.
        return bind(root);
    }

    /**
     * 绑定布局
     *
     * @param rootView 整个根布局
     * @return 布局绑定
     */
    @NonNull
    public static ActivityGatewayListBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so at the moment a lookup returns null it names
        // that view; the throw after the block reads it.
        int id;
        missingId:
        {
            // Fourteen child lookups follow in a fixed order, and each nested if passes only when
            // the view just looked up was found. For example, if the back button and both list
            // wrapper layouts are found but llt_no_gw_device is not, id still holds
            // R.id.llt_no_gw_device, and that name is reported.
            id = R.id.iv_gateway_list_back;
            ImageView ivGatewayListBack = ViewBindings.findChildViewById(rootView, id);
            if (ivGatewayListBack != null) {
                id = R.id.llt_gw_device_offline_list;
                LinearLayout lltGwDeviceOfflineList = ViewBindings.findChildViewById(rootView, id);
                if (lltGwDeviceOfflineList != null) {
                    id = R.id.llt_gw_device_online_list;
                    LinearLayout lltGwDeviceOnlineList = ViewBindings.findChildViewById(rootView, id);
                    if (lltGwDeviceOnlineList != null) {
                        id = R.id.llt_no_gw_device;
                        LinearLayout lltNoGwDevice = ViewBindings.findChildViewById(rootView, id);
                        if (lltNoGwDevice != null) {
                            // findChildViewById searches the tree below rootView, though not the
                            // root itself, so the scroll container and the two RecyclerViews
                            // nested in it are each found by id wherever they sit.
                            id = R.id.nts_gw_device_list;
                            NestedScrollView ntsGwDeviceList = ViewBindings.findChildViewById(rootView, id);
                            if (ntsGwDeviceList != null) {
                                id = R.id.rcv_offline_gw_device_list;
                                RecyclerView rcvOfflineGwDeviceList = ViewBindings.findChildViewById(rootView, id);
                                if (rcvOfflineGwDeviceList != null) {
                                    id = R.id.rcv_online_gw_device_list;
                                    RecyclerView rcvOnlineGwDeviceList = ViewBindings.findChildViewById(rootView, id);
                                    if (rcvOnlineGwDeviceList != null) {
                                        id = R.id.rlt_gateway_list_title;
                                        RelativeLayout rltGatewayListTitle = ViewBindings.findChildViewById(rootView, id);
                                        if (rltGatewayListTitle != null) {
                                            // The root is taken as rltSelectGatewayView without a
                                            // lookup, so id does not change here. The cast runs
                                            // only after the first eight lookups have passed, and
                                            // a root that is not a RelativeLayout throws
                                            // ClassCastException at this point rather than the
                                            // missing-view exception.
                                            RelativeLayout rltSelectGatewayView = (RelativeLayout) rootView;
                                            // Lookups resume with the support-device image after
                                            // the root cast, so a failure from here on still
                                            // reports the id of the view just tried.
                                            id = R.id.support_device_img;
                                            ImageView supportDeviceImg = ViewBindings.findChildViewById(rootView, id);
                                            if (supportDeviceImg != null) {
                                                id = R.id.tv_gateway_list_title;
                                                FiTextView tvGatewayListTitle = ViewBindings.findChildViewById(rootView, id);
                                                if (tvGatewayListTitle != null) {
                                                    id = R.id.tv_go_bind_gateway;
                                                    FiTextView tvGoBindGateway = ViewBindings.findChildViewById(rootView, id);
                                                    if (tvGoBindGateway != null) {
                                                        id = R.id.tv_no_gw_device_hint;
                                                        FiTextView tvNoGwDeviceHint = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvNoGwDeviceHint != null) {
                                                            id = R.id.tv_offline_gw_device_hint;
                                                            FiTextView tvOfflineGwDeviceHint = ViewBindings.findChildViewById(rootView, id);
                                                            if (tvOfflineGwDeviceHint != null) {
                                                                id = R.id.tv_online_gw_device_hint;
                                                                FiTextView tvOnlineGwDeviceHint = ViewBindings.findChildViewById(rootView, id);
                                                                if (tvOnlineGwDeviceHint != null) {
                                                                    // Reached only when all fourteen lookups returned
                                                                    // views. The root cast repeats the one done for
                                                                    // rltSelectGatewayView, so those two arguments are
                                                                    // the same object.
                                                                    return new ActivityGatewayListBinding(
                                                                            (RelativeLayout) rootView,
                                                                            ivGatewayListBack,
                                                                            lltGwDeviceOfflineList,
                                                                            lltGwDeviceOnlineList,
                                                                            lltNoGwDevice,
                                                                            ntsGwDeviceList,
                                                                            rcvOfflineGwDeviceList,
                                                                            rcvOnlineGwDeviceList,
                                                                            rltGatewayListTitle,
                                                                            rltSelectGatewayView,
                                                                            supportDeviceImg,
                                                                            tvGatewayListTitle,
                                                                            tvGoBindGateway,
                                                                            tvNoGwDeviceHint,
                                                                            tvOfflineGwDeviceHint,
                                                                            tvOnlineGwDeviceHint
                                                                    );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Any null result drops out of the nested ifs to here. The labeled break jumps past
            // the end of the block to the throw, which is the only exit besides the return above.
            break missingId;
        }
        // The message names the failed view by the full package:type/entry resource name from
        // getResourceName. For example, it ends in id/tv_go_bind_gateway when that text view is
        // absent and every earlier lookup succeeded.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
