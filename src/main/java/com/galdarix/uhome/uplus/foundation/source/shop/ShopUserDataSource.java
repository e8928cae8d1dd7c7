package com.galdarix.uhome.uplus.foundation.source.shop;

import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteUserDataSource;

/**
 * The shop app's user centre, reached like the remote user centre (hosts by environment).
 */
public class ShopUserDataSource extends RemoteUserDataSource {
    public ShopUserDataSource(UpUserDomainEnv domainEnv) {
        super(domainEnv);
    }
}
