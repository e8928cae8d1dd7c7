package com.galdarix.uhome.uplus.plugin.basecore.call;

/**
 * Carries the changes a listener action pushes to its platform.
 */
public interface MessageChannel {
    <Data> void sendMessage(Data data);
}
