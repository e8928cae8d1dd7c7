/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the resource servers: the
 * resource lists of the South-East Asia server (/sea/resources/...) and of the OMS server
 * (/omsappapi/resource/v1/...), answered from the stand-in's resource packages. Each listed package
 * names the URL where the stand-in serves its file. The consent screen's agreement pages
 * (.../user-privacy/privacyagreement_<lang>.html, useragreement_<lang>.html, _gray for gray mode)
 * are plain pages of the stand-in's own text.
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ResourcePaths {

    private static final Pattern AGREEMENT = Pattern.compile(".*/(privacy|user)agreement_[A-Za-z-]+(_gray)?\\.html");

    private ResourcePaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        for (String prefix : new String[]{"/sea/resources/", "/sea/resources/test/"}) {
            boolean seAsia = true;
            cloud.on(prefix + "normalResList", request -> list(state, request.json(), false, seAsia));
            cloud.on(prefix + "deviceResList", request -> list(state, request.json(), true, seAsia));
            cloud.on(prefix + "deviceCfgList", request -> list(state, request.json(), true, seAsia));
        }
        for (String prefix : new String[]{"/omsappapi/resource/v1/", "/omsappapi/resource/v1/test/"}) {
            boolean seAsia = false;
            cloud.on(prefix + "formerResList", request -> list(state, request.json(), false, seAsia));
            cloud.on(prefix + "normalResList", request -> list(state, request.json(), false, seAsia));
            cloud.on(prefix + "deviceResList", request -> list(state, request.json(), true, seAsia));
            cloud.on(prefix + "deviceCfgList", request -> list(state, request.json(), true, seAsia));
        }
        cloud.onPrefix(CloudState.FILES + "app-sea/common/user-privacy/", request -> {
            Matcher page = AGREEMENT.matcher(request.path());
            if (!page.matches()) {
                return CloudReply.status(404, "no such file");
            }
            String title = page.group(1).equals("privacy") ? "Privacy Policy" : "User Agreement";
            return CloudReply.bytes(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>The cloud stand-in's own page, not the app maker's " + title + ".</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });
    }

    /**
     * The packages of the requested type (all for a blank type) with the requested name; a device
     * request matches the name against the model, type id or product number it gives.
     */
    private static CloudReply list(CloudState state, JSONObject body, boolean device, boolean seAsia) {
        String type = str(body, "resType");
        List<String> names = new ArrayList<>();
        if (device) {
            for (String key : new String[]{"model", "typeId", "prodNo"}) {
                if (!str(body, key).isEmpty()) {
                    names.add(str(body, key));
                }
            }
        } else {
            names.add(str(body, "name"));
        }
        List<Map<String, Object>> resources = new ArrayList<>();
        for (CloudState.Resource resource : state.resources(type.isEmpty() ? null : type)) {
            if (!names.contains(resource.name())) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", resource.name());
            item.put("resType", resource.type());
            item.put("resVersion", resource.version());
            item.put("resUrl", resource.url());
            item.put("md5", resource.md5());
            if (device) {
                item.put("model", body.getString("model"));
                item.put("typeId", body.getString("typeId"));
                item.put("prodNo", body.getString("prodNo"));
            }
            resources.add(item);
        }
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("appId", "");
        pack.put("appVersion", "");
        pack.put(seAsia ? "resources" : "resource", resources);
        return CloudReply.ok(pack);
    }

    private static String str(JSONObject body, String key) {
        String value = body.getString(key);
        return value == null ? "" : value;
    }
}
