/*
 * Combines the ICallback contract and DeviceErrorCodes members in one type.
 */
package app.device.session;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface ResultCallback<T> extends ICallback<T>, DeviceErrorCodes {
}
