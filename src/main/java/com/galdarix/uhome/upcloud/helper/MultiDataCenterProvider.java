package com.galdarix.uhome.upcloud.helper;

/**
 * 支持数据中心多活策略 <br>
 * 接口方法：1、zone块的参数和值是什么 2、host处理，这里根据zone再次处理一下，比如，app id等 3、本接口的标识
 */

public interface MultiDataCenterProvider
{
    String getZoneInfo();

    /**
     * Returns the host adjusted for the given zone, as described above.
     */
    String handleHost(String host, String zone);

    String getIdentify();
}
