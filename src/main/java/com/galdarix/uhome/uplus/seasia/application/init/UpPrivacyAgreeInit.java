/*
 * Startup task that marks privacy consent as given in the crash, log, trace, page-trace, resource
 * and kit SDKs, then applies the settings that follow in a fixed order. It enables HTTP DNS for
 * the SC kit environment, uploads crash data in non-debug apps, and turns on event collection
 * before sending the AppStart and WebView-version events. Last come device and push setup. Device
 * and push SDK init each run only when UPInitKitInjection's matching trySet…Init call returns
 * true. Push setup also names HomePageActivity as the main activity and passes the MainPage tab
 * URLs as its VDN URLs.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.crash.monitor.config.UpCrashManager;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.model.FlutterModelData;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.model.TabUrlItemModel;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UplusKitConfig;
import com.galdarix.uhome.uplus.kit.upluskit.helper.InitUtils;
import com.galdarix.uhome.uplus.page.trace.PageTraceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uplus.uptrace.UpTraceInjection;
import com.galdarix.uhome.uppush.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpPrivacyAgreeInit extends Task {

    public static final String TASK_NAME = "UpPrivacyAgreeInit";

    private static final String APP_START_EVENT_ID = "AppStart_View";
    private static final String WEB_VIEW_PAGE_EVENT_ID = "WebViewPage_View";

    private Application application;
    private UPInitKitInjection injection;

    public UpPrivacyAgreeInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
        // The singleton is fetched once here; setUpDevice and setupPush use this field, while
        // setUpCloudSetting and initUpPush call getInstance again.
        this.injection = UPInitKitInjection.getInstance();
    }

    @Override
    protected void run(String picoTaskname) {
        Log.logger().info("UpPrivacyAgreeInit set setting start");
        // set privacy agree
        setPrivacyAgree();
        // set up cloud
        setUpCloudSetting();
        // crash
        setUpCrashSetting();
        // event trace
        eventTraceSetting();
        // device
        setUpDevice();
        //push
        setupPush();
        Log.logger().info("UpPrivacyAgreeInit set setting end");
    }

    private void setUpDevice() {
        // trySetUpDeviceInit decides whether initUpDevice runs; when it returns false, this task
        // does not initialize the device SDK.
        if (injection.trySetUpDeviceInit()) {
            injection.initUpDevice(application);
        }
    }

    /**
     * set up cloud setting
     */
    private void setUpCloudSetting() {
        UPlusKitEnvironment environment = UPInitKitInjection.getInstance().getKitEnvironment();

        // Only the SC environment turns on HTTP DNS; any other environment leaves the UpCloud
        // setting untouched.
        if (UPlusKitEnvironment.SC == environment) {
            UpCloud.getInstance().setHttpDnsEnabled(true);
        }
    }

    /**
     * set up crash setting
     */
    private void setUpCrashSetting() {
        // The upload runs only in non-debug apps, and only after UpCrashManager reports that it is
        // initialized; otherwise this step does nothing.
        if (!InitUtils.isDebugApp(application)) {
            if (UpCrashManager.INSTANCE.isInitialize()) {
                UpCrashManager.INSTANCE.upload(false, true);
            }
        }
    }

    /**
     * brief introduction:采集开关的设定
     */
    private void eventTraceSetting() {
        // Collection is enabled and the CommonUtil flag set before the two trace calls, so both
        // events are sent with collection already on.
        UpEventTrace.enableDataCollect();
        CommonUtil.eventTraceDataCollectEnabled = true;
        traceAppStart();
        traceWebViewVersion();
    }

    /**
     * 数据采集AppStart_View事件
     */
    private void traceAppStart() {
        // AppStart_View carries only the category key.
        HashMap<String, Object> traceMap = new HashMap<>();
        traceMap.put("category", "AppStart");
        UpEventTrace.executeTrace(APP_START_EVENT_ID, traceMap);
    }

    /**
     * 数据采集WebViewPage_View事件
     */
    private void traceWebViewVersion() {
        String webViewVersion = CommonUtil.getWebViewVersion(application);
        // No WebViewPage_View event is sent when the version string is null or empty.
        if (TextUtils.isEmpty(webViewVersion)) {
            return;
        }

        HashMap<String, Object> traceMap = new HashMap<>();
        traceMap.put("category", "WebViewPage");
        traceMap.put("info", webViewVersion);
        UpEventTrace.executeTrace(WEB_VIEW_PAGE_EVENT_ID, traceMap);
    }

    /**
     * all sdk set privacy agree true
     */
    private void setPrivacyAgree() {
        // up crash
        UpCrashManager.INSTANCE.setPrivacyAgree(true);
        // up log
        UpLoggerInjection.setPrivacyAgree(true);
        // up trace
        UpTraceInjection.getInstance().setPrivacyAgree(true);
        // page trace
        PageTraceInjection.getInstance().setPrivacyAgree(true);
        // resource
        UpResourceInjection.getInstance().setPrivacyAgree(true);
        // kit
        UplusKitConfig.getInstance().onPrivacyAgree();

    }

    private void setupPush() {
        // Only the push SDK init is conditional; the main activity and VDN URL settings below are
        // applied on every run.
        if (injection.trySetUpPushInit()) {
            initUpPush();
        }
        Settings.getInstance().setMainActivityClass(HomePageActivity.class);

        List<String> pushUrlList = new ArrayList<>();
        // A missing MainPage config, or a null or empty tab list, leaves pushUrlList empty, and an
        // empty array is then passed to setMainActivityVDNUrl.
        FlutterModelData pageConfig = UpConfigManager.getInstance().optConfigData("MainPage", FlutterModelData.class);
        if (pageConfig != null && pageConfig.getTabUrlArray() != null && !pageConfig.getTabUrlArray().isEmpty()) {
            List<TabUrlItemModel> urlModelList = pageConfig.getTabUrlArray();
            for (TabUrlItemModel model : urlModelList) {
                // Null entries are skipped, but a non-null model's URL is added even when it is
                // null or empty.
                if (model == null) {
                    continue;
                }
                pushUrlList.add(model.getTabUrl());
            }
        }
        // toArray with a zero-length array returns a String[] sized to the list, so three tabs
        // give a three-element array in tab order.
        String[] mainActivityVDNUrl = pushUrlList.toArray(new String[0]);
        Settings.getInstance().setMainActivityVDNUrl(mainActivityVDNUrl);
    }

    private void initUpPush() {
        UPInitKitInjection.getInstance().initUpPush(application);
    }
}
