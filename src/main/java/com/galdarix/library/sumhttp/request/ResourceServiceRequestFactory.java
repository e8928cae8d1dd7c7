package com.galdarix.library.sumhttp.request;

/**
 * Requests to the resource service (e.g. monitor images): the url and headers go out as the
 * caller set them, with no sign.
 */
class ResourceServiceRequestFactory extends AbstractFactory {

    private ResourceServiceRequestFactory(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractBuilder<Builder, ResourceServiceRequestFactory> {

        @Override
        public ResourceServiceRequestFactory build() {
            return new ResourceServiceRequestFactory(this);
        }
    }
}
