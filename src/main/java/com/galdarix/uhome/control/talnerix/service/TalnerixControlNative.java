package com.galdarix.uhome.control.talnerix.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * Native bridge of the Talnerix control module: requests go to the native core as JSON, and its
 * answers come back through the user package receiver set on the BaseNative.
 */
public class TalnerixControlNative extends BaseNative {

    public native int callbackString(String json);
}
