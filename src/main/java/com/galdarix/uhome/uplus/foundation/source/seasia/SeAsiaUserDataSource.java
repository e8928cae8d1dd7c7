package com.galdarix.uhome.uplus.foundation.source.seasia;

import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteUserDataSource;

/**
 * South-East Asia's user centre, reached like the remote user centre (hosts by environment).
 */
public class SeAsiaUserDataSource extends RemoteUserDataSource {
    public SeAsiaUserDataSource(UpUserDomainEnv domainEnv) {
        super(domainEnv);
    }
}
