/*
 * Getter-only bean holding a data-source string and a list of ability names. Both stay null unless
 * something sets the fields.
 */
package com.galdarix.uhome.uplus.kit.upluskit.entity;

import java.util.List;

/**
 * 模块配置 "Push"：推送的数据来源和要注册的能力。
 */
public class UPPushConfig {

    private String dataSource;
    private List<String> registerAbilities;

    public String getDataSource() {
        return dataSource;
    }

    public List<String> getRegisterAbilities() {
        return registerAbilities;
    }
}
