/*
 * An immutable bundle of what MeshNetworkManager.initStack needs: the local unicast address, IV
 * index, TTL, known nodes, network keys and application keys. It is created only through its
 * Builder, whose setters can be called in any order and each return the builder for chaining.
 */
package com.galdarix.uhome.mesh.api.model;

import java.util.ArrayList;
import java.util.List;

public class InitNodeParam {

    private final int mUnicast;

    private final long mIvIndex;

    private final List<MeshDeviceNode> mKnownNodes;

    private final List<MeshNetKey> mNetKeys;

    private final List<MeshAppKey> mAppKeys;

    private final int ttl;

    public List<MeshAppKey> getAppKeys() {
        return mAppKeys;
    }

    public long getIvIndex() {
        return mIvIndex;
    }

    public List<MeshDeviceNode> getKnownNodes() {
        return mKnownNodes;
    }

    public List<MeshNetKey> getNetKeys() {
        return mNetKeys;
    }

    public int getTtl() {
        return ttl;
    }

    public int getUnicast() {
        return mUnicast;
    }

    @Override
    public String toString() {
        return "InitNodeParam{" +
                "mUnicast=" + mUnicast +
                ", mIvIndex=" + mIvIndex +
                ", mKnownNodes=" + mKnownNodes +
                ", mNetKeys=" + mNetKeys +
                ", mAppKeys=" + mAppKeys +
                ", ttl=" + ttl +
                '}';
    }

    /**
     * The lists are the builder's own copies, stored without further copying, so the getters
     * return those same list objects. A field whose setter was never called stays 0 or null.
     */
    private InitNodeParam(Builder builder) {
        mUnicast = builder.unicast;
        mIvIndex = builder.ivIndex;
        mKnownNodes = builder.knownNodes;
        mNetKeys = builder.netKeys;
        mAppKeys = builder.appKeys;
        ttl = builder.ttl;
    }

    public static class Builder {

        private int unicast;

        private long ivIndex;

        private List<MeshDeviceNode> knownNodes;

        private List<MeshNetKey> netKeys;

        private List<MeshAppKey> appKeys;

        private int ttl;

        public Builder() {

        }

        public Builder unicast(int unicast) {
            this.unicast = unicast;
            return this;
        }

        public Builder ivIndex(long ivIndex) {
            this.ivIndex = ivIndex;
            return this;
        }

        public Builder knownNode(List<MeshDeviceNode> nodes) {
            // Copying into a new ArrayList keeps later changes to the caller's list out of this
            // parameter. A null argument throws NullPointerException from the ArrayList
            // constructor.
            this.knownNodes = new ArrayList<>(nodes);
            return this;
        }

        public Builder netKey(List<MeshNetKey> keys) {
            this.netKeys = new ArrayList<>(keys);
            return this;
        }

        public Builder appKey(List<MeshAppKey> keys) {
            this.appKeys = new ArrayList<>(keys);
            return this;
        }

        public Builder ttl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public InitNodeParam build() {
            // Two builds from one builder with no list setter called in between share the same
            // list objects.
            return new InitNodeParam(this);
        }

    }

}
