/*
 * Exposes the system clipboard to H5 pages as four bridge actions: write text, read text, and add
 * or remove a listener that pushes each new clip back to the page. handleEvent matches the action
 * name without regard to case and routes it to one private handler, and returns false for any
 * other name. Each setClipboardListener call creates a listener, registers it with the activity's
 * ClipboardManager and stores it in listenerList. removeClipboardListener and onRelease walk that
 * list to detach the listeners. Every listener reports through checkValue, which classifies the
 * text and writes it into the one shared ret object before sending it on the bridge context
 * captured at registration.
 */
package com.galdarix.uhome.nebula.phone.clipboard;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;

import java.util.ArrayList;
import java.util.List;

public class UpClipBoardModule extends H5SimplePlugin {
    /**
     * Activity of the latest setClipboardListener call; onRelease gets its ClipboardManager from
     * it and does nothing while it is still null.
     */
    private Context eventContext;
    public static final String ACTION_SET = "setClipboard";
    public static final String ACTION_GET = "getClipboard";
    public static final String ACTION_SET_LISTENER = "setClipboardListener";
    public static final String ACTION_REMOVE_LISTENER = "removeClipboardListener";
    /**
     * Holds only the most recently created listener; earlier ones are reachable only through
     * listenerList.
     */
    private OnPrimaryClipChangedListener listener;
    private List<OnPrimaryClipChangedListener> listenerList;
    /**
     * A single object reused by every listener's checkValue: each report overwrites its value and
     * type keys, and every callback sends this same instance.
     */
    private JSONObject ret = new JSONObject();

    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
        NebulaLog.logger().info("UpClipBoardModule onInitialize");
        // setListener adds to this list without a null check, so it must exist before any event is
        // handled.
        listenerList = new ArrayList<OnPrimaryClipChangedListener>();
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // Only names registered here reach handleEvent; a name missing from this list never gets
        // to the checks below.
        filter.addAction(ACTION_SET);
        filter.addAction(ACTION_GET);
        filter.addAction(ACTION_SET_LISTENER);
        filter.addAction(ACTION_REMOVE_LISTENER);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        //处理接收到的H5事件
        NebulaLog.logger().info("module: {}, action: {}, param: {}", getClass().getSimpleName(), event.getAction(), event.getParam());
        String action = event.getAction();
        //设置剪切板
        if (action.equalsIgnoreCase(ACTION_SET)) {
            setClipBoard(event, context);
            return true;
        }
        //读取剪切板
        if (action.equalsIgnoreCase(ACTION_GET)) {
            getClipBoard(event, context);
            return true;
        }
        //设置剪切板监听器
        if (action.equalsIgnoreCase(ACTION_SET_LISTENER)) {
            setListener(event, context);
            return true;
        }
        //移除剪切板监听器
        if (action.equalsIgnoreCase(ACTION_REMOVE_LISTENER)) {
            removeListener(event, context);
            return true;
        }
        // Returning false leaves the event unclaimed by this plugin.
        return false;
    }

    private void setClipBoard(H5Event event, H5BridgeContext context) {
        try {
            // The result of NebulaHelper.optString for the value key is passed unchanged to
            // setText.
            String val = NebulaHelper.optString(event.getParam(), "value");
            ClipboardManager cmb = (ClipboardManager) event.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(val);
            //回调
            context.sendBridgeResult(CommonResultHelper.obtainSuccessResult(null));
        } catch (Exception e) {
            // Any exception, for example from a null activity, is answered with a failed bridge
            // result carrying the exception message, so the page's call still gets a reply.
            e.printStackTrace();
            NebulaLog.logger().error("setClipBoard exception",e);
            context.sendBridgeResult(CommonResultHelper.obtainFailedResult(e.getMessage()));

        }
    }

    private void getClipBoard(H5Event event, H5BridgeContext context) {
        ClipboardManager clip = (ClipboardManager) event.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence cs = clip.getText();
        String content = null;
        if (cs != null) {
            content = String.valueOf(cs);
        }
        JSONObject ret = new JSONObject();
        // Null clip text and empty text both become value "", so the page always gets a success
        // result that has a value key.
        if (!TextUtils.isEmpty(content)) {
            ret.put("value", content);
        } else {
            try {
                ret.put("value", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        context.sendBridgeResult(CommonResultHelper.obtainSuccessResult(ret));
    }

    /**
     * Earlier listeners are not removed, so after two calls each clipboard change fires two
     * callbacks, each on its own call's bridge context.
     */
    private void setListener(H5Event event, H5BridgeContext context) {
        eventContext = event.getActivity();
        ClipboardManager clipboard = (ClipboardManager) event.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        listener = new OnPrimaryClipChangedListener(event.getActivity(), context);
        clipboard.addPrimaryClipChangedListener(listener);
        listenerList.add(listener);
    }

    private void removeListener(H5Event event, H5BridgeContext context) {
        ClipboardManager clipboard = (ClipboardManager) event.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Detaches every listener stored by setClipboardListener calls. No bridge
        // result is sent.
        clipboard.removePrimaryClipChangedListener(listener);
        if (listenerList != null && !listenerList.isEmpty()) {
            for (OnPrimaryClipChangedListener l : listenerList) {
                // Each listener is detached through the clipboard service of the activity it was
                // created with, not the one of the current event.
                ClipboardManager cm = (ClipboardManager) l.context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.removePrimaryClipChangedListener(l);
            }
            listenerList.clear();
        }
    }

    /**
     * Keeps the activity and bridge context of the setClipboardListener call that created it, so
     * later clipboard changes are answered on that call's context.
     */
    private class OnPrimaryClipChangedListener implements android.content.ClipboardManager.OnPrimaryClipChangedListener {

        private Context context;
        private H5BridgeContext h5BridgeContext;

        private OnPrimaryClipChangedListener(Activity activity, H5BridgeContext context) {
            this.context = activity;
            this.h5BridgeContext = context;
        }

        @Override
        public void onPrimaryClipChanged() {
            // Without a context no clipboard can be read, so the change is dropped and the page
            // hears nothing.
            if (this.context == null) {
                return;
            }
            ClipboardManager cm = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            CharSequence cs = null;
            if (cm != null) {
                cs = cm.getText();
            }
            // Null or empty clip text is passed on as "", which matches none of the patterns and
            // is sent with type string.
            String content = "";
            if (!TextUtils.isEmpty(cs)) {
                content = cs.toString();
            }
            checkValue(content, h5BridgeContext);
        }
    }

    /**
     * Tests the text against the platform patterns in a fixed order (email, IP address, phone,
     * URL), and the first full match sets type. Text such as "hello" matches none and is sent as
     * type string. Each branch sends one result, so a change yields one message unless put throws.
     */
    private void checkValue(String value, H5BridgeContext h5BridgeContext) {
        try {
            if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                ret.put("value", value);
                ret.put("type", "email");
                h5BridgeContext.sendBridgeResult(ret);
            } else if (Patterns.IP_ADDRESS.matcher(value).matches()) {
                ret.put("value", value);
                ret.put("type", "ip_address");
                h5BridgeContext.sendBridgeResult(ret);
            } else if (Patterns.PHONE.matcher(value).matches()) {
                ret.put("value", value);
                ret.put("type", "phone");
                h5BridgeContext.sendBridgeResult(ret);
            } else if (Patterns.WEB_URL.matcher(value).matches()) {
                ret.put("value", value);
                ret.put("type", "url");
                h5BridgeContext.sendBridgeResult(ret);
            } else {
                ret.put("value", value);
                ret.put("type", "string");
                h5BridgeContext.sendBridgeResult(ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // With no recorded activity there is no clipboard service to detach from, so cleanup is
        // skipped entirely.
        if (eventContext == null) {
            return;
        }
        if (listenerList == null || listenerList.isEmpty()) {
            return;
        }
        // All listeners are removed through eventContext, the activity of the latest registration,
        // not each listener's own context.
        for (OnPrimaryClipChangedListener listener : listenerList) {
            ClipboardManager clipboard = (ClipboardManager) eventContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(listener);
        }
        listenerList.clear();
    }
}
