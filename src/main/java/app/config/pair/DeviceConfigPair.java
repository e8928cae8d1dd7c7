package app.config.pair;

import com.galdarix.uhome.config.entity.ConfigResult;

/**
 * Holds one param and result, fixed at construction; either may be null, nothing checks.
 */
public class DeviceConfigPair {

    public final ConfigParam configParam;
    public final ConfigResult configResult;


    public DeviceConfigPair(ConfigParam configParam, ConfigResult configResult) {
        this.configParam = configParam;
        this.configResult = configResult;
    }


    /**
     * Returns the same reference as the public final field.
     */
    public ConfigParam getConfigParam() {
        return configParam;
    }

    public ConfigResult getConfigResult() {
        return configResult;
    }
}
