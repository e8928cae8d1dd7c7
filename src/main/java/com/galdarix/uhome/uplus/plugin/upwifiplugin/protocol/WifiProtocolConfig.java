/*
 * Carries out phone-side Wi-Fi operations for network configuration: reporting whether Wi-Fi is
 * on, turning it on, opening the Wi-Fi settings, disconnecting and joining a given network, plus
 * helpers that parse a capability string into a Security value and read the current SSID. The
 * class keeps no fields; each method fetches the WifiManager, application Context or connector
 * objects from the NetworkConfigDelegate of the UpWifiPluginManager singleton. Outcomes go back
 * through the caller's callback as a code and message. connectByWiFiInfo first calls
 * getCurrentSsid, which normalizes through handleSsid, to skip connecting when already on the
 * target network.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.NetworkConfigDelegate;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.Security;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchState;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 配网操作<p>
 */
public class WifiProtocolConfig implements INetworkConfig, ICallback<ConfigRouterInfo> {

    /**
     * Answers on the calling thread: a missing WifiManager gives SYS_ERROR with UNKNOWN, otherwise
     * the code is SUCCESS and the state is ON or OFF from isWifiEnabled().
     */
    @Override
    public void isSwitchEnable(OnSwitchEnableCallback switchEnableCallback) {
       WifiManager wifiManager=UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getSysWifiManager();
       if(wifiManager==null){
           SwitchStateResult result=new SwitchStateResult(ErrConstant.ErrCode.SYS_ERROR,ErrConstant.ErrInfo.SYS_ERROR);
           result.setSwitchState(SwitchState.UNKNOWN);
           switchEnableCallback.onSwitchEnableResult(result);
           return;
       }
       if(wifiManager.isWifiEnabled()){
           SwitchStateResult result=new SwitchStateResult(UpPluginErrors.ExtraCode.SUCCESS,UpPluginErrors.ExtraInfo.SUCCESS);
           result.setSwitchState(SwitchState.ON);
           switchEnableCallback.onSwitchEnableResult(result);
       }else{
           SwitchStateResult result=new SwitchStateResult(UpPluginErrors.ExtraCode.SUCCESS,UpPluginErrors.ExtraInfo.SUCCESS);
           result.setSwitchState(SwitchState.OFF);
           switchEnableCallback.onSwitchEnableResult(result);
       }

    }

