package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Attribute names kept out of the models sent to Dart: the comma separated storage value under
 * KEY. No server endpoint for this list is in the tree, so nothing is filtered until it is set.
 */
public class AttributeFilter {
    public static final String KEY = "updeviceplugin_filter_attributes";
    private static volatile Set<String> filterNames = Collections.emptySet();

    public static void getFilterAttributeFromServer() {
        try {
            UpStorage storage = UpStorageInjection.INSTANCE.getStorage();
            String value = storage.getStringValue(KEY, "");
            Set<String> names = new HashSet<>();
            for (String name : (value == null ? "" : value).split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
            filterNames = names;
        } catch (Exception e) {
            Log.logger().warn("AttributeFilter storage not ready", e);
        }
    }

    public static boolean isFiltered(String name) {
        return name != null && filterNames.contains(name);
    }
}
