/*
 * Picks one language's entry from a map keyed by language code.
 */
package com.galdarix.uhome.uppermission.config;

import com.galdarix.uhome.uppermission.PermissionManager;

import java.util.Locale;
import java.util.Map;

/**
 * 按当前语言取文案，当前语言没有时用默认语言（PermissionManager.CONFIG_DEFAULT_LANG）。
 */
final class DocLanguage {
    private DocLanguage() {
    }

    static <T> T select(Map<String, T> docs) {
        if (docs == null) {
            return null;
        }
        // Example: on a device whose language code is en, an en entry wins; without one, the
        // default key's entry is returned, or null.
        T doc = docs.get(Locale.getDefault().getLanguage());
        return doc != null ? doc : docs.get(PermissionManager.CONFIG_DEFAULT_LANG);
    }
}
