/*
 * Rewrites a page address whose main part has an entry in a map loaded from a JSON object, keeping
 * the old query parameters. It then sends the page back to VDNS so VirtualDomain runs the patches
 * again on the new address. One shared instance holds the map, which each load replaces whole.
 */
package com.galdarix.uhome.vdn.autopatch;

import android.net.Uri;

import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.navigator.PageUri;
import com.galdarix.uhome.vdn.navigator.Stage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地址链接映射：把旧的页面地址（主体部分）换成映射表中的新地址，原地址的参数保留。
 * 映射表为 JSON 对象，键为旧地址，值为新地址。
 */
public class AddressLinkTranslatePatch implements LogicPatch {
    private static final Logger LOGGER = LoggerFactory.getLogger("VirtualDomain");
    private static final AddressLinkTranslatePatch INSTANCE = new AddressLinkTranslatePatch();

    /**
     * Replaced as a whole and not changed after assignment, so readers see either the old map or
     * the new one.
     */
    private volatile Map<String, String> addressLinkMap = new HashMap<>();

    private AddressLinkTranslatePatch() {
    }

    public static AddressLinkTranslatePatch getInstance() {
        return INSTANCE;
    }

    /**
     * 读取映射表；读取或解析失败时映射表为空。
     */
    public void setAddressLinkMap(AssetFileLoad fileLoad) {
        Map<String, String> map = new HashMap<>();
        try {
            // An exception stops the reading; entries added before it are kept, and the partial
            // map still replaces the old one.
            JSONObject json = new JSONObject(fileLoad.load());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception e) {
            LOGGER.warn("AddressLinkTranslatePatch load map error: {}", e.toString());
        }
        addressLinkMap = map;
    }

    @Override
    public String getName() {
        return "AddressLinkTranslatePatch";
    }

    @Override
    public int getPriority() {
        // VirtualDomain orders patches by descending priority, so patches above 10 run before this
        // one.
        return 10;
    }

    @Override
    public boolean isNeedPatch(Page page) {
        return page != null && findTarget(page) != null;
    }

    @Override
    public boolean patch(Page page) {
        String target = findTarget(page);
        if (target == null) {
            return true;
        }
        Uri.Builder builder = Uri.parse(target).buildUpon();
        // Example: main part A with query a=1 and a map entry A to B gives B?a=1; parameters are
        // appended after any query B already has.
        for (Map.Entry<String, String> entry : page.getUri().getQuery().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String newUrl = builder.toString();
        LOGGER.info("AddressLinkTranslatePatch {} -> {}", page.getUri(), newUrl);
        page.getUri().set(PageUri.create(newUrl));
        page.getUri().setOriginPageInfo(newUrl);
        // Moving to VDNS restarts the patch run, but this patch is already applied for this
        // navigation, so a chain of entries A to B to C stops at B.
        page.moveToStage(Stage.VDNS);
        return true;
    }

    @Override
    public void removeTrigger(Page page) {
    }

    private String findTarget(Page page) {
        return addressLinkMap.get(page.getUri().getMainPart());
    }
}
