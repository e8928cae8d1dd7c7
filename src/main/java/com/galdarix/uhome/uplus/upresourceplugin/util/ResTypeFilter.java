/*
 * Resource filter for the plugin that matches a resource by comparing its type text with one
 * chosen UpResourceType.
 */
package com.galdarix.uhome.uplus.upresourceplugin.util;

import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

/**
 * 插件使用的资源过滤条件。
 */
public final class ResTypeFilter {

    private ResTypeFilter() {
    }

    /**
     * 按类型过滤；ALL_RES 接受全部资源。
     */
    public static class TypeFilter implements UpResourceFilter {

        private final UpResourceType type;

        public TypeFilter(UpResourceType type) {
            this.type = type;
        }

        @Override
        public boolean accept(UpResourceInfo info) {
            // A null info or a null filter type rejects everything; otherwise the filter type's
            // text must equal the info's type string exactly, so letter case matters.
            return info != null && type != null
                    && (type == UpResourceType.ALL_RES || type.getText().equals(info.getType()));
        }
    }
}
