/*
 * Predicates over UpResourceInfo for the resource list queries. ActiveFilter, TypeFilter and the
 * name containment filter each test one property, and ListFilter combines other filters with AND.
 * Every filter here except ListFilter rejects a null info.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.List;

/**
 * 资源过滤条件。
 */
public interface UpResourceFilter {

    boolean accept(UpResourceInfo info);

    /**
     * 已安装的资源。
     */
    class ActiveFilter implements UpResourceFilter {
        @Override
        public boolean accept(UpResourceInfo info) {
            // A null info is rejected; otherwise the info's own active flag decides.
            return info != null && info.isActive();
        }
    }

    /**
     * 按类型过滤，ALL_RES 或 null 时不限类型。
     */
    class TypeFilter implements UpResourceFilter {

        private final UpResourceType type;

        public TypeFilter(UpResourceType type) {
            this.type = type;
        }

        @Override
        public boolean accept(UpResourceInfo info) {
            if (info == null) {
                return false;
            }
            // A null type or ALL_RES accepts every non-null info. Otherwise the type's text must
            // equal the info's type, where two nulls count as equal.
            return type == null || type == UpResourceType.ALL_RES || UpResourceHelper.equals(type.getText(), info.getType());
        }
    }

    /**
     * 按文本包含关系过滤，取什么文本由子类决定。
     */
    abstract class TextFilter implements UpResourceFilter {

        private final String text;

        public TextFilter(String text) {
            this.text = text;
        }

        public abstract String getTextFromInfo(UpResourceInfo info);

        @Override
        public boolean accept(UpResourceInfo info) {
            if (info == null) {
                return false;
            }
            String value = getTextFromInfo(info);
            // Substring match: the filter text om accepts the name home. An empty filter text
            // accepts any non-null value, and a null on either side rejects.
            return value != null && text != null && value.contains(text);
        }
    }

    /**
     * 按名称过滤（包含）。
     */
    class NameFilter extends TextFilter {

        public NameFilter(String name) {
            super(name);
        }

        @Override
        public String getTextFromInfo(UpResourceInfo info) {
            // info is never null here, because accept returns before calling this.
            return info.getName();
        }
    }

    /**
     * 同时满足列表中全部条件，列表中的 null 不参与。
     */
    class ListFilter implements UpResourceFilter {

        private final List<UpResourceFilter> filters;

        public ListFilter(List<UpResourceFilter> filters) {
            this.filters = filters;
        }

        @Override
        public boolean accept(UpResourceInfo info) {
            // A null or empty list accepts everything, including a null info. The first filter
            // that rejects ends the loop with false.
            if (filters != null) {
                for (UpResourceFilter filter : filters) {
                    if (filter != null && !filter.accept(info)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
