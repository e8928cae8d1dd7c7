/*
 * Holds one shortcut request, filled through the nested Builder. The id, name, image and detail
 * url are fixed when the Builder is made, and the rest are optional setters that can be chained in
 * any order before build. The constructor copies each Builder field once, so later setter calls on
 * the Builder do not reach a bean already built, though the trace parameter map is shared by
 * reference.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.model;

import java.util.Map;

/**
 * A desktop shortcut a page asks for: what it shows, where it leads, and its trace codes.
 */
public class ShortcutBean {
    /**
     * These four come from the Builder's constructor, so every built bean has them assigned,
     * though any may be null.
     */
    private final String id;
    private final String name;
    private final String imageStr;
    private final String detailUrl;
    /**
     * Optional values stay null or false unless their Builder setter was called.
     */
    private String describe;
    private boolean showCorner;
    private boolean needCheckUser;
    private String traceAddCode;
    private String traceCancelCode;
    private String traceClickCode;
    private String traceHelpCode;
    private Map<String, String> traceParam;

    /**
     * Private, so a bean can only be made through Builder.build.
     */
    private ShortcutBean(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.imageStr = builder.imageStr;
        this.detailUrl = builder.detailUrl;
        this.describe = builder.describe;
        this.showCorner = builder.showCorner;
        this.needCheckUser = builder.needCheckUser;
        this.traceAddCode = builder.traceAddCode;
        this.traceCancelCode = builder.traceCancelCode;
        this.traceClickCode = builder.traceClickCode;
        this.traceHelpCode = builder.traceHelpCode;
        this.traceParam = builder.traceParam;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageStr() {
        return imageStr;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * One Builder can call build several times; each bean gets the values the Builder held at that
     * moment.
     */
    public static class Builder {
        private final String id;
        private final String name;
        private final String imageStr;
        private final String detailUrl;
        private String describe;
        private boolean showCorner;
        private boolean needCheckUser;
        private String traceAddCode;
        private String traceCancelCode;
        private String traceClickCode;
        private String traceHelpCode;
        private Map<String, String> traceParam;

        /**
         * No checks here: a null or empty id, name, image or url is kept as given.
         */
        public Builder(String id, String name, String imageStr, String detailUrl) {
            this.id = id;
            this.name = name;
            this.imageStr = imageStr;
            this.detailUrl = detailUrl;
        }

        public Builder setDescribe(String describe) {
            this.describe = describe;
            return this;
        }

        /**
         * Named like a getter but sets the flag and returns the Builder for chaining.
         */
        public Builder isShowCorner(boolean showCorner) {
            this.showCorner = showCorner;
            return this;
        }

        public Builder setNeedCheckUser(boolean needCheckUser) {
            this.needCheckUser = needCheckUser;
            return this;
        }

        public Builder setTraceAddCode(String traceAddCode) {
            this.traceAddCode = traceAddCode;
            return this;
        }

        public Builder setTraceCancelCode(String traceCancelCode) {
            this.traceCancelCode = traceCancelCode;
            return this;
        }

        public Builder setTraceClickCode(String traceClickCode) {
            this.traceClickCode = traceClickCode;
            return this;
        }

        public Builder setTraceHelpCode(String traceHelpCode) {
            this.traceHelpCode = traceHelpCode;
            return this;
        }

        /**
         * The map itself is kept, not copied, so changing it after build also changes what the
         * bean holds.
         */
        public Builder setTraceParam(Map<String, String> traceParam) {
            this.traceParam = traceParam;
            return this;
        }

        /**
         * Example: new Builder(id, name, image, url).setDescribe(text).isShowCorner(true).build()
         * gives a bean with needCheckUser false and every trace code null.
         */
        public ShortcutBean build() {
            return new ShortcutBean(this);
        }
    }
}
