/*
 * Token callback with two onResult overloads, one for a JWT string and one for an array of token
 * info; implementers must provide both.
 */
package app.alarm;

import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

public interface TokenCallback {

    void onResult(ErrorConst errorConst, String jwtToken);

    void onResult(ErrorConst errorConst, DeviceTokenInfo[] deviceTokenInfos);
}
