/*
 * Options for a QC connect flow, built through its Builder: whether to fetch all properties, and
 * which flow type to use.
 */
package com.galdarix.uhome.usdk.api;

public class QCConnectInfo {
    public final static int QC_FLOW_TYPE_DETAIL_BIND = 0;
    public final static int QC_FLOW_TYPE_PRIORITY_BIND = 1;

    public boolean getAllProperty;
    public int qcFlowType;

    public QCConnectInfo(Builder builder) {
        this.getAllProperty = builder.getAllProperty;
        this.qcFlowType = builder.qcFlowType;
    }

    public boolean isGetAllProperty() {
        return getAllProperty;
    }

    public int getQCFlowType() {
        return qcFlowType;
    }

    public static class Builder {
        /**
         * Defaults to true, and qcFlowType defaults to 0, which equals QC_FLOW_TYPE_DETAIL_BIND,
         * so an untouched builder requests all properties with the detail-bind flow.
         */
        public boolean getAllProperty = true;
        public int qcFlowType;

        public Builder setGetAllProperty(boolean getAllProperty) {
            this.getAllProperty = getAllProperty;
            return this;
        }

        public Builder setQCFlowType(int qcFlowType) {
            this.qcFlowType = qcFlowType;
            return this;
        }

        public QCConnectInfo build() {
            return new QCConnectInfo(this);
        }
    }
}
