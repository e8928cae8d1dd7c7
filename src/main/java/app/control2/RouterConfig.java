package app.control2;

import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * RouterConfig 路由配网管理接口
 */
public interface RouterConfig  {

    /**
     * As interface fields, these are implicitly public static final and shared by every
     * implementation.
     */
    int TIMEOUT_SECONDS = 60;

    int ROUTER_MODE = 1;

    /**
     * 异步请求获取路由器信息
     *
     * @param timeout  超时时间
     * @param callback 获取结果回调
     */
    void requestRouterInfo(int timeout, ICallback<ConfigRouterInfo> callback);

    /**
     * 设置当前路由器信息
     *
     * @param routerInfo 路由器信息对象
     */
    void setRouterInfo(ConfigRouterInfo routerInfo);

    /**
     * 检查路由器配网是否就绪
     *
     * @return true - 就绪，false - 未就绪
     */
    boolean isReady();

    /**
     * 获取当前设置的路由器信息
     *
     * @return 路由器信息对象
     */
    ConfigRouterInfo getRouterInfo();
}
