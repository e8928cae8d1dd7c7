/*
 * Extends the SDK batch bind callback with a query for the seconds left before the batch deadline.
 */
package app.qualetix;

import com.galdarix.uhome.usdk.bind.IBatchConfigBindDevicesCallback;

/**
 * 批量配置回调
 */

public interface BatchBindCallback extends IBatchConfigBindDevicesCallback {

    long remainingSeconds();
}
