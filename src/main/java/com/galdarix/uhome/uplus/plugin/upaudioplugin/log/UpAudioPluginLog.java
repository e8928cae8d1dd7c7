/*
 * The audio plugin's code logs through one slf4j logger, which UpLoggerManager creates when this
 * class first loads.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.log;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class UpAudioPluginLog {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("UpAudioPlugin");

    public static Logger logger() {
        return logger;
    }
}
