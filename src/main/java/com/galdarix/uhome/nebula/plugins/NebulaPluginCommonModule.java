/*
 * Forwards every bridge action that NebulaPluginsManager registers to a shared plugin call helper
 * and relays the helper's outcome back to the H5 page. The constructor makes this instance the
 * helper's message channel. onPrepare registers the action names and an activity-result hook, and
 * handleEvent passes each event on with a per-instance module id, converting between fastjson and
 * org.json objects in both directions. sendMessage lets the helper push events to the page later
 * through h5Page, which each handled event overwrites. Before forwarding, gioPluginInvoked may
 * record a tracking event. onRelease drops the helper and removes the hook.
 */
package com.galdarix.uhome.nebula.plugins;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.call.CallMethodCallBack;
import com.galdarix.uhome.uplus.plugin.basecore.call.CallMethodHelper;
import com.galdarix.uhome.uplus.plugin.basecore.call.MessageChannel;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   :nebula 插件通用模块事件处理
 */
public class NebulaPluginCommonModule extends H5SimplePlugin implements MessageChannel {
    //权限请求
    private ArrayList< String > permissionActionArray = new ArrayList(
            Arrays.asList(
                "queryPermissionForPlugin"
                ,"requestPermissionForPlugin"
                ,"requestPermissionOldForPlugin"
                ,"querySystemPermissionForPlugin"
            )
    );
    //打开系统权限
    private ArrayList< String > openSystemActionArray = new ArrayList(
            Arrays.asList(
                "openSystemPermissionForPlugin"
            )
    );
    //vdn跳转
    private ArrayList< String > vdnActionArray = new ArrayList(
            Arrays.asList(
                    "goToPageForVDN",
                    "goToPageForResultForVDN"
            )
    );

