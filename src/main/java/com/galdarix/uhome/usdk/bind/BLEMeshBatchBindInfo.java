/*
 * Immutable holder for a batch of mesh devices to configure, an overall timeout and an optional
 * trace node, built only through the nested Builder. The private constructor copies the builder's
 * three fields once, so later changes to the builder do not reach an instance already built. The
 * device list is stored as the same reference the caller passed.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.List;

/**
 * MESH批量配网信息
 */
public class BLEMeshBatchBindInfo {
    private final List<ConfigurableDevice> devices;
    private final int timeoutInterval;
    private final TraceNode csNode;

    public TraceNode getCsNode() {
        return csNode;
    }

    public List<ConfigurableDevice> getDevices() {
        return devices;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    private BLEMeshBatchBindInfo(BLEMeshBatchBindInfo.Builder builder) {
        this.devices = builder.devices;
        this.csNode = builder.csNode;
        this.timeoutInterval = builder.timeoutInterval;
    }

    public static class Builder {

        private List<ConfigurableDevice> devices;
        /**
         * A timeout of 30 applies when timeoutInterval is never called.
         */
        private int timeoutInterval = 30;
        private TraceNode csNode = null;

        public BLEMeshBatchBindInfo build() {
            return new BLEMeshBatchBindInfo(this);
        }

        public Builder csNode(TraceNode traceNode) {
            this.csNode = traceNode;
            return this;
        }

        public Builder devices(List<ConfigurableDevice> devices) {
            this.devices = devices;
            return this;
        }

        public Builder timeoutInterval(int timeoutInterval) {
            this.timeoutInterval = timeoutInterval;
            return this;
        }

    }
}
