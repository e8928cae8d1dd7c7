/*
 * Holds an immutable snapshot of the device's network state, built through the nested Builder and
 * read through getters. The static create methods fill a Builder in one of two ways. With an
 * Android NetworkInfo, they use it plus NetUtil lookups for id, name and IP. When there is no
 * active network, they keep the Builder's defaults and set only the hotspot flag. create(Context,
 * boolean, boolean) is the entry point the observing policies call: it fetches the active network,
 * passes it to NetUtil.notifyNetwork, then picks one of the other two factories.
 */
package com.galdarix.library.common.net;

import android.content.Context;
import android.net.NetworkInfo;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;

/**
 * 用于描述网络的状态
 *
 */
public class ConnectStatus {

    /**
     * Starting type and subtype of every Builder, so a status made without NetworkInfo reports -1
     * for both.
     */
    final private static int UNKNOWN_TYPE = -1;
    final private static int UNKNOWN_SUB_TYPE = -1;

    /**
     * 网络类型，类型有 TYPE_MOBILE(蜂窝)，TYPE_WIFI(无线网)等等
     * @see ConnectivityManager#TYPE_MOBILE
     * @see ConnectivityManager#TYPE_WIFI
     * @see ConnectivityManager#TYPE_WIMAX
     * @see ConnectivityManager#TYPE_ETHERNET
     * @see ConnectivityManager#TYPE_BLUETOOTH
     */
    private int type;

    /**
     * 网络子类型
     * @see TelephonyManager#NETWORK_TYPE_GPRS
     * @see TelephonyManager#NETWORK_TYPE_EDGE
     * @see TelephonyManager#NETWORK_TYPE_UMTS etc...
     */
    private int subType;

    /**
     * 网络类型的名称
     */
    private String typeName;

    /**
     * 网络子类型的名称
     */
    private String subTypeName;


    /**
     * Filled from NetworkInfo.isConnected(), not from NetworkInfo.isAvailable(), so it means
     * connected at snapshot time.
     */
    private boolean isAvailable;

    /**
     * 是否故障转移
     *
     * @see NetworkInfo#isFailover()
     */
    private boolean isFailover;

    /**
     * 是否漫游
     */
    private boolean isRoaming;

    /**
     * 网络标识
     */
    private String networkId;

    /**
     * 网络名称
     */
    private String networkName;

    /**
     * 网络ip地址
     */
    private String networkIp;

    /**
     * ap模式是否开启
     */
    private boolean isApEnable;

    /**
     * 网络状态的 State
     * @see NetworkInfo#getState()
     */
    private NetworkInfo.State state;

    /**
     * getDetailedState 的状态
     *
     * @see NetworkInfo.DetailedState
     */
    private NetworkInfo.DetailedState detailedState;

    /**
     * Copies each Builder field once, so later setter calls on the same Builder do not alter a
     * ConnectStatus already built, and build() can be called again for a new snapshot.
     */
    public ConnectStatus(Builder builder) {
        this.type = builder.type;
        this.subType = builder.subType;
        this.typeName = builder.typeName;
        this.subTypeName = builder.subTypeName;
        this.isAvailable = builder.isAvailable;
        this.isFailover = builder.isFailover;
        this.isRoaming = builder.isRoaming;
        this.networkId = builder.networkId;
        this.networkName = builder.networkName;
        this.networkIp = builder.networkIp;
        this.isApEnable = builder.isApEnable;
        this.state = builder.state;
        this.detailedState = builder.detailedState;
    }

    /**
     * Snapshot for the no-network case: every field keeps its Builder default (type -1, names
     * "NONE", empty id, name and IP, not available, DISCONNECTED and IDLE) and only the hotspot
     * flag comes from the caller.
     */
    public static ConnectStatus create(boolean apEnable) {
        return new Builder()
                .apEnable(apEnable)
                .build();
    }

