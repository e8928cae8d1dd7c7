package com.galdarix.uhome.uplus.foundation.source.seasia;

import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteFamilyDataSource;

/**
 * South-East Asia's family server, reached like the remote family server (hosts by environment).
 */
public class SeAsiaFamilyDataSource extends RemoteFamilyDataSource {
    public SeAsiaFamilyDataSource(UpUserDomainEnv domainEnv) {
        super(domainEnv);
    }
}
