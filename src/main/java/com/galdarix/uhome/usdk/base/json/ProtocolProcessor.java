package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.parser.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The protocol table of the native message channel. A packet is a JSON object whose keys are
 * protocol names, e.g. {"module_start_resp": {"sn": 3, "errNo": 0}}; each name is registered with
 * the class (response or notification) its value is read into, and each request class with the
 * response class that answers it.
 */
public class ProtocolProcessor {

    private static final Map<String, Class<? extends InComing>> PROTOCOL_CLASSES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, String> CLASS_PROTOCOLS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<? extends BasicResp>> RESPONSE_CLASSES = new ConcurrentHashMap<>();

    private ProtocolProcessor() {
    }

    /**
     * Reads packets named protocol into clazz. Registering a name again replaces its class.
     */
    public static void registerProtocol(String protocol, Class<? extends InComing> clazz) {
        if (protocol == null || clazz == null) {
            return;
        }
        PROTOCOL_CLASSES.put(protocol, clazz);
        CLASS_PROTOCOLS.put(clazz, protocol);
    }

    /**
     * Records that requests of reqClass are answered by respClass.
     */
    public static void registerProtocolChecker(Class<? extends BasicReq> reqClass, Class<? extends BasicResp> respClass) {
        if (reqClass == null || respClass == null) {
            return;
        }
        RESPONSE_CLASSES.put(reqClass, respClass);
    }

    /**
     * The protocol name registered for clazz, null when it has none.
     */
    public static String getProtocol(Class<?> clazz) {
        return clazz == null ? null : CLASS_PROTOCOLS.get(clazz);
    }

    /**
     * The response class that answers requests of reqClass, null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BasicResp> Class<T> getResponseClass(Class<? extends BasicReq> reqClass) {
        return reqClass == null ? null : (Class<T>) RESPONSE_CLASSES.get(reqClass);
    }

    /**
     * Reads every registered protocol of a packet into its class, in the packet's order; names
     * that are not registered are skipped. Malformed JSON throws.
     */
    public static List<InComing> parser(String packet) {
        List<InComing> result = new ArrayList<>();
        JSONObject root = JSON.parseObject(packet, Feature.OrderedField);
        if (root == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : root.entrySet()) {
            Class<? extends InComing> clazz = PROTOCOL_CLASSES.get(entry.getKey());
            if (clazz == null) {
                uSDKLogger.w("protocol %s is not registered, skip it", entry.getKey());
                continue;
            }
            // parsed from its text: JSONObject.toJavaObject can't create the non-static inner DTOs
            // some packets have (OneKeyConnectDeviceAddNotify)
            Object value = entry.getValue();
            InComing inComing = JSON.parseObject(value instanceof JSONObject
                    ? ((JSONObject) value).toJSONString() : String.valueOf(value), clazz);
            if (inComing != null) {
                result.add(inComing);
            }
        }
        return result;
    }
}
