/*
 * Holds device type identifier constants grouped by category, with one smart camera identifier
 * under Safety.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.device.utils;

public interface DeviceTypeIds {

    interface Safety {
        /**
         * 智能摄像头
         */
        String TYPE_ID_VIDEO_CAMERA = "201c80c70c50031c1201d3d482d1f0000000abebbd7944cf19ab2f3cf149ba40";
    }
}
