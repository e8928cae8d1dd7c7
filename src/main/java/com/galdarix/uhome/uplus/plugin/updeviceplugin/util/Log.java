/*
 * The device plugin's code logs through one slf4j logger, which UpLoggerManager creates when this
 * class first loads.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.util;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

public class Log {

    private static Logger logger = UpLoggerManager.getInstance().createLogger("UpDevicePlugin");

    public static Logger logger() {
        return logger;
    }
}
