package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * The value of a read attribute, with the result code.
 */
public interface IuSDKReadAttributeCallback {

    void onAttributeRead(uSDKErrorConst result, String value);
}
