/*
 * Callback that delivers an error code together with an array of device token info.
 */
package app.alarm;

import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

public interface TokenInfoCallback {

    void onResult(ErrorConst errorConst, DeviceTokenInfo[] deviceTokenInfos);
}
