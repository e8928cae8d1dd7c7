/*
 * Records calls to SDK functions as "fun" nodes in a DI trace. Every overload of sendFunctionTrace
 * takes the time at once and defers the work to TraceUtils.lazyTrace. That work builds a
 * DITraceNode holding the timestamp, a JSON "ipm" map, a tk value and the USDK system tag, and
 * adds it to the trace. A class marked @Self sets user to 1, and with skip=true it is left out.
 * The setUserInfo overload reads the token, user id and identify through reflection, so it can
 * take any argument object.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.trace.Self;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FunctionTrace {

    /**
     * The device id defaults to "".
     */
    public static void sendFunctionTrace(String method, Object self) {
        sendFunctionTrace(method, "", self);
    }

    /**
     * This overload only reorders the arguments, so (method, self, deviceID) reaches the same path
     * as (method, deviceID, self).
     */
    public static void sendFunctionTrace(String method, Object self, String deviceID) {
        sendFunctionTrace(method, deviceID, self);
    }

    /**
     * 入参的类是否被 @Self 标注。
     */
    public static boolean selfInvoke(Object self) {
        return self != null && self.getClass().getAnnotation(Self.class) != null;
    }

    public static void sendFunctionTrace(String method, String deviceID, Object self) {
        // The SDK token is passed in the mobile parameter, which ends up as the node's tk field.
        sendFunctionTrace(method, deviceID, self, SDKRuntime.getInstance().getToken());
    }

    private static void sendFunctionTrace(String method, String deviceID, Object self, String mobile) {
        // The time is taken before the lazy call, so ts records when the call happened rather than
        // when the trace was built.
        long timeStamp = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> {
            uSDKLogger.d("method <%s> deviceid <%s> is self caller <%s>",
                    method == null ? "" : method,
                    deviceID == null ? "" : deviceID,
                    selfInvoke(self));

            // A @Self class with skip=true makes the task return early, so no node is recorded for
            // it.
            if (self != null) {
                Self sf = self.getClass().getAnnotation(Self.class);
                if (sf != null && sf.skip()) {
                    return; // 跳过 不参与统计
                }
            }
            // If createDITrace returns null, nothing is recorded.
            Trace trace = Trace.createDITrace();
            if (trace == null) {
                return;
            }
            // Function nodes always use the code "00000" here, whatever the call's outcome.
            DITraceNode node = new DITraceNode(
                    "fun",
                    method,
                    deviceID,
                    "00000",
                    VersionManager.getInstance().getSDKVersion());
            Map<String, Object> map = new HashMap<>(1);
            // For example, a caller whose class has @Self without skip is recorded as {"user":1},
            // and a null caller as {"user":0}.
            map.put("user", selfInvoke(self) ? 1 : 0);
            node.add("ts", String.valueOf(timeStamp));
            node.add("ipm", JSON.toJSONString(map));
            node.add("tk", mobile);
            node.add("sys", TraceNodeSystem.USDK.name());
            trace.addDITraceNode(node);
        });
    }

    /**
     * 上报 setUserInfo 调用
     */
    public static void sendFunctionTrace(Object args, String retCode, String mobile) {
        long timeStamp = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> {

            Trace trace = Trace.createDITrace();
            if (trace == null) {
                return;
            }
            DITraceNode node = new DITraceNode(
                    "fun",
                    "setUserInfo",
                    "",
                    retCode,
                    VersionManager.getInstance().getSDKVersion());
            Map<String, Object> map = new HashMap<>(3);
            // userInfo is 1 when an argument object was passed and 0 for null. The other three
            // entries are then all "".
            map.put("userInfo", args != null ? 1 : 0);
            map.put("token", getToken(args));
            map.put("userId", getUserId(args));
            map.put("identify", getIdentify(args));

            node.add("ts", String.valueOf(timeStamp));
            node.add("ipm", JSON.toJSONString(map));
            node.add("tk", mobile);
            node.add("sys", TraceNodeSystem.USDK.name());
            trace.addDITraceNode(node);
        });
    }

    private static String getToken(Object object) {
        if (object == null) {
            return "";
        }
        // getDeclaredMethod finds only methods declared on the argument's own class, not inherited
        // ones, and a failed lookup yields "".
        return getFieldValue(object, "getUserToken");
    }

    private static String getUserId(Object object) {
        if (object == null) {
            return "";
        }
        return getFieldValue(object, "getUserID");
    }

    private static String getIdentify(Object object) {
        if (object == null) {
            return "";
        }
        try {
            // getMethod finds only public methods, but these may be inherited.
            Method method = object.getClass().getMethod("getIdentify");
            Object obj = method.invoke(object);
            // Only an Integer result counts: for example, 3 becomes "3", and any other type or
            // null becomes "".
            if (obj instanceof Integer) {
                return String.valueOf((int) obj);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getFieldValue(Object object, String methodName) {
        try {
            Method method = object.getClass().getDeclaredMethod(methodName);
            Object obj = method.invoke(object);
            // A null return value becomes "", and anything else is recorded through toString().
            return obj == null ? "" : obj.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