    /**
     * Identifies this instance to the call helper; the millisecond timestamp suffix separates
     * modules of this class created at different times.
     */
    public String moduleUnid = this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    private CallMethodHelper callMethodHelper;
    private H5Page h5Page;
    private OnH5ActivityResult h5ActivityResult;
    public NebulaPluginCommonModule() {
        // The helper is obtained for the Nebula platform and told to deliver its outgoing messages
        // through this module's sendMessage.
        callMethodHelper = CallMethodHelper.getCallMethod(PluginPlatform.Nebula);
        callMethodHelper.setMessageChannel(this);
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // The activity-result hook registered next stays in H5ActivityResultManager until
        // onRelease removes that same instance.
        super.onPrepare(filter);
        //注册H5回调
        onH5ActivityResult();
        //注册module 事件名
        String[] actions = NebulaPluginsManager.getInstance().getRegistrationActions();
        // Each name from the manager becomes a handled action; with none, this module receives no
        // events and only an error is logged.
        if(actions != null && actions.length > 0) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }else{
            NebulaLog.logger().error("NebulaPluginCommonModule onPrepare getActions is null");
        }
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        NebulaLog.logger().info("module: {}, action: {}, param: {}",moduleUnid,event.getAction(),event.getParam());
        if(callMethodHelper != null) {
            // Overwritten on every event, so sendMessage always targets the page of the latest
            // call.
            this.h5Page = event.getH5page();
            // Tracking runs before forwarding and has no effect on the result sent to the page.
            gioPluginInvoked(h5Page.getUrl(), event.getAction(), event.getParam());
            // Params are converted to org.json for the helper; each callback method builds a
            // fastjson object and answers on this event's bridge context, so the reply arrives
            // asynchronously.
            callMethodHelper.callMethod(moduleUnid, event.getAction(), NebulaHelper.convertOrgJsonObject(event.getParam()), event.getActivity(), new CallMethodCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    com.alibaba.fastjson.JSONObject jsonObject = NebulaHelper.convertJsonObject(result);
                    NebulaLog.logger().info("callMethod onSuccess,module: {}, action: {},out:{}", moduleUnid, event.getAction(), jsonObject);
                    context.sendBridgeResult(jsonObject);
                }
                @Override
                public void onError(JSONObject result) {
                    // If the error payload cannot be converted, an empty object is sent instead so
                    // the page still gets a reply; that case is logged at info level with the
                    // empty object.
                    com.alibaba.fastjson.JSONObject jsonObject = null;
                    try{
                        jsonObject = NebulaHelper.convertJsonObject(result);
                    }catch (Exception e){
                        jsonObject = new com.alibaba.fastjson.JSONObject();
                        NebulaLog.logger().info("callMethod onError,module: {}, action: {},out:{}", moduleUnid, event.getAction(), jsonObject);
                    }
                    context.sendBridgeResult(jsonObject);
                }
                @Override
                public void notImplemented() {
                    NebulaLog.logger().error("module: {}, action: {},notImplemented",moduleUnid,event.getAction());
                    // An action the helper does not implement is answered with a failed result
                    // carrying no message.
                    context.sendBridgeResult(CommonResultHelper.obtainFailedResult(null));
                }
            });
            // The event is claimed at once even though its reply comes later through the callback.
            return true;
        }
        // Reached only after onRelease has nulled the helper, so released modules decline every
        // event.
        return false;
    }

    @Override
    public void onRelease() {
        NebulaLog.logger().error("module: {}, onRelease", moduleUnid);
        super.onRelease();
        // Releasing and nulling the helper makes later handleEvent calls return false.
        if(callMethodHelper != null) {
            callMethodHelper.release();
            callMethodHelper = null;
        }
        h5Page = null;
        // Removes the exact lambda stored in onH5ActivityResult, so activity results stop reaching
        // the released helper.
        H5ActivityResultManager.getInstance().remove(h5ActivityResult);
    }

    /**
     * 发送消息的方式
     *
     * @param data -
     * @param <Data>-
     */
    @Override
    public <Data> void sendMessage(Data data) {
        try{
            // Messages are dropped with a log when there is no page, web view or bridge to deliver
            // to, for example before any event has arrived or after onRelease.
            if(h5Page == null || h5Page.getWebView() == null){
                NebulaLog.logger().error("module: {}, sendMessage error,h5Page is null,data={}", moduleUnid, data);
                return;
            }
            if(h5Page.getBridge() == null){
                NebulaLog.logger().error("module: {}, sendMessage error,h5Page.getBridge() is null,data={}", moduleUnid, data);
                return;
            }
            // data must be an org.json JSONObject; any other type throws a ClassCastException,
            // which the catch below logs.
            com.alibaba.fastjson.JSONObject jsonObject = NebulaHelper.convertJsonObject((JSONObject) data);
            NebulaLog.logger().info("module: {}, sendMessage data={}", moduleUnid, jsonObject);
            String eventName = jsonObject.getString("eventName");
            // The payload carries eventName and an optional eventData object; without eventData
            // the event is sent to the web side with null data.
            com.alibaba.fastjson.JSONObject eventData = jsonObject.containsKey("eventData") ? jsonObject.getJSONObject("eventData") : null;
            h5Page.getBridge().sendDataWarpToWeb(eventName, eventData, null);
        }catch (Exception e){
            NebulaLog.logger().error("module: {}, sendMessage error",moduleUnid,e);
        }
    }

    /**
     * 监听 h5 activity 的回调
     */
    private void onH5ActivityResult(){
        // Each activity result goes to the helper with the application context; any exception is
        // logged at info level and swallowed.
        h5ActivityResult = (requestCode, resultCode, data) -> {
            try{
                NebulaLog.logger().info("onH5ActivityResult requestCode:{},resultCode={},data={}",requestCode,resultCode,data);
                callMethodHelper.sendActivityResult(LauncherApplicationAgent.getInstance().getApplicationContext(),requestCode,resultCode,data);
            }catch(Exception e){
                NebulaLog.logger().info("onH5ActivityResult error:{}",e.getMessage());
            }
        };
        H5ActivityResultManager.getInstance().put(h5ActivityResult);
    }

    /**
     * 埋点  vdn跳转与权限
     * @param url
     * @param pluginName
     * @param data
     */
    private void gioPluginInvoked(String url,String pluginName,com.alibaba.fastjson.JSONObject data){
        // Tracking stays off unless the stored trackingSwitch flag is true, and printLog calls are
        // never tracked.
        boolean trackingSwitch = UpStorageInjection.INSTANCE.getStorage().getBooleanValue("trackingSwitch",false);
        if(trackingSwitch && !"printLog".equalsIgnoreCase(pluginName)) {
            String traceUrl = NebulaHelper.parseUrl(url);
            boolean vdn = isVdnPlugin(pluginName);
            // Page-jump actions are tracked on every call; other actions only the first time for a
            // given plugin name and page.
            if(vdn || !hadTraced(pluginName,traceUrl)) {
                String eventId = "MB35194";
                Map<String, Object> map = new HashMap<>();
                // This array only fills the three placeholders of the log line below.
                Object[] objects = new Object[]{eventId,pluginName,map};
                // origin keeps just the argument worth recording: the jump target's main part for
                // page-jump actions, the requested permissions for permission actions, otherwise
                // an empty string.
                String origin = filterOriginData(vdn,pluginName,data);
                map.put("static_url", traceUrl);
                map.put("name", pluginName);
                map.put("origin", origin);
                map.put("browser", "hainer");
                NebulaLog.logger().info("Nebula gioPluginInvoked eventId:{},pluginName={},data={}", objects);
                UpEventTrace.trace(eventId, map);
            }else{
                NebulaLog.logger().info("Nebula gioPluginInvoked don't work, already traced,traceUrl={},pluginName={}", traceUrl, pluginName);
            }
        }else{
            NebulaLog.logger().info("Nebula gioPluginInvoked don't work trackingSwitch:{},pluginName={}", trackingSwitch, pluginName);
        }
    }

    private boolean isVdnPlugin(String pluginName){
        if(vdnActionArray.contains(pluginName)){
            return true;
        }
        return false;
    }

    private boolean hadTraced(String pluginName,String traceUrl){
        // Static cache on the manager, shared by every module instance, mapping plugin name to the
        // page URLs already tracked. The lookup also records the URL, so the first call for a pair
        // returns false and every later one returns true.
        HashMap< String, ArrayList< String > > pageCache= NebulaPluginsManager.tracePageCache;
        ArrayList<String> pluginCache = pageCache.get(pluginName);
        if(pluginCache == null){
            pluginCache = new ArrayList<>();
            pluginCache.add(traceUrl);
            pageCache.put(pluginName,pluginCache);
            return false;
        }
        if(pluginCache.contains(traceUrl)){
            return true;
        }else{
            pluginCache.add(traceUrl);
            return false;
        }
    }

    //只取有参考价值的参数
    private String filterOriginData(boolean vdn,String pluginName,com.alibaba.fastjson.JSONObject data){
        if(vdn){
            return filterVdnUrlData(data);
        }else{
            return filterPermissionData(pluginName,data);
        }
    }

    /**
     * On any failure, such as null data, the error is logged and the result stays as url held at
     * that point: empty, or the raw url if only shortening failed.
     */
    private String filterVdnUrlData(com.alibaba.fastjson.JSONObject data){
        String url = "";
        try{
            url = data.getString("url");
            url =  NebulaHelper.getMainPart(url);
        }catch (Exception e){
            NebulaLog.logger().error("Nebula gioPluginInvoked filterPageUrlData error",e);
        }
        return url;
    }


    private String filterPermissionData(String pluginName,com.alibaba.fastjson.JSONObject data){
        String result = "";
        try{
            // Query and request actions read the plural permissions key, the open-settings action
            // the singular permission key; any other action yields an empty string.
            if(permissionActionArray.contains(pluginName)) {
                result = data.getString("permissions");
            }else if(openSystemActionArray.contains(pluginName)){
                result = data.getString("permission");
            }
        }catch (Exception e){
            NebulaLog.logger().error("Nebula gioPluginInvoked filterPermissionData error",e);
        }
        return result;
    }
}
