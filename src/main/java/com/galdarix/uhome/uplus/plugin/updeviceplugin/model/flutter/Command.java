package com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter;

/**
 * One name/value command of an operation.
 */
public class Command {
    private final String name;
    private final String value;

    public Command(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Command{name='" + name + "', value='" + value + "'}";
    }
}
