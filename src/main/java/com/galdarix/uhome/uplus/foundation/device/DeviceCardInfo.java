package com.galdarix.uhome.uplus.foundation.device;

/**
 *  共享设备的卡片信息
 */
public interface DeviceCardInfo {

    /** 家庭ID */
    String familyId();

    /** card的顺序号 */
    int cardSort();

    /** card的状态码 */
    int cardStatus();
}
