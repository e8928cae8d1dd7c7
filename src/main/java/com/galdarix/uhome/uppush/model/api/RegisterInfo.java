/*
 * The push-id registration body, filled once by its constructor into final fields. It has no
 * getters, so its fields reach the server through the request-body serialisation and reach the log
 * through toString.
 */
package com.galdarix.uhome.uppush.model.api;

import java.util.List;

/**
 * Body of the push id registration.
 */
public class RegisterInfo {

    private final String pushId;
    private final int channel;
    private final String clientId;
    private final String appVersion;
    private final String phoneModel;
    private final String osVersion;
    /**
     * Ability names as built by UpModelProvider. The list is stored as passed, not copied.
     */
    private final List<String> abilities;

    public RegisterInfo(String pushId, int channel, String clientId, String appVersion,
                        String phoneModel, String osVersion, List<String> abilities) {
        this.pushId = pushId;
        this.channel = channel;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.phoneModel = phoneModel;
        this.osVersion = osVersion;
        this.abilities = abilities;
    }

    @Override
    public String toString() {
        // Logs every field, the push id included.
        return "RegisterInfo{pushId='" + pushId + "', channel=" + channel + ", clientId='" + clientId
                + "', appVersion='" + appVersion + "', phoneModel='" + phoneModel + "', osVersion='"
                + osVersion + "', abilities=" + abilities + '}';
    }
}
