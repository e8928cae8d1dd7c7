package com.galdarix.uhome.uplus.foundation.source.remote.device;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of a device change.
 */
public class ModifyDeviceInfoRespBody extends CommonResponse {

}
