/*
 * Keeps one process-wide set of user plugin dependencies: a UpUserDomain, a ClientId and a
 * FileDelegate. The domain and client id are fetched on the first getter call, from
 * UpUserDomainInjection and ClientId.getInstance, unless a setter has already installed a value.
 * The delegate starts as a FileDelegateImpl and can be replaced. init has an empty body.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin;

import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.plugin.upuserplugin.delegate.FileDelegate;
import com.galdarix.uhome.uplus.plugin.upuserplugin.delegate.FileDelegateImpl;

public class UpPluginUserManager {

    private UpUserDomain upUserDomain;

    private ClientId clientId;

    private FileDelegate delegate;

    private UpPluginUserManager() {
        // The delegate is created eagerly, so getDelegate returns non-null unless
        // setDelegate(null) was called.
        delegate = new FileDelegateImpl();
    }

    private static final class Singleton {
        private static final UpPluginUserManager INSTANCE = new UpPluginUserManager();
    }

    public FileDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(FileDelegate delegate) {
        this.delegate = delegate;
    }

    public static UpPluginUserManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void setUpUserDomain(UpUserDomain upUserDomain) {
        this.upUserDomain = upUserDomain;
    }

    public UpUserDomain getUpUserDomain() {
        if (upUserDomain == null) {
            upUserDomain = UpUserDomainInjection.provideUserDomain();
        }
        return upUserDomain;
    }

    public ClientId getClientId() {
        if (clientId == null) {
            clientId = ClientId.getInstance();
        }
        return clientId;
    }

    public void setClientId(ClientId clientId) {
        this.clientId = clientId;
    }

    public void init() {
    }

    /**
     * Unlike the other getters, this one caches nothing; each call asks UpUserDomainInjection for
     * a scheduler.
     */
    public UpScheduler getScheduler() {
        return UpUserDomainInjection.provideScheduler();
    }
}