    /**
     * Returns null, after logging, when context is null; the observing policies'
     * onNetworkStateChange then logs again and notifies nobody.
     */
    public static ConnectStatus create(Context context, boolean apEnable, boolean isNotify) {
        if (context == null) {
            uSDKLogger.e("context is null");
            return null;
        }
        // May be null when no network is active; that null is still handed to notifyNetwork before
        // the snapshot is chosen.
        NetworkInfo info = NetUtil.getActiveNetworkInfo(context);
        NetUtil.notifyNetwork(context, info, isNotify);
        // Example: with no active network, info is null and the result is create(apEnable),
        // reporting DISCONNECTED; with an active network the full NetworkInfo-based snapshot is
        // built.
        return null == info ? create(apEnable) : create(context, info, apEnable);
    }

    /**
     * info must be non-null because every getter call dereferences it; id, name and IP are looked
     * up through NetUtil rather than read from info.
     */
    public static ConnectStatus create(Context context
            , NetworkInfo info
            , boolean apEnable) {
        return new Builder()
                .type(info.getType())
                .subType(info.getSubtype())
                .typeName(info.getTypeName())
                .subTypeName(info.getSubtypeName())
                .available(info.isConnected())
                .failover(info.isFailover())
                .roaming(info.isRoaming())
                .networkId(NetUtil.getNetworkID(context))
                .networkName(NetUtil.getNetworkName(context))
                .networkIp(NetUtil.getIp())
                .apEnable(apEnable)
                .state(info.getState())
                .detailedState(info.getDetailedState())
                .build();
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isFailover() {
        return isFailover;
    }

    public boolean isRoaming() {
        return isRoaming;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkIp() {
        return networkIp;
    }

    public boolean isApEnable() {
        return isApEnable;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    /**
     * Used by the policies' debug log lines; string fields print quoted, so an empty networkId
     * shows as ''.
     */
    @Override
    public String toString() {
        return "ConnectStatus{" +
                "type=" + type +
                ", subType=" + subType +
                ", typeName='" + typeName + '\'' +
                ", subTypeName='" + subTypeName + '\'' +
                ", isAvailable=" + isAvailable +
                ", isFailover=" + isFailover +
                ", isRoaming=" + isRoaming +
                ", networkId='" + networkId + '\'' +
                ", networkName='" + networkName + '\'' +
                ", networkIp='" + networkIp + '\'' +
                ", isApEnable=" + isApEnable +
                ", state=" + state +
                ", detailedState=" + detailedState +
                '}';
    }

    /**
     * Mutable builder whose field initialisers define the snapshot reported when nothing is known
     * about the network; every setter returns this same Builder for chaining and stores its
     * argument without checks, nulls included.
     */
    public static final class Builder {
        private int type = UNKNOWN_TYPE;
        private int subType = UNKNOWN_SUB_TYPE;
        private String typeName = "NONE";
        private String subTypeName = "NONE";
        private boolean isAvailable = false;
        private boolean isFailover = false;
        private boolean isRoaming = false;
        private String networkId = "";
        private String networkIp = "";
        private String networkName = "";
        private boolean isApEnable = false;
        /**
         * DISCONNECTED with detailed state IDLE is what any status made without NetworkInfo
         * reports.
         */
        private NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
        private NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.IDLE;

        public Builder() {
        }

        public Builder type(int val) {
            type = val;
            return this;
        }

        public Builder subType(int val) {
            subType = val;
            return this;
        }

        public Builder typeName(String val) {
            typeName = val;
            return this;
        }

        public Builder subTypeName(String val) {
            subTypeName = val;
            return this;
        }

        public Builder available(boolean val) {
            isAvailable = val;
            return this;
        }

        public Builder failover(boolean val) {
            isFailover = val;
            return this;
        }

        public Builder roaming(boolean val) {
            isRoaming = val;
            return this;
        }

        public Builder networkId(String val) {
            networkId = val;
            return this;
        }

        public Builder networkName(String val) {
            networkName = val;
            return this;
        }

        public Builder networkIp(String val) {
            networkIp = val;
            return this;
        }

        public Builder apEnable(boolean val) {
            isApEnable = val;
            return this;
        }

        public Builder state(NetworkInfo.State val) {
            state = val;
            return this;
        }

        public Builder detailedState(NetworkInfo.DetailedState val) {
            detailedState = val;
            return this;
        }

        public ConnectStatus build() {
            return new ConnectStatus(this);
        }
    }
}
