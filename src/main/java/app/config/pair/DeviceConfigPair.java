/*
 * Bundles a BindStatus2 and a ConfigResult into one pair whose fields are set once and never
 * reassigned.
 */
package app.config.pair;

import com.galdarix.uhome.config.entity.ConfigResult;

public class DeviceConfigPair {

    public final BindStatus2 configParam;
    public final ConfigResult configResult;


    /**
     * Stores both references as given, with no null checks.
     */
    public DeviceConfigPair(BindStatus2 configParam, ConfigResult configResult) {
        this.configParam = configParam;
        this.configResult = configResult;
    }


    public BindStatus2 getConfigParam() {
        return configParam;
    }

    public ConfigResult getConfigResult() {
        return configResult;
    }
}
