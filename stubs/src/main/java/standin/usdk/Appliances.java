package standin.usdk;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the device core stand-in (see NativeCore): the simulated appliances the core talks to,
 * read from the settings file standin/usdk/appliances.json of this module. Each keeps its state
 * (network, binding, attributes, alarms, firmware) for the life of the class loader.
 */
final class Appliances {

    private static final String SETTINGS = "standin/usdk/appliances.json";
    private static volatile List<Appliance> all;

    private Appliances() {
    }

    static List<Appliance> all() {
        List<Appliance> list = all;
        if (list == null) {
            synchronized (Appliances.class) {
                if (all == null) {
                    all = load();
                }
                list = all;
            }
        }
        return list;
    }

    /** The appliance of a device id, BLE device id or product type id (uplusId); null if none. */
    static Appliance find(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Appliance a : all()) {
            if (id.equalsIgnoreCase(a.devId) || id.equalsIgnoreCase(a.bleDevId) || id.equals(a.uplusId)
                    || id.equalsIgnoreCase(a.mac)) {
                return a;
            }
        }
        return null;
    }

    private static List<Appliance> load() {
        try (InputStream in = Appliances.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in == null) {
                throw new IllegalStateException("missing " + SETTINGS);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            JSONObject root = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
            List<Appliance> list = new ArrayList<>();
            JSONArray items = root.getJSONArray("appliances");
            for (int i = 0; i < items.size(); i++) {
                list.add(new Appliance(items.getJSONObject(i)));
            }
            return Collections.unmodifiableList(list);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + SETTINGS, e);
        }
    }

    static final class Appliance {
        final String devId;
        final String uplusId;
        final String typeId;
        final String productCode;
        final String name;
        final String link;
        final String linkProtocol;
        final String mac;
        final String bleDevId;
        /** the company id a broadcast-only appliance (link bleAdv) names in its adverts; null for others */
        final String companyId;
        /**
         * the protocol version its adverts name (protVers), "2.0" unless set; the SDK reads it as a whole number
         * for a BLE device's FOTA function version (2 above 5) and a router update's config version
         */
        final String protVers;
        final int protocolType;
        final String hardwareVer;
        /** the software type of its Wi-Fi module, which module firmware is offered for; null if it reports none */
        final String softwareType;
        final String localKey;
        final String softApSsid;
        /** the config the appliance waits for while not on a network: softap, smartlink, ble or gateway (a gateway's pairing) */
        final String configMode;
        /**
         * a Wi-Fi appliance waiting for BLE config that binds itself, with the bind code the config brings, to the
         * code's user once it is on the Wi-Fi; its BLE adverts say so (accessoryWifi, selfBind, bind-code protocol 2)
         */
        final boolean selfBind;
        /**
         * a self-binding appliance that may be bound over BLE before it has Wi-Fi (bind without Wi-Fi): it
         * advertises config protocol 5 and binding mode 8 (soft-AP, BLE, without Wi-Fi)
         */
        final boolean bindWithoutWifi;
        /**
         * a self-binding appliance that may be configured in a batch bind: it advertises config protocol 5 and
         * binding mode 9 (a function code above 7: batch-capable; soft-AP and BLE)
         */
        final boolean batchBind;
        /** the new direct link verification it waits to be bound with while on the network (0 code, 1 manual, 2 none); null if none */
        final Integer verificationMethod;
        /** the code a new direct link appliance of verification method 0 shows on its display */
        final String verificationCode;
        /** the network quality the appliance measures (strength, lrtt, lplr, rrtt, rplr); null if it doesn't */
        final Map<String, Object> linkQuality;
        /** the gateway a sub-device pairs with (configMode gateway) and is reached through (null for others): online while it is */
        final String gateway;
        /**
         * the module (its id: the IMEI, and its type) of an appliance with its own mobile link (link cellular, no
         * Wi-Fi or BLE config), under which it opens its bind window in the cloud while unbound; null for others
         */
        final String moduleId;
        final String moduleType;
        /** the HRDP device model (HRDPDevModel) of an appliance the native HRDP module reaches on the LAN; null if none */
        final Integer hrdpModel;
        /** the access points an appliance waiting for config sees and reports over BLE (ssid, bssid hex, rssi as the chip measures it, channel, encryption_bits); null if it can't */
        final List<Map<String, Object>> apList;
        final Map<String, List<String>> operations = new LinkedHashMap<>();
        /** alarm name -> the attribute whose value "true" raises it */
        final Map<String, String> alarms = new LinkedHashMap<>();

        private final Map<String, String> attributes = new LinkedHashMap<>();
        private String ip;
        private String softwareVer;
        private boolean configured;
        private boolean bound;
        private boolean online;
        private boolean connected;
        /** module -> the id the SDK connected the appliance under there (e.g. the MAC it names an unbound one by) */
        private final Map<String, String> linkIds = new HashMap<>();
        private int sleepState;
        private String ssid = "";

        Appliance(JSONObject settings) {
            devId = settings.getString("devId");
            uplusId = settings.getString("uplusId");
            typeId = settings.getString("typeId");
            productCode = settings.getString("productCode");
            name = settings.getString("name");
            link = settings.getString("link");
            linkProtocol = settings.getString("linkProtocol");
            mac = settings.getString("mac");
            bleDevId = settings.getString("bleDevId");
            companyId = settings.getString("companyId");
            protVers = settings.containsKey("protVers") ? settings.getString("protVers") : "2.0";
            protocolType = settings.getIntValue("protocolType");
            hardwareVer = settings.getString("hardwareVer");
            softwareType = settings.getString("softwareType");
            localKey = settings.getString("localKey");
            softApSsid = settings.getString("softApSsid");
            configMode = settings.getString("configMode");
            selfBind = settings.getBooleanValue("selfBind");
            bindWithoutWifi = settings.getBooleanValue("bindWithoutWifi");
            batchBind = settings.getBooleanValue("batchBind");
            linkQuality = settings.getJSONObject("linkQuality");
            verificationMethod = settings.getInteger("verificationMethod");
            verificationCode = settings.getString("verificationCode");
            gateway = settings.getString("gateway");
            hrdpModel = settings.getInteger("hrdp");
            moduleId = settings.getString("moduleId");
            moduleType = settings.getString("moduleType");
            apList = settings.containsKey("apList") ? new ArrayList<>() : null;
            for (int i = 0; apList != null && i < settings.getJSONArray("apList").size(); i++) {
                apList.add(settings.getJSONArray("apList").getJSONObject(i));
            }
            ip = settings.getString("ip");
            softwareVer = settings.getString("softwareVer");
            configured = settings.getBooleanValue("configured");
            online = settings.getBooleanValue("online");
            for (Map.Entry<String, Object> e : settings.getJSONObject("attributes").entrySet()) {
                attributes.put(e.getKey(), String.valueOf(e.getValue()));
            }
            JSONObject ops = settings.getJSONObject("operations");
            for (String op : ops.keySet()) {
                operations.put(op, ops.getJSONArray(op).toJavaList(String.class));
            }
            JSONObject alarmSettings = settings.getJSONObject("alarms");
            for (String alarm : alarmSettings.keySet()) {
                alarms.put(alarm, alarmSettings.getString(alarm));
            }
        }

        synchronized String attribute(String attr) {
            return attributes.get(attr);
        }

        synchronized Map<String, String> attributes() {
            return new LinkedHashMap<>(attributes);
        }

        /** Sets the values; returns the ones that changed (empty when none did). */
        synchronized Map<String, String> write(Map<String, String> values) {
            Map<String, String> changed = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (!e.getValue().equals(attributes.put(e.getKey(), e.getValue()))) {
                    changed.put(e.getKey(), e.getValue());
                }
            }
            return changed;
        }

        synchronized boolean has(String attr) {
            return attributes.containsKey(attr);
        }

        /** The alarms raised now: alarm name -> "true". */
        synchronized Map<String, String> raisedAlarms() {
            Map<String, String> raised = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : alarms.entrySet()) {
                if ("true".equals(attributes.get(e.getValue()))) {
                    raised.put(e.getKey(), "true");
                }
            }
            return raised;
        }

        synchronized String ip() {
            return ip;
        }

        synchronized String softwareVer() {
            return softwareVer;
        }

        synchronized void setSoftwareVer(String version) {
            softwareVer = version;
        }

        synchronized boolean configured() {
            return configured;
        }

        synchronized String ssid() {
            return ssid;
        }

        /** The appliance joins the given Wi-Fi and gets an address on it. */
        synchronized void joinWifi(String network) {
            configured = true;
            ssid = network == null ? "" : network;
            if (ip == null || ip.isEmpty()) {
                ip = "192.168.1." + (30 + (devId.hashCode() & 0x3f));
            }
        }

        synchronized boolean bound() {
            return bound;
        }

        synchronized void setBound(boolean value) {
            bound = value;
        }

        synchronized boolean online() {
            return online && (gateway == null || find(gateway) != null && find(gateway).online());
        }

        synchronized void setOnline(boolean value) {
            online = value;
        }

        synchronized boolean connected() {
            return connected;
        }

        synchronized void setConnected(boolean value) {
            connected = value;
        }

        /** The id the core reports the appliance under in a module: the one the SDK connected it under there. */
        synchronized String linkId(String module) {
            String id = linkIds.get(module);
            return id != null ? id : devId;
        }

        synchronized void connectedAs(String module, String id) {
            linkIds.put(module, id);
        }

        synchronized int sleepState() {
            return sleepState;
        }

        synchronized void setSleepState(int state) {
            sleepState = state;
        }
    }
}
