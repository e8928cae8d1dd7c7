/*
 * Holds process-wide SDK settings in one lazily created instance: the selected service area with
 * its gateway, Uplug, UWS, profile, analytics and Haigeek endpoints and CA type, plus app
 * credentials, user token, client ids and feature flags. setArea is the central step: it fills the
 * endpoint fields either from built-in constants or from custom data. So setCustomData must come
 * before it when custom data is wanted, and setProfileUrl only overrides until the next setArea.
 * setContext supplies the application context on which the profile save path, app version and
 * default client id depend. Token changes are pushed on a background task to the registered
 * observers of Type.TOKEN.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IDCAreaCustomData;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class SDKRuntime {

    public static final String HAIGEEK_DOMAIN_CN = "api.cn.iot.example";
    public static final String HAIGEEK_DOMAIN_SEA = "api-sea.iot.example";
    private static final String HAIGEEK_URL = "https://{domain}";


    private static final String GW_DOMAIN_CN = "gw.cn.iot.example";
    private static final String GW_DOMAIN_US = "gw-us.iot.example";
    private static final String GW_DOMAIN_EURO = "gw-euro.iot.example";

    private static final String GW_DOMAIN_SEA = "gw-sea.iot.example";

    private static final String UWS_DOMAIN_CN = "uws.cn.iot.example";
    private static final String UWS_DOMAIN_US = "uws-us.iot.example";
    private static final String UWS_DOMAIN_EURO = "uws-euro.iot.example";

    private static final String UWS_DOMAIN_SEA = "uws-sea.iot.example";

    public static final String PROFILE_DOMAIN_CN = "config.cn.iot.example";
    public static final String PROFILE_DOMAIN_US = "config-us.iot.example";
    public static final String PROFILE_DOMAIN_EURO = "config-euro.iot.example";

    public static final String PROFILE_DOMAIN__SEA = "config-sea.iot.example";

    private  int identify;

    /**
     * Certificate type codes stored in mRootCa: the built-in China area uses 0, the US, Europe and
     * Southeast Asia areas use 1, and custom data supplies its own value through getCaType.
     */
    private static final int ROOT_CA_CN = 0;
    private static final int ROOT_CA_GEA = 1;

    private static final String PROFILE_URL = "https://{domain}:443/hardwareconfig/app/config/getDownUrlByFormat";
    private static final String ANALYTICS_URL_CHINA = "https://log.cn.iot.example:6050/logserver/v3/usdklog";
    private static final String ANALYTICS_URL_SOUTHEAST_ASIA = "https://log-sea.iot.example/loggateway/v3/usdklog";

    /**
     * These DM and virtual-group URLs are returned unchanged by their getters, so neither setArea
     * nor custom data ever alters them.
     */
    private static final String DM_PROFILE_URL = "https://config.cn.iot.example:443/hardwareconfig/app/resource/configFile";
    private static final String DM_LPC_URL = "https://config.cn.iot.example:443/hardwareconfig/app/resource/logicLimit";
    private static final String DM_TRC_URL = "https://config.cn.iot.example:443/hardwareconfig/app/resource/transInfo";
    private static final String DM_LPC_TP_URL = "https://config.cn.iot.example:443/hardwareconfig/app/resource/pcbLogicLimit";
    private static final String DM_JS_DM_URL = "https://uws.cn.iot.example:443/opaas/jsapp/version/latest";
    private static final String LPC_VIRTUAL_GROUP_URL = "https://uws.cn.iot.example:443/dcs/device-group/group/condition/info";


    public interface BusinessType {
        /**
         * UHOME
         */
        int UHOME = 0;
        /**
         * TOB
         */
        int TOB = 1;
    }

    public enum Type {TOKEN, }

    /**
     * Callback for changes to a runtime value; the Type given to the constructor decides which
     * notifyObserver calls reach it, and update receives the old value first, then the new one.
     */
    public static abstract class Observer<T>{

        private Type type;

       public Observer(Type type){
           this.type = type;
       }

       public abstract void update(T o, T n);
    }

    public static SDKRuntime getInstance() {
        return SingletonFactory.sInstance;
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call;
     * class initialization guarantees that creation happens once.
     */
    private static class SingletonFactory {
        private static SDKRuntime sInstance = new SDKRuntime();
    }

    /**
     * customData is still null while the constructor runs, so this always takes the built-in China
     * branch, leaving gateway port 56811, CA type 0 and empty Uplug and country values.
     */
    private SDKRuntime() {
        //默认国内
        setArea(0);
    }

    private Context mContext;
    private int mArea;

    private String mUGwDomain;
    private int mUGwPort;
    private String mUplugDomain;
    private int mUplugPort;


    private String mUwsDomain;
    private int mRootCa;

    /**
     * Guarded by this object's monitor: every access goes through the synchronized
     * registerObserver, unRegisterObserver and getObserverList methods.
     */
    private List<Observer> mObserverList = new ArrayList<>();

    public Context getContext() {
        return mContext;
    }

    /**
     * A null context clears both the context and the profile save path. Otherwise the application
     * context is kept, the SDK cache directory becomes the profile save path, and the app version
     * read from the context overwrites any earlier setAppVersion value.
     */
    public void setContext(Context context) {
        if (context == null) {
            uSDKLogger.w("setContext param context is null");
            mContext = null;
            mProfileSavePath = null;
        } else {
            mContext = context.getApplicationContext();
            mProfileSavePath = SDKUtils.getSDKCacheFile(context).getPath();
            String version = SDKUtils.getAppVersionName(context);
            setAppVersion(version);
        }
    }

    /**
     * 获取服务器数据设置的数据区域
     */
    public int getArea() {
        return mArea;
    }

    /**
     * 设置数据服务区域
     * @return 设置是否成功
     */
    public boolean setArea(int area) {
        // mArea is stored before the switch, so getArea reports even an unknown area, although the
        // endpoint fields were not changed.
        mArea = area;
        switch (area) {

            case 0:
                //国内，有自定义数据时使用自定义数据
                if (customData != null) {
                    mUGwDomain = customData.getUserDomain();
                    mUGwPort = customData.getUserPort();
                    mUplugDomain = customData.getUplugDomain();
                    mUplugPort = customData.getUplugPort();
                    //uws domain
                    mUwsDomain = customData.getUwsDomain();
                    //profile url
                    mProfileDomain = customData.getProfileDomain();
                    mProfileUrl = PROFILE_URL.replace("{domain}", mProfileDomain);
                    mRootCa = customData.getCaType();

                    mHaigeekDomain = customData.getHaigeekDomain();
                    mHaigeekUrl = HAIGEEK_URL.replace("{domain}",mHaigeekDomain);

                    mCountry = customData.getCountry();

                    uSDKLogger.d("set to custom area:" + customData);
                } else {
                    //默认国内
                    mUGwDomain = GW_DOMAIN_CN;
                    mUGwPort = 56811;
                    mUwsDomain = UWS_DOMAIN_CN;
                    //profile url
                    mProfileDomain = PROFILE_DOMAIN_CN;
                    mProfileUrl = PROFILE_URL.replace("{domain}", PROFILE_DOMAIN_CN);
                    //analytics url
                    mAnalyticsUrl = ANALYTICS_URL_CHINA;
                    mRootCa = ROOT_CA_CN;
                    mHaigeekDomain = HAIGEEK_DOMAIN_CN;
                    mHaigeekUrl = HAIGEEK_URL.replace("{domain}",HAIGEEK_DOMAIN_CN);

                    mUplugDomain = "";
                    mUplugPort = 0;
                    mCountry = "";
                }
                break;

            // Cases 1 to 3 leave the Uplug domain, Uplug port and country untouched, and cases 1
            // and 2 also leave the Haigeek domain and URL untouched, so those keep whatever the
            // previous setArea call set.
            case 1:
                //美国
                mUGwDomain = GW_DOMAIN_US;
                mUGwPort = 56815;
                mUwsDomain = UWS_DOMAIN_US;
                //profile url
                mProfileDomain = PROFILE_DOMAIN_US;
                mProfileUrl = PROFILE_URL.replace("{domain}", PROFILE_DOMAIN_US);
                //analytics url 不支持
                mAnalyticsUrl = null;
                mRootCa = ROOT_CA_GEA;
                break;

            case 2:
                //欧洲
                mUGwDomain = GW_DOMAIN_EURO;
                mUGwPort = 56815;
                mUwsDomain = UWS_DOMAIN_EURO;
                //profile url
                mProfileDomain = PROFILE_DOMAIN_EURO;
                mProfileUrl = PROFILE_URL.replace("{domain}", PROFILE_DOMAIN_EURO);
                //analytics url 不支持
                mAnalyticsUrl = null;
                mRootCa = ROOT_CA_GEA;
                break;

            case 3:
                //东南亚
                mUGwDomain = GW_DOMAIN_SEA;
                mUGwPort = 56815;
                mUwsDomain = UWS_DOMAIN_SEA;
                //profile url
                mProfileDomain = PROFILE_DOMAIN__SEA;
                mProfileUrl = PROFILE_URL.replace("{domain}", PROFILE_DOMAIN__SEA);
                //analytics url
                mAnalyticsUrl = ANALYTICS_URL_SOUTHEAST_ASIA;
                mRootCa = ROOT_CA_GEA;
                mHaigeekDomain = HAIGEEK_DOMAIN_SEA;
                mHaigeekUrl = HAIGEEK_URL.replace("{domain}", HAIGEEK_DOMAIN_SEA);
                break;

            // Area 4 reads customData without a null check, so setCustomData must be called with a
            // non-null object before setArea(4); the analytics URL is not touched here.
            case 4:
                //自定义区域
                mUGwDomain = customData.getUserDomain();
                mUGwPort = customData.getUserPort();
                mUplugDomain = customData.getUplugDomain();
                mUplugPort = customData.getUplugPort();
                //uws domain
                mUwsDomain = customData.getUwsDomain();
                //profile url
                mProfileDomain = customData.getProfileDomain();
                mProfileUrl = PROFILE_URL.replace("{domain}", mProfileDomain);
                mRootCa = customData.getCaType();

                mHaigeekDomain = customData.getHaigeekDomain();
                mHaigeekUrl = HAIGEEK_URL.replace("{domain}",mHaigeekDomain);

                mCountry = customData.getCountry();

                uSDKLogger.d("set to custom area:" + customData);
                break;

            // An unknown area returns false, and every endpoint field keeps its previous value.
            default:
                uSDKLogger.w("setArea error, area = %d", area);
                return false;
        }

        return true;
    }

    public String getUwsDomain() {
        return mUwsDomain;
    }

    private String mUserId;

    /**
     * 获取userId
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 证书类型
     */
    public int getRootCa() {
        return mRootCa;
    }

    /**
     * 设置userId
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 用户token
     */
    private String mToken;

    /**
     * 获取token
     */
    public String getToken() {
        // Callers never see null: an unset token reads as an empty string.
        return mToken == null ? "" : mToken;
    }

    /**
     * 设置token <p>
     * 用户的token，用户登录成功之后，需要调用本函数设置。<p>
     *
     * @param token 用户token
     */
    public void setToken(String token) {
        uSDKLogger.d("updateToken");
        // Equal tokens return without notifying. When no token is stored yet the comparison is
        // skipped, so the first call always notifies, even for null.
        if (mToken != null && mToken.equals(token)) {
            return;
        }

        // notifyObserver only schedules delivery on a background task and returns, and then the
        // new token is stored; observers receive the previously stored token as the old value.
        notifyObserver(Type.TOKEN, mToken, token);
        mToken = token;
    }

    //app 的id
    private String mAppId;

    //app 的key
    private String mAppKey;

    /**
     * 是否为低性能平台
     */
    public boolean isLowPlatform() {
        return AndroidDeviceUtil.isLowPlatform();
    }

    /**
     * 获取appKey
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 设置AppKey
     *
     * @param appKey AppKey
     */
    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    /**
     * 获取AppId
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 设置AppId
     *
     * @param appId AppId
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }

    private String mProfileSavePath;

    private String mUUID;
    private String gioSessionID;

    private int businessType;

    private String mAppVersion;

    /**
     * 获取调用者应用版本
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * 设置调用者应用版本 <p>
     *
     * @param appVersion 调用者应用版本
     */
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    private String mClientId;

    /**
     * 获取Client ID，未设置时使用设备的DCID
     */
    public String getClientId() {
        // The DCID is looked up from the stored context only while no client id is set, and is
        // then cached through setClientId; a null result makes the lookup repeat on the next call.
        if (mClientId == null) {
            setClientId(AndroidDeviceUtil.getDCID(mContext));
        }

        return mClientId;
    }

    /**
     * 设置Client ID
     */
    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    private String mAppClientId;

    /**
     * 获取APP Client ID，用户显式设置了则返回设置的，否则返回getClientId()的值
     */
    public String getAppClientId() {
        // Null and empty both fall back to getClientId, so setAppClientId("") effectively removes
        // an explicit app client id.
        return TextUtils.isEmpty(mAppClientId) ? getClientId() : mAppClientId;
    }

    /**
     * 设置应用端用来区分用户的唯一ID
     */
    public void setAppClientId(String clientId) {
        uSDKLogger.d("updateAppClientId to <%s>", clientId);
        mAppClientId = clientId;
    }

    private boolean isGetAPPVirtualGroupDevice;

    private boolean useDevListLocalCache;

    /** 产测个性化profile的服务url */
    private String mProfileUrl;
    /** haigeek的服务url */
    private String mHaigeekUrl;
    /** 网络卡名称 */
    private String mNetCardName;
    /** profile服务 */
    private String mProfileDomain;
    /** 国家 */
    private String mCountry;

    /**
     * 获取个性化profile的服务url
     */
    public String getProfileUrl() {
        return mProfileUrl;
    }

    public String getCountry() {
        return mCountry;
    }

    /**
     * 获取haigeek的url
     */
    public String getHaigeekUrl() {
        return mHaigeekUrl;
    }

    /**
     * 设置个性化profile的服务url
     *
     * @param profileUrl profile url，如https://....
     */
    public ErrorConst setProfileUrl(String profileUrl) {
        // Null, empty or pattern-failing input returns ERR_USDK_INVALID_PARAM and leaves the
        // current URL as it is. An accepted URL lasts only until the next successful setArea,
        // because every valid area rebuilds mProfileUrl.
        if (profileUrl == null || profileUrl.length() <= 0 || !checkProfileUrl(profileUrl)) {
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        uSDKLogger.d("setProfileServiceUrl url: <%s>", profileUrl);
        mProfileUrl = profileUrl;

        return ErrorConst.RET_USDK_OK;
    }

    public String getNetCardName() {
        return mNetCardName;
    }

    /**
     * 设置绑定的网络卡
     *
     * @param netCardName 网络卡名
     */
    public void setNetCardName(String netCardName) {
        mNetCardName = netCardName;
    }

    /**
     * 检查产测个性化profile服务网址
     */
    private boolean checkProfileUrl(String url) {
        Pattern ipPattern = Pattern.compile("(http|https)://([\\w.]+/?)\\S*");
        return ipPattern.matcher(url).matches();
    }

    public String getUGwDomain() {
        return mUGwDomain;
    }

    public int getUGwPort() {
        return mUGwPort;
    }

    public String getUplugDomain() {
        return mUplugDomain;
    }

    public int getUplugPort() {
        return mUplugPort;
    }

    private String mAnalyticsUrl;

    public String getAnalyticsUrl() {
        return mAnalyticsUrl;
    }

    public String getProfileSavePath() {
        // Before a non-null context is set, mProfileSavePath is null and the concatenation yields
        // the text "null/".
        return mProfileSavePath + "/";
    }

    /**
     * SDK当前的UUID
     */
    public String getUUID() {
        //UUID 用于标识一次SDK运行
        if (mUUID != null) return mUUID;

        // The unsynchronized read above returns the cached id quickly, and the re-check inside the
        // lock keeps two first callers from each generating a different UUID; the id is random and
        // lives only in memory.
        synchronized (this) {
            if (mUUID == null) {
                mUUID = UUID.randomUUID().toString();
            }
        }

        return mUUID;
    }

    /**
     * 获取GIO的SessionID
     */
    public String getGIOSessionID() {
        // Null and empty session ids both read as an empty string.
        if (TextUtils.isEmpty(gioSessionID)){
            return "";
        }
        return gioSessionID;
    }

    /**
     * 设置GIO的SessionID
     *
     * @param gioSessionID GIO的SessionID
     */
    public void setGIOSessionID(String gioSessionID){
        this.gioSessionID = gioSessionID;
    }

    /**
     * 获取产测交互发送的平台类型
     */
    public int getBusinessType() {
        return businessType;
    }

    /**
     * 设置产测交互发送的平台类型
     *
     * @param businessType 产测交互发送的平台类型
     */
    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    /**
     * 获取dm配置获取的url
     */
    public String getDmProfileUrl() {
        return DM_PROFILE_URL;
    }

    /**
     * 获取dm LPC配置匹配的url
     */
    public String getDmLpcUrl() {
        return DM_LPC_URL;
    }

    /**
     * 获取dm trc获取的url
     */
    public String getDmTrcUrl() {
        return DM_TRC_URL;
    }

    /**
     * 获取dm 线控LPC获取的url
     */
    public String getDmLpcTpUrl() {
        return DM_LPC_TP_URL;
    }

    /**
     * 获取dm JS最新版本的url
     */
    public String getDmJsDmUrl() {
        return DM_JS_DM_URL;
    }

    /**
     * 获取dm 虚拟设备组 的url
     */
    public String getLpcVirtualGroupUrl() {
        return LPC_VIRTUAL_GROUP_URL;
    }

    /**
     * 自定义数据
     */
    private IDCAreaCustomData customData;

    /**
     * Runs on a background uSDKAsyncTask and iterates a copy from getObserverList, so observers
     * may register or unregister during delivery without disturbing the loop; only observers whose
     * type equals the given type receive update(o, n).
     */
    private void notifyObserver(final Type type, final Object o, final Object n){
        new uSDKAsyncTask<Void, Void, Void>(){
            @Override
            public Void doInBackground(Void... voids) {
                for(Observer observer :getObserverList()){
                    if(observer.type != type){continue;}

                    observer.update(o, n);
                }

                return null;
            }
        }.execute();
    }

    public boolean isGetAppVirtualGroupDevice() {
        return isGetAPPVirtualGroupDevice;
    }

    public void setGetAppVirtualGroupDevice(boolean getAppVirtualGroupDevice) {
        isGetAPPVirtualGroupDevice = getAppVirtualGroupDevice;
    }

    public boolean isUseDevListLocalCache() {
        return useDevListLocalCache;
    }

    public void setUseDevListLocalCache(boolean useDevListLocalCache) {
        this.useDevListLocalCache = useDevListLocalCache;
    }

    public String getHaigeekDomain() {
        return mHaigeekDomain;
    }

    private String mHaigeekDomain;


    public IDCAreaCustomData getCustomData() {
        return customData;
    }

    public void setCustomData(IDCAreaCustomData customData) {
        this.customData = customData;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    /**
     * Returns a fresh copy taken under the lock, so callers can iterate it without holding the
     * monitor.
     */
    private synchronized List<Observer> getObserverList() {
        return new ArrayList<>(mObserverList);
    }

    /**
     * Null is ignored and duplicates are detected with contains, that is by the observer's equals,
     * so each registered observer is notified once per change.
     */
    public synchronized void registerObserver(Observer observer){
        if(observer == null){return;}

        if(mObserverList.contains(observer))return;

        mObserverList.add(observer);
    }

    public synchronized void unRegisterObserver(Observer observer){
        if(observer == null){return;}

        mObserverList.remove(observer);
    }
}
