/*
 * Adds nothing to CommonResponse; it only gives this response its own type.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

public class SetAggDeviceHomePageHiddenResBody extends CommonResponse {
}
