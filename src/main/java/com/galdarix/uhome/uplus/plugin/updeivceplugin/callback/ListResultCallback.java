/*
 * Callback whose result data is a list of T.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.callback;

import java.util.List;

public interface ListResultCallback<T> extends UpDeviceResultCallback<List<T>> {
}
