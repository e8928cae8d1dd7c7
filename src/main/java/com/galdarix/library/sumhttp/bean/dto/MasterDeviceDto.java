package com.galdarix.library.sumhttp.bean.dto;

/**
 * The gateway that reports found devices.
 */
public class MasterDeviceDto {

}
