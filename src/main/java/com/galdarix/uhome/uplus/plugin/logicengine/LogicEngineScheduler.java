package com.galdarix.uhome.uplus.plugin.logicengine;

import com.galdarix.uhome.updevice.UpAndroidScheduler;

/**
 * Schedulers of the logic engine actions: the device layer's Android schedulers.
 */
class LogicEngineScheduler extends UpAndroidScheduler {
}
