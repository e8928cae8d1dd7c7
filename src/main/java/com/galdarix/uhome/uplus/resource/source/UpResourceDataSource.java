package com.galdarix.uhome.uplus.resource.source;

import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceLoadedInfo;

import io.reactivex.Observable;

import java.util.List;

/**
 * 数据源相关接口定义.
 */
public interface UpResourceDataSource {

    /**
     * 查询设备相关的资源清单.
     * @param deviceCondition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchDeviceResList(UpResourceCondition.DeviceCondition deviceCondition);

    /**
     * 查询lua设备资源列表.
     * @param deviceCondition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchLuaDeviceResList(UpResourceCondition.DeviceCondition deviceCondition);

    /**
     * 查询设备配置相关资源清单.
     * @param deviceCondition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchDeviceConfigResList(UpResourceCondition.DeviceCondition deviceCondition);

    /**
     * 查询设备自定制资源清单.
     * @param deviceCondition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchDeviceCustomList(UpResourceCondition.DeviceCondition deviceCondition);

    /**
     * 查询设备app功能模块配置.
     * @param deviceCondition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchAppFuncModelConfig(UpResourceCondition.DeviceCondition deviceCondition);

    /**
     * 查询通用资源.
     * @param condition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> searchNormalResList(UpResourceCondition condition);

    /**
     * 批量查询通用资源.
     * @param condition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> batchSearchNormalResList(UpResourceCondition condition);

    /**
     * 查询资源状态列表.
     * @param condition 查询条件.
     * @return 查询结果.
     */
    Observable<List<UpResourceInfo>> queryResStatusList(UpResourceCondition condition);

    /**
     * 上报资源加载信息.
     * @param reportData 待上报的数据.
     * @return 上报的结果.
     */
    Observable<UpResourceResult> reportResLoadedInfo(List<UpResourceLoadedInfo> reportData);

    /**
     * 设置HTTP请求失败后的重试次数.
     * @param times 重试次数.
     */
    void setHttpRequestRetryTimes(int times);

    /**
     * 设置HTTP请求失败后的重试间隔.
     * @param delay 重试间隔, 单位: 秒.
     */
    void setHttpRequestRetryDelay(int delay);

}
