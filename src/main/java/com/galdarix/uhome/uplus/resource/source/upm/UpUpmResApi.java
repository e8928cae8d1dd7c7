package com.galdarix.uhome.uplus.resource.source.upm;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsDevReqBody;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResRespBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 类描述：资源信息URM网络请求Api
 */
public interface UpUpmResApi {

    /**
     * Base URL for production. Retrofit needs a base URL that ends with "/". The endpoint paths
     * below have no leading slash, so they are appended after this base path instead of replacing
     * it.
     */
    String PRODUCT_BASE_URL = "https://api.example/";
    /**
     * Base URL for the test environment, with the same trailing-slash rule. The grayMode header is
     * sent as the text "true" or "false". report() is the only call here that sends no
     * accountToken or grayMode header.
     */
    String TEST_BASE_URL = "https://api-test.example/";

    /**
     * 资源列表信息网络请求
     *
     * @param reqBody        请求体
     * @param accountToken   请求头中
     * @param smartHomeGrayMode 请求头 灰度模式
     *
     * @return 资源列表
     */
    @POST("api-gw/upmapi/appmanage/resource/v2/resList")
    Observable<UpOmsResRespBody> getNormalResList(
            @Header("grayMode") boolean smartHomeGrayMode,
            @Header("accountToken") String accountToken,
            @Body UpUpmResReqBody reqBody);

    /**
     * 资源状态
     *
     * @param reqBody        请求体
     * @param accountToken   请求头中
     * @param smartHomeGrayMode 请求头 灰度模式
     *
     * @return 资源状态
     */
    @POST("api-gw/upmapi/appmanage/resource/status")
    Observable<UpUpmResStatusRespBody> queryResourceStatus(
            @Header("grayMode") boolean smartHomeGrayMode,
            @Header("accountToken") String accountToken,
            @Body UpUpmResReqBody reqBody);


    /**
     * URM网络请求接口：上报资源使用情况
     *
     * @param reqBody 资源上报信息封装
     *
     * @return 错误码
     */
    @POST("api-gw/upmapi/appmanage/resource/v2/touchingList")
    Observable<CommonResponse> report(@Body UpUpmReportReqBody reqBody);

    /**
     * OMS网络请求接口：查询app配置
     *
     * @param reqBody 用于配置, 由于配置的范围较广，任何标签的混用都有可能影响外层，无法获取单独的标签，
     *                数据均由SDK调用方提供，完全不限制其查询结构，通过json对象的方式存在
     *
     * @return 配置信息列表
     */
    @POST("api-gw/zjBaseServer/resource/getResourceConfig")
    Observable<UpOmsResRespBody> searchAppFuncModelConfig(
            @Header("grayMode") boolean smartHomeGrayMode,
            @Header("accountToken") String accountToken,
            @Body UpOmsDevReqBody reqBody);



    /**
     * OMS网络请求接口：查询设备匹配的Lua包
     *
     * @param reqBody 用于配置, 由于配置的范围较广，任何标签的混用都有可能影响外层，无法获取单独的标签，
     *                数据均由SDK调用方提供，完全不限制其查询结构，通过json对象的方式存在
     *
     * @return 配置信息列表
     */
    @POST("api-gw/upmapi/appmanage/resource/v1/match/lua")
    Observable<UpOmsResRespBody> queryLuaDeviceResList(
            @Header("grayMode") boolean smartHomeGrayMode,
            @Header("accountToken") String accountToken,
            @Body UpOmsDevReqBody reqBody);
}
