/*
 * Registry of ApiServer instances keyed by their exact runtime class, so registering a second
 * instance of a class replaces the first. Servers are found by class, or by URL through the
 * longest base-URL prefix that matches across all servers.
 */
package com.galdarix.uhome.upcloud;

import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.upcloud.omsappapi.OmsAppApiServer;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.upcloud.ums.UplusMessageServer;
import com.galdarix.uhome.upcloud.uws.UplusWebServer;
import com.galdarix.uhome.upcloud.wisdomapi.WisdomApiServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered {@link ApiServer}s, one per class.
 */
class ApiServerHolder {

    private final Map<Class<? extends ApiServer>, ApiServer> apiServerMap = new ConcurrentHashMap<>();

    /**
     * Installs the six preset servers; a later register of the same class overrides a preset.
     */
    void registerPresetApiServers() {
        register(new UplusAppServer());
        register(new OmsAppApiServer());
        register(new WisdomApiServer());
        register(new SeAsiaServer());
        register(new UplusWebServer());
        register(new UplusMessageServer());
    }

    void register(ApiServer apiServer) {
        if (apiServer == null) {
            throw new IllegalArgumentException("ERROR! ApiServer is null !");
        }
        // getClass is the key, so a subclass instance is stored under the subclass, not under its
        // parent.
        apiServerMap.put(apiServer.getClass(), apiServer);
    }

    void unregister(Class<? extends ApiServer> apiServerClass) {
        if (apiServerClass != null) {
            apiServerMap.remove(apiServerClass);
        }
    }

    @SuppressWarnings("unchecked")
    <AS extends ApiServer> AS getApiServer(Class<AS> apiServerClass) {
        // The unchecked cast holds because each value is stored under its own class.
        return apiServerClass == null ? null : (AS) apiServerMap.get(apiServerClass);
    }

    /**
     * The server whose base URL is the longest prefix of the url, or null.
     */
    Class<? extends ApiServer> getApiServerClass(String url) {
        Class<? extends ApiServer> found = null;
        int foundLength = -1;
        if (url == null) {
            return null;
        }
        for (ApiServer apiServer : apiServerMap.values()) {
            if (apiServer.getBaseUrlList() == null) {
                continue;
            }
            for (String baseUrl : apiServer.getBaseUrlList()) {
                if (baseUrl != null && url.startsWith(baseUrl) && baseUrl.length() > foundLength) {
                    found = apiServer.getClass();
                    foundLength = baseUrl.length();
                }
            }
        }
        return found;
    }

    void dump() {
        for (ApiServer apiServer : apiServerMap.values()) {
            // Logs each server's class name and base URL list at info level.
            UpCloudLog.logger().info("ApiServer: {} -> {}", apiServer.getClass().getName(), apiServer.getBaseUrlList());
        }
    }
}
