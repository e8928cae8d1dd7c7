package com.galdarix.uhome.config.json.notify;

/**
 * The configuration state as the module reports it (ConfigStateHandler tells it from the ucom one by its class).
 */
public class ModuleConfigStateNotify extends ConfigStateNotify {

}
