/*
 * Only protocol() is overridden, so an instance differs from its parent solely in the request name
 * it reports.
 */
package com.galdarix.uhome.config.json.req;

// 断开路由器连接请求，参数与 ConnectRouterReq 相同
public class DisconnectRouterReq extends ConnectRouterReq {
    @Override
    public String protocol() {
        return "disconnect_router_req";
    }
}
