/*
 * Startup task that initializes UpCloud through the kit with an empty service mode and an empty
 * token. It then enables host interception with a multi-data-center provider, which rewrites each
 * host through MultiDataCenterManager and takes zone and identity from CountryUtil. The first time
 * a listed industry host is remapped, the provider traces a ServerDomainChange_View event. After
 * that, the manager is initialized and parses its resource from cache, and in gray mode the SeAsia
 * server config is switched to "gray".
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.helper.MultiDataCenterProvider;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudParam;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.multi.manager.MultiDataCenterManager;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpCloudPreInit extends Task {

    public static final String TASK_NAME = "UpCloudPreInit";
    private final Application application;
    /**
     * Holds the industry hosts already reported, so each host is traced at most once per task
     * instance; addIfAbsent is atomic, so only one of two concurrent calls for the same host can
     * add it.
     */
    private final CopyOnWriteArrayList<String> changedIndustryHostList = new CopyOnWriteArrayList<>();

    public UpCloudPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        //initialize UpCloud
        UPlusKitUpCloudParam param = new UPlusKitUpCloudParam();
        param.setServiceMode("");
        param.setUserCenterAccessToken("");
        UPInitKitInjection.getInstance().getUplusKit(application).initUpCloud(param);

        //initialize seaAsia data
        UpCloud.getInstance().setHostInterceptorEnabled(true);
        UpCloud.getInstance().setMultiDataCenterProvider(new MultiDataCenterProvider() {
            @Override
            public String handleHost(String host, String path) {
                String newHost = MultiDataCenterManager.getInstance().changeHost(host, path);
                Log.logger().debug("UpCloudPreInit handleHost host=" + host + ", path=" + path +", newHost=" + newHost);
                // A trace needs three things: the host is in INDUSTRY_HOSTS, the manager returned
                // a different host, and the host was not reported before. For example, a listed
                // host mapped elsewhere is traced once, and later calls for that host skip the
                // trace but still return the new host.
                if (Arrays.asList(CommonUtil.INDUSTRY_HOSTS).contains(host)
                        && !TextUtils.equals(host, newHost)
                        && changedIndustryHostList.addIfAbsent(host)) {
                    traceServerDomainChange(host);
                }
                return newHost;
            }

            @Override
            public String getZoneInfo() {
                return CountryUtil.getCountryCode();
            }

            @Override
            public String getIdentify() {
                return CountryUtil.getIdentify();
            }
        });
        MultiDataCenterManager.initialize(application);
        MultiDataCenterManager.getInstance().parseMultiDataCenterResourceFromCache();

        if (AppUtils.isGrayMode()) {
            UpCloud.getInstance().getApiServer(SeAsiaServer.class)
                    .setConfig("serviceModel", "gray");
        }

    }

    /**
     * The category is the original host, while status and info carry the identity and country code
     * current at trace time.
     */
    private void traceServerDomainChange(String category) {
        HashMap<String, Object> domainMap = new HashMap<>();
        domainMap.put("category", category);
        domainMap.put("status", CountryUtil.getIdentify());
        domainMap.put("info", CountryUtil.getCountryCode());
        UpEventTrace.executeTrace("ServerDomainChange_View", domainMap);
    }

}
