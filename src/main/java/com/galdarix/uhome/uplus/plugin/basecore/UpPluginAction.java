/*
 * Base class for one plugin action. It holds the platform, a result callback, a change listener
 * and the current event name, and builds the JSON payloads sent through them. Results go to the
 * callback through onResult, while change events built by createChangedData go to the listener
 * through onChanged. release detaches the callback, listener, event name and subscriber manager
 * but keeps the platform reference.
 */
package com.galdarix.uhome.uplus.plugin.basecore;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpPluginAction is developer define for notity cache
 */

public abstract class UpPluginAction {
    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_EVENT_DATA = "eventData";

    /**
     * Each reference stays null until its setter runs and is set back to null by release, which is
     * why every getter checks for null.
     */
    protected AtomicReference<UpPluginSubscriberManager> subscriberManager;
    private AtomicReference<PluginPlatform> pluginPlatformRef;
    private AtomicReference<UpJsonResultCallback> callbackRef;
    private AtomicReference<UpJsonResultCallback> listenerRef;

    private AtomicReference<String> eventNameRef;

    public boolean isListener(){
        return false;
    }

    /**
     * Stores the "eventName" value from the arguments so that getEventName returns it afterwards;
     * the base execute calls this.
     */
    protected String parseAndSetEventName(JSONObject arguments) {
        final String eventName = JsonUtil.optString(arguments, KEY_EVENT_NAME);
        eventNameRef = new AtomicReference<>(eventName);
        return eventName;
    }

    public String getEventName() {
        return (eventNameRef == null) ? null : eventNameRef.get();
    }

    public UpJsonResultCallback getCallback(){
        return (callbackRef == null) ? null : callbackRef.get();
    }

    public UpJsonResultCallback getListener(){
        return (listenerRef == null) ? null : listenerRef.get();
    }

    public PluginPlatform getPluginPlatform() {
        return (pluginPlatformRef == null) ? null : pluginPlatformRef.get();
    }

    protected void setPluginPlatform(PluginPlatform pluginPlatform) {
        pluginPlatformRef = new AtomicReference<>(pluginPlatform);
    }

    /**
     * Each setter replaces the whole reference rather than updating the old one.
     */
    public void setCallback(UpJsonResultCallback callback){
        this.callbackRef = new AtomicReference<>(callback);
    }

    public void setListener(UpJsonResultCallback listener){
        this.listenerRef = new AtomicReference<>(listener);
    }

    public void setSubscriptionManager(UpPluginSubscriberManager subscriberManager) {
        this.subscriberManager =  new AtomicReference<>(subscriberManager);
    }

    protected void onResult(JSONObject jsonObject){
        // Without a callback the result is dropped without notice.
        if(getCallback() != null){
            getCallback().onResult(jsonObject);
        }
    }

    public void onChanged(JSONObject jsonObject){
        if(getListener() != null){
            getListener().onResult(jsonObject);
        }
    }

    /**
     * @param pluginUnid plugin id
     * @param arguments method arguments for JSONObject
     * @param activity for Activitys
     *
     */
    public void execute(final String pluginUnid, final JSONObject arguments, final Activity activity){
        // Here the only work is recording the event name from the arguments.
        parseAndSetEventName(arguments);
    }

    /**
     * release the action cache for avoid memory leak
     */
    public void release(){
        // The subscriber manager is released and dropped only when it and its value are both set.
        if (subscriberManager != null && subscriberManager.get() != null) {
            subscriberManager.get().release();
            subscriberManager = null;
        }

        if (listenerRef != null) {
            listenerRef = null;
        }

        if (callbackRef != null) {
            callbackRef = null;
        }

        if (eventNameRef != null) {
            eventNameRef = null;
        }
    }

    /**
     * the action name
     */
    public abstract String getAction();

    /**
     * create failed result
     *
     */
    protected JSONObject createFailureResult(String codeMessage, String dataMessage) {
        // A failure result carries the caller's code and message with no extra payload.
        return ResultUtil.createJsonResult(codeMessage, dataMessage, null);
    }

    /**
     * create success result
     *
     */
    protected <ExtraData> JSONObject createSuccessResult(ExtraData extraData) {
        // A success result always carries the code "000000" and the SUCCESS name, with extraData
        // as its payload.
        return ResultUtil.createJsonResult("000000", UpBaseCode.SUCCESS.name(), extraData);
    }

    public JSONObject createChangedData(String eventName, JSONObject eventData) {
        final JSONObject returnValue = new JSONObject();
        try {
            JsonUtils.put(returnValue, KEY_EVENT_NAME, eventName);
            // A null eventData leaves the key out; for example, ("refresh", null) gives
            // {"eventName":"refresh"}.
            if (eventData != null) {
                JsonUtils.put(returnValue, KEY_EVENT_DATA, eventData);
            }
        } catch (JSONException e) {
            Log.logger().warn(e.getMessage(), e);
        }
        return returnValue;
    }

}
