/*
 * Singleton that asks a replaceable Provider for the client id each time get is called, passing
 * AppContext's Context; nothing is cached.
 */
package com.galdarix.uhome.upbase.util;

import android.content.Context;

import com.galdarix.uhome.upbase.AppContext;

/**
 * 客户端 id，由设置的 Provider 提供；未设置时为 null。
 */
public final class ClientId {
    private static final ClientId INSTANCE = new ClientId();

    private volatile Provider provider;

    private ClientId() {
    }

    public static ClientId getInstance() {
        return INSTANCE;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public String get() {
        // Reading the volatile field once means a concurrent setProvider cannot swap providers
        // between the null check and the call.
        Provider current = provider;
        return current == null ? null : current.getClientId(AppContext.getContext());
    }

    public interface Provider {
        String getClientId(Context context);
    }
}
