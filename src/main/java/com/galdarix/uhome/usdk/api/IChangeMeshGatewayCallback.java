/*
 * Callback for a mesh gateway change that, besides the ICallback result, reports a per-sub-device
 * Status keyed by device id; each Status carries a fixed Chinese description.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface IChangeMeshGatewayCallback extends ICallback<Void> {


    void notifyOneSubDeviceStatus(String deviceId, IChangeMeshGatewayCallback.Status status);
    /**
     * 状态
     */
    public  enum Status {
        /**
         * 连接中
         */
        CONNECTING("连接中"),
        /**
         * 连接成功
         */
        CONNECT_SUCCESS("连接成功"),
        /**
         * 连接失败
         */
        CONNECT_FAIL("连接失败"),
        /**
         * 变更子网失败
         */
        CHANGE_SUBNET_FAIL("变更子网失败"),
        /**
         * 变更子网成功
         */
        CHANGE_SUBNET_SUCCESS("变更子网成功");

        public final String description;

        Status(String description) {
            this.description = description;
        }

        /**
         * 获取描述
         *
         * @return 描述
         */
        public String getDescription() {
            return description;
        }

        /**
         * Returns the description instead of the constant name, so logs and string concatenation
         * show the Chinese text.
         */
        @Override
        public String toString() {
            return description;
        }
    }
}
