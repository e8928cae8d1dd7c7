package com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter;

/**
 * One name/value command of an operation: the device plugin library's
 * {@link com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command}.
 */
public class Command extends com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command {

    public Command(String name, String value) {
        super(name, value);
    }
}