    /**
     * The work runs on a new thread named network_OpenWifi, so the callback fires on that thread,
     * not the caller's. On Android 10 (Q) and later it opens the system Wi-Fi panel and reports
     * success as soon as the panel is launched, without knowing whether the user then enabled
     * Wi-Fi. Below Q the boolean from setWifiEnabled(true) decides SUCCESS or FAILURE. Any
     * exception, such as dereferencing a null activity or WifiManager, is logged and reported as
     * FAILURE.
     */
    @Override
    public void turnOnSwitch(Activity activity, int type, OnBaseResultCallback baseResultCallback) {
        new Thread(() -> {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                    activity.startActivity(intent);
                    baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
                } else {
                    boolean openSuccess = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getSysWifiManager().setWifiEnabled(true);
                    String resCode = UpPluginErrors.ExtraCode.SUCCESS;
                    String resMsg = UpPluginErrors.ExtraInfo.SUCCESS;
                    if (!openSuccess) {
                        resCode = UpPluginErrors.ExtraCode.FAILURE;
                        resMsg = UpPluginErrors.ExtraInfo.FAILURE;
                    }
                    baseResultCallback.onResult(new BaseResult(resCode, resMsg));
                }
            } catch (Exception e) {
                UpWifiPluginLog.logger().debug("WifiProtocolConfig open wifi fail");
                baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
            }
        }, "network_OpenWifi").start();
    }

    @Override
    public void jumpToSettingPage(Activity activity, OnJumpSettingPageCallBack jumpSettingPageCallBack) {
        // A null activity reports failure. The settings page opens only if some activity resolves
        // the intent. Otherwise, or on any exception, onFailure is called.
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (activity == null) {
                jumpSettingPageCallBack.onFailure();
                return;
            }
            if (UpWifiPluginManager.getInstance().getNetworkConfigDelegate().queryIntentActivities(activity, intent) > 0) {
                activity.startActivity(intent);
                jumpSettingPageCallBack.onSuccess();
            } else {
                jumpSettingPageCallBack.onFailure();
            }
        } catch (Exception e) {
            UpWifiPluginLog.logger().error("WifiProtocolConfig.jumpToSettingPage() error", e);
            jumpSettingPageCallBack.onFailure();
        }
    }

    /**
     * 断开当前连接的WiFi
     */
    public void disconnectWiFi(OnBaseResultCallback baseResultCallback) {
        // On Q and later, success is reported right after disconnectAP() returns. Below Q the
        // WifiManager is taken from the application context; success needs a non-null manager,
        // while a null manager or any exception reaches the final FAILURE result.
        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            APConnectorForHighVersion.getInstance().disconnectAP();
            baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
        }else{
             Context context =  UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext();
            try {
                WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (mWifiManager != null) {
                    mWifiManager.disconnect();
                    baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
                    return;
                }
            } catch (Exception e) {
                UpWifiPluginLog.logger().warn("WifiProtocol disconnectWiFi error={}", e.getMessage());
            }
            baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
        }
    }

    /**
     * 连接指定的WiFi,如果已经连接则直接返回成功
     */
    public void connectByWiFiInfo(WiFiInfo wiFiInfo, OnBaseResultCallback baseResultCallback) {
        //WIFI连接前的名称
        String currentName = getCurrentSsid();
        //如果连接的就是同一个WIFI就返回成功
        if (currentName.equals(wiFiInfo.getName())) {
            // The match is exact and case-sensitive, and a null target name never matches; because
            // getCurrentSsid gives an empty string when no SSID can be read, a non-empty target
            // then goes on to a real connection attempt.
            baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
            return;
        }
        //Android 10 及以上使用高版本连接方式
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UpWifiPluginLog.logger().debug("WifiPlugin WifiProtocol connectByWiFiInfo Build.VERSION_CODES > Q");
            // The single seed value is ignored by apply; it only triggers flatMap on an io thread,
            // so the context lookup and the connectAP call run off the main thread.
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(String s) throws Exception {
                            Context context = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext();
                            // connectAP has its own default timeout and the outer 16-second
                            // timeout bounds the wait as well; a timeout or any other error from
                            // this inner stream is replaced by a single false, so the subscriber
                            // sees a plain failure rather than an error.
                            return APConnectorForHighVersion.getInstance().connectAP(context,wiFiInfo.getName(),wiFiInfo.getMac(),wiFiInfo.getPassword(),APConnectorForHighVersion.CONNECT_AP_DEFAULT_TIMEOUT)
                                    .timeout(16L, TimeUnit.SECONDS).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Boolean>>() {
                                        @Override
                                        public ObservableSource<? extends Boolean> apply(Throwable throwable) throws Exception {
                                            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                                @Override
                                                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                                    emitter.onNext(false);
                                                    emitter.onComplete();
                                                }
                                            });
                                        }
                                    });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectOk -> {
                        // The cast is needed because flatMap is typed to ObservableSource<?>;
                        // values here come from connectAP or the false fallback, and the result is
                        // delivered on the main thread.
                        boolean connect = (Boolean) connectOk;
                        UpWifiPluginLog.logger().debug("APConnectorForTarget30 WifiProtocol connect result={}", connect);
                        String resCode = connect ? UpPluginErrors.ExtraCode.SUCCESS : UpPluginErrors.ExtraCode.FAILURE;
                        String resMsg = connect ? UpPluginErrors.ExtraInfo.SUCCESS : UpPluginErrors.ExtraInfo.FAILURE;
                        baseResultCallback.onResult(new BaseResult(resCode, resMsg));
                    }, throwable -> {
                        // Handles errors the false fallback does not cover, for example an
                        // exception thrown in apply before the connectAP stream is built; these
                        // are also reported as FAILURE.
                        UpWifiPluginLog.logger().debug("APConnectorForTarget30 WifiProtocol connect error={}", throwable.getMessage());
                        baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
                    });
        } else {
            // The provider is built on the calling thread from the target's name, MAC, password
            // and security; the chain then waits 3 seconds on the io scheduler before using it.
            APConnectorProvider connectorProvider= UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAPConnectorProvider(wiFiInfo.getName(),wiFiInfo.getMac(),wiFiInfo.getPassword(),wiFiInfo.getSecurity());
            Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(aLong -> {
                        // removeWifiConfiguration() runs before connect() on every attempt, and
                        // both run on an io thread after the timer fires; connect()'s boolean
                        // becomes SUCCESS or FAILURE on the main thread.
                        connectorProvider.removeWifiConfiguration();
                        return connectorProvider.connect();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectOk -> {
                        String resCode = connectOk ? UpPluginErrors.ExtraCode.SUCCESS : UpPluginErrors.ExtraCode.FAILURE;
                        String resMsg = connectOk ? UpPluginErrors.ExtraInfo.SUCCESS : UpPluginErrors.ExtraInfo.FAILURE;
                        baseResultCallback.onResult(new BaseResult(resCode, resMsg));
                    }, throwable -> {
                        // An error from connect() or an exception from removeWifiConfiguration()
                        // ends here and is reported as FAILURE.
                        UpWifiPluginLog.logger().debug("NetworkConfig WifiProtocol connect error={}", throwable.getMessage());
                        baseResultCallback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
                    });
        }
    }



    @Override
    public void onSuccess(ConfigRouterInfo s) {
        WiFiInfo wiFiInfo = new WiFiInfo();
        wiFiInfo.setName(s.getSsid());
        wiFiInfo.setPassword(s.getPassword());
        wiFiInfo.setMac(s.getBssid());


    }

    @Override
    public void onFailure(uSDKError error) {

    }

    /**
     * wifi账号是否是网络门户
     * */

    public boolean isCaptivePortalWifi(){
        // Returns true only when the active network's capabilities include
        // NET_CAPABILITY_CAPTIVE_PORTAL. A null context, null ConnectivityManager, null
        // capabilities or any exception (its stack trace is printed) all give false, so false
        // covers both "not a captive portal" and "could not tell".
        Context context= UpWifiPluginManager.getInstance().getNetworkConfigDelegate().getAppContext().getContext();
        com.galdarix.uhome.uplus.plugin.basecore.utils.Log.logger().debug("BindingDevice WifiHelper isCaptivePortalWifi wiFi");
        if(context != null){
            try{
                final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(manager != null){
                    final Network activeNetwork = manager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
                    com.galdarix.uhome.uplus.plugin.basecore.utils.Log.logger().debug("BindingDevice WifiHelper isCaptivePortalWifi networkCapabilities = "+ networkCapabilities);
                    if(networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                        com.galdarix.uhome.uplus.plugin.basecore.utils.Log.logger().debug("BindingDevice WifiHelper isCaptivePortalWifi true");
                        return true;
                    }
                }



            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Tokens are checked in order and the first token containing EAP, WPA or WEP,
     * case-insensitively, decides; within one token EAP is tested before WPA, so "[WPA-EAP-CCMP]"
     * gives EAP. A token equal to the bare keyword is skipped. Null or empty input gives ERROR and
     * no match gives NONE.
     */
    public static Security getSecurity(String value) {
        if (TextUtils.isEmpty(value)) {
            return Security.ERROR;
        }
        // The opening bracket must be escaped for the regex, while a lone closing bracket is taken
        // literally. Example: "[WPA2-PSK-CCMP][ESS]" becomes "WPA2-PSK-CCMP]ESS]", then
        // "WPA2-PSK-CCMP,ESS,", which splits into WPA2-PSK-CCMP and ESS because split drops the
        // trailing empty piece; the first token contains WPA, so the result is WPA.
        value = value.replaceAll("\\[", "");
        value = value.replaceAll("]", ",");
        String[] split = value.split(",");
        for (String security : split) {
            if (security.toUpperCase().contains("EAP") && !"EAP".equalsIgnoreCase(security)) {
                return Security.EAP;
            } else if (security.toUpperCase().contains("WPA") && !"WPA".equalsIgnoreCase(security)) {
                return Security.WPA;
            } else if (security.toUpperCase().contains("WPA2") && !"WPA2".equalsIgnoreCase(security)) {
                return Security.WPA;
            } else if (security.toUpperCase().contains("WEP") && !"WEP".equalsIgnoreCase(security)) {
                return Security.WEP;
            }
        }
        return Security.NONE;
    }


    /**
     * Returns the connected SSID or an empty string. On Q and later the SSID is not read without
     * ACCESS_FINE_LOCATION. It is also empty when there is no WifiManager or connection info, or
     * when the supplicant state is anything but COMPLETED, so an association still in progress
     * (for example still authenticating) counts as not connected.
     */
    protected static String getCurrentSsid() {
        NetworkConfigDelegate networkConfigDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        boolean locationPermissionGranted = ContextCompat.checkSelfPermission(
                networkConfigDelegate.getAppContext().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !locationPermissionGranted) {
            return "";
        }
        WifiManager wifiManager = networkConfigDelegate.getSysWifiManager();
        if (wifiManager == null) {
            Log.logger().debug("WifiProtocolConfig getSsid: wifiManager == null");
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Log.logger().debug("WifiProtocolConfig getSsid: wifiInfo == null");
            return "";
        }
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        if (SupplicantState.COMPLETED != supplicantState) {
            Log.logger().debug("WifiProtocolConfig getSsid: supplicantState = " + supplicantState);
            return "";
        }
        String ssid = wifiInfo.getSSID();
        return handleSsid(ssid);
    }


    /**
     * 规范化系统返回的SSID：无效值返回空串，并去掉首尾引号
     */
    protected static String handleSsid(String ssid) {
        Log.logger().debug("WifiProtocolConfig handleSsid: ssid = " + ssid);
        // null, "<unknown ssid>" and "0x" are all turned into an empty string before any quote
        // handling, so callers only need to test for empty.
        if (null == ssid) ssid = "";
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        }
        if ("0x".equals(ssid)) {
            ssid = "";
        }
        if (!TextUtils.isEmpty(ssid)) {
            // The first and last characters are removed whenever the value starts with a quote and
            // has at least two characters: "\"Home\"" (6 characters) becomes substring(1, 5),
            // which is Home. A value without a leading quote is returned unchanged.
            if (ssid.length() >= 2 && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        Log.logger().debug("WifiProtocolConfig handleSsid: return " + ssid);
        return ssid;
    }



}
