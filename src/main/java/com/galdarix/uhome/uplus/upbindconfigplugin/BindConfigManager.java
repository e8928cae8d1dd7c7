/*
 * Acts as the single entry point for the app's device-binding flows, holding one lazily created
 * binder object per flow (Wi-Fi, no Wi-Fi, camera QR code, cloud QR code, BLE, gateway slave batch
 * bind and stop, router update, base queries) and reusing it across calls. Each public bind method
 * logs its arguments and forwards to the matching binder together with the shared SDK delegate
 * from getUSDKManager. init() must run before getRouteInfoProduct returns anything: it picks a
 * region from the user domain and builds the matching router-info product. Quick-connect binding
 * is kept apart in qcBind, which each startQCBind replaces and which the retry, stop and config
 * calls act on.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin;

import android.app.Activity;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.upbindconfigplugin.base.UpBindConfigPluginEnv;
import com.galdarix.uhome.uplus.upbindconfigplugin.base.product.RouterInfoProduct;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QRCodeImageCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.SlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StopSlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StringCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.AppContextDelegate;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.PackAppContext;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.PackUsdkManager;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.upbindconfigplugin.domestic.DomesticRouteInfoProduct;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.BLEBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.BaseBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.CameraBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.IBindK;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.QCBindK;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.QRCodeBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.SlaveBatchBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.SlaveBatchStopBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.UpdateRouterInfo;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.WifiBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.protocol.WithoutWiFiBind;
import com.galdarix.uhome.uplus.upbindconfigplugin.seasia.IMultiDataCenterProvider;
import com.galdarix.uhome.uplus.upbindconfigplugin.seasia.SeaSiaRouteInfoProduct;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import org.slf4j.Logger;

public class BindConfigManager {
    /**
     * Single shared instance, created on the first getInstance call and never reset by this class.
     */
    private static BindConfigManager mBindConfigManager;

    /**
     * One SDK delegate handed to every binder through getUSDKManager(), so all flows work against
     * the same object.
     */
    private PackUsdkManager packUsdkManager = new PackUsdkManager();
    private PackAppContext packAppContext = new PackAppContext();
    private WifiBind mWifiBind;

    private SlaveBatchStopBind mSlaveBatchStopBind;
    private SlaveBatchBind mSlaveBatchBind;
    private WithoutWiFiBind mWithoutWiFiBind;

    private CameraBind mCameraBind;

    private BLEBind mBLEBind = new BLEBind();
    private BaseBind mBaseBind;

    private RouterInfoProduct routeInfoProduct;

    private UpdateRouterInfo updateRouterInfo;

    private QRCodeBind qrCodeBind;

    /**
     * Region that decides which router-info product is built; stays DOMESTIC until
     * initUpBindConfigPluginEnv runs.
     */
    private UpBindConfigPluginEnv upBindConfigPluginEnv = UpBindConfigPluginEnv.DOMESTIC;

    private IMultiDataCenterProvider iMultiDataCenterProvider;

    /**
     * Most recent quick-connect session; null until startQCBind is called, and replaced by each
     * later call.
     */
    private IBindK<QCBindCallback> qcBind;

    public static BindConfigManager getInstance() {
        if (mBindConfigManager == null) {
            mBindConfigManager = new BindConfigManager();
        }
        return mBindConfigManager;
    }

    public UsdkManagerDelegate getUSDKManager() {
        return packUsdkManager;
    }

    /**
     * Each getter like this creates its binder on first use and then returns that same object, so
     * a binder's state carries over between successive flows of the same kind.
     */
    public WifiBind getWifiBind() {
        if (mWifiBind == null) {
            mWifiBind = new WifiBind();
        }
        return mWifiBind;
    }

    public WithoutWiFiBind getBindDeviceWithoutWiFi() {
        if (mWithoutWiFiBind == null) {
            mWithoutWiFiBind = new WithoutWiFiBind();
        }
        return mWithoutWiFiBind;
    }

    public UpdateRouterInfo getUpdateRouterInfo() {
        if (updateRouterInfo == null) {
            updateRouterInfo = new UpdateRouterInfo();
        }
        return updateRouterInfo;
    }

    public SlaveBatchBind getBatchBinding() {

        if (mSlaveBatchBind == null) {
            mSlaveBatchBind = new SlaveBatchBind();
        }
        return mSlaveBatchBind;
    }

    public CameraBind getCameraBind() {
        if (mCameraBind == null) {
            mCameraBind = new CameraBind();
        }
        return mCameraBind;
    }

    public SlaveBatchStopBind getStopSlaveBinding() {
        if (mSlaveBatchStopBind == null) {
            mSlaveBatchStopBind = new SlaveBatchStopBind();
        }
        return mSlaveBatchStopBind;
    }

    public QRCodeBind getQrCodeBind() {
        if (qrCodeBind == null) {
            qrCodeBind = new QRCodeBind();
        }
        return qrCodeBind;
    }

    public BLEBind getBLEBind() {
        if (mBLEBind == null) {
            mBLEBind = new BLEBind();
        }
        return mBLEBind;
    }

    public BaseBind getBaseBind() {
        if (mBaseBind == null) {
            mBaseBind = new BaseBind();
        }
        return mBaseBind;
    }

    public AppContextDelegate getAppContext() {
        return packAppContext;
    }

    /**
     * Order matters: the region must be set before initRouteInfoProduct reads it, otherwise the
     * product is built for the DOMESTIC default.
     */
    public void init() {
        initBindConfigLog();
        initUpBindConfigPluginEnv(); //1，初始化环境------>2，获取RouteInfo
        initRouteInfoProduct();
    }

    private void initBindConfigLog() {
        Log.initialize();
    }

    /**
     * Protected, so a subclass can change how the region is chosen while init() keeps the same
     * order of steps.
     */
    protected void initUpBindConfigPluginEnv() {
        UpUserDomainEnv domainEnv = UpUserDomainInjection.provideUserDomainEnv();
        // The three China domains and any domain not listed here give DOMESTIC; only the two
        // Southeast Asia domains give SEASIA.
        if (domainEnv == UpUserDomainEnv.CHINA_DEBUG
                || domainEnv == UpUserDomainEnv.CHINA_TEST
                || domainEnv == UpUserDomainEnv.CHINA) {
            upBindConfigPluginEnv = UpBindConfigPluginEnv.DOMESTIC;
        }  else if (domainEnv == UpUserDomainEnv.SE_ASIA_TEST
                || domainEnv == UpUserDomainEnv.SE_ASIA){
            upBindConfigPluginEnv = UpBindConfigPluginEnv.SEASIA;
        } else {
            upBindConfigPluginEnv = UpBindConfigPluginEnv.DOMESTIC;
        }
    }

    /**
     * Returns null until init or initRouteInfoProduct has run at least once.
     */
    public RouterInfoProduct getRouteInfoProduct() {
        return routeInfoProduct;
    }

    @SuppressWarnings("WeakerAccess")
    public void initRouteInfoProduct() {
        Log.logger().debug("UPBindConfigPlugin UpBindConfigPluginManager initRouteInfoProduct ");
        routeInfoProduct = createRouteInfoProduct(upBindConfigPluginEnv);
    }

    /**
     * 获取MultiDataCenterProviderDomain信息
     */
    public IMultiDataCenterProvider getMultiDataCenterProviderDomain() {
        // Throws instead of returning null, so a caller fails at once when
        // setMultiDataCenterProviderDomain was never called.
        if (iMultiDataCenterProvider == null) {
            throw new NullPointerException("iMultiDataCenterProvider is null!!");
        }
        return iMultiDataCenterProvider;
    }

    /**
     * 设置MultiDataCenterProviderDomain
     */
    public void setMultiDataCenterProviderDomain(IMultiDataCenterProvider iMultiDataCenterProvider) {
        this.iMultiDataCenterProvider = iMultiDataCenterProvider;
    }


    /**
     * SEASIA yields a SeaSiaRouteInfoProduct; DOMESTIC and any other value yield a
     * DomesticRouteInfoProduct.
     */
    private RouterInfoProduct createRouteInfoProduct(UpBindConfigPluginEnv upBindConfigPluginEnv) {
        RouterInfoProduct routeInfoProduct;
        if (upBindConfigPluginEnv == UpBindConfigPluginEnv.SEASIA) {
            routeInfoProduct = new SeaSiaRouteInfoProduct();
        } else if (upBindConfigPluginEnv == UpBindConfigPluginEnv.DOMESTIC) {
            routeInfoProduct = new DomesticRouteInfoProduct();
        } else {
            routeInfoProduct = new DomesticRouteInfoProduct();
        }
        Log.logger().debug("UPBindConfigPlugin UpBindConfigPluginManager createRouteInfoProduct");
        return routeInfoProduct;
    }

    /**
     * 根据产品信息SDK协议，输入WiFi信息及添加模式后，添加设备
     *
     * @param userDevice 待添加设备信息
     * @param info       WiFi 信息
     * @param pinCode    NFC 信息
     * @param mode       UpBindMode 绑定模式
     */
    public void bindDeviceDiscoverWithWiFi(WiFiInfo info, DiscoverDevInfo userDevice, NFCInfo pinCode, int mode, BindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager bindDeviceDiscoverWithWiFi param = {},{},{},{}", info, userDevice, pinCode, mode);
        // init must come before startBind on the same shared WifiBind, which holds the parameters
        // for the bind it starts; a second call re-initialises that same object.
        getWifiBind().init(getUSDKManager(), info, userDevice, pinCode, mode, callback);
        getWifiBind().startBind();
    }

    /**
     * 无WiFi环境下，扫描二维码添加设备
     *
     * @param deviceId 二维码
     */
    public void bindDeviceWithoutWiFi(String deviceId, BindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager bindDeviceWithoutWiFi deviceId = {}", deviceId);
        // A single forwarding call with no separate init and start step, unlike the Wi-Fi, BLE and
        // cloud QR flows.
        getBindDeviceWithoutWiFi().bindDeviceWithoutWiFi(getUSDKManager(), deviceId, callback);
    }

    /**
     * 更新路由器信息，调活信息修改页面
     */
    public void updateRouterInfo(WiFiInfo wiFiInfo, String deviceId, BindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager updateRouterInfo param = {},{}", wiFiInfo, deviceId);
        getUpdateRouterInfo().updateRouterInfo(getUSDKManager(), wiFiInfo, deviceId, callback);
    }

    /**
     * 批量绑定设备，提供网关设备Id
     *
     * @param deviceId 网关设备Id
     */
    public void bindSlaveDevices(String deviceId, int subDeviceType, SlaveBindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager bindSlaveDevices param = {},{}", deviceId, subDeviceType);
        getBatchBinding().bindSlaveDevices(getUSDKManager(), deviceId, subDeviceType, callback);
    }

    /**
     * 停止批量绑定设备
     */
    public void stopBindSlaveDevices(StopSlaveBindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager stopBindSlaveDevices");
        // Stops through its own binder object, not through the one returned by getBatchBinding.
        getStopSlaveBinding().stopBind(callback);
    }

    /**
     * 摄像头扫描二维码配网
     *
     * @param wiFiInfo WiFi 信息
     * @param deviceId 设备 Id
     * @param mode     绑定模式
     */
    public void bindDeviceByCameraScanQRCode(WiFiInfo wiFiInfo, String productId, String deviceId, int mode, QRCodeImageCallback imageCallback, BindCallback callback) {
        Logger logger = Log.logger();
        logger.debug("UPBindConfigPlugin BindConfigManager bindDeviceByCameraScanQRCode param = {}, {}, {}, {}", wiFiInfo, productId, deviceId, mode);
        getCameraBind().bindDeviceByCameraScanQRCode(getUSDKManager(), wiFiInfo, productId, deviceId, mode, imageCallback, callback);
    }

    /**
     * Setp1-- 根据用户选择的绑定模式，启动蓝牙绑定流程
     * 产品信息、SDK
     *
     * @param userDevice 设备信息
     */
    public void bindDeviceWithBle(DiscoverDevInfo userDevice, int mode, BindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager bindBLEDevice param = {}, {}", userDevice, mode);
        // Same init-then-start sequence as the Wi-Fi flow, on the shared BLE binder.
        getBLEBind().init(getUSDKManager(), userDevice, mode, callback);
        getBLEBind().startBind();
    }

    /**
     * 使用云二维码配网
     *
     * @param userCode 二维码 Url
     * @param mode     绑定模式
     */
    public void bindDeviceByQRCode(String userCode, int mode, BindCallback callback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager bindDeviceByQRCode param = {}, {}", userCode, mode);
        // Same init-then-start sequence, on the shared QR-code binder.
        getQrCodeBind().init(getUSDKManager(), userCode, mode, callback);
        getQrCodeBind().startBind();
    }

    /**
     * 获取绑定用户的手机号码后缀
     */
    public void getBindUserPhoneNumSuffix(String phoneNum, BindCallback bindCallback, StringCallback stringCallback) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager getBindUserPhoneNumSuffix param = {}", phoneNum);
        // Results come back only through the two callbacks; the method itself returns nothing.
        getBaseBind().getBindUserPhoneNumSuffix(phoneNum, getUSDKManager(), bindCallback, stringCallback);
    }

    /**
     * 启动快连配网, 默认Router产品信息从服务端获取
     * @param productId 产品id
     * @param activity 快连对象
     */
    public void startQCBind(String productId, Activity activity, QCBindCallback callback) {
        // Defaults isLocal to false, matching the four-argument overload with router info fetched
        // from the server.
        startQCBind(productId, activity, callback, false);
    }

    /**
     * 启动快连配网, 可配置是否从本地读取Router产品信息
     * @param productId 产品id
     * @param activity 快连对象
     * @param isLocal true 本地获取RouteInfo, false服务端获取
     */
    public void startQCBind(String productId, Activity activity, QCBindCallback callback, boolean isLocal) {
        Log.logger().debug("UPBindConfigPlugin BindConfigManager startQCBind param = {},{}", productId, isLocal);
        // Builds a new session on every call; later retry, stop and config calls reach only this
        // newest session.
        qcBind = QCBindK.Companion.initBind(productId, activity, isLocal);
        qcBind.startBind(callback);
    }

    /**
     * 重试快连配网
     */
    public void retryQCBind() {
        // Does nothing but log a debug line when no quick-connect session has been started yet.
        if (qcBind != null) {
            qcBind.retryBind();
        } else {
            Log.logger().debug("UPBindConfigPlugin BindConfigManager retryQCBind, qcBind is null");
        }
    }

    /**
     * 停止快连配网
     */
    public void stopQCBind() {
        if (qcBind != null) {
            qcBind.stopBind();
        } else {
            Log.logger().debug("UPBindConfigPlugin BindConfigManager stopQCBind, qcBind is null");
        }
    }

    /**
     * 配置路由器信息
     * @param wiFiInfo 路由信息
     */
    public void configQCBind(WiFiInfo wiFiInfo) {
        // Router info is applied only when the current session is a QCBindK; in any other case,
        // including no session at all, the call is only logged.
        if (qcBind != null && (qcBind instanceof QCBindK)) {
            ((QCBindK)qcBind).updateRouterInfo(wiFiInfo, false);
        } else {
            Log.logger().debug("UPBindConfigPlugin BindConfigManager configQCBind, qcBind is null");
        }
    }

}
