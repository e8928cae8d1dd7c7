package com.galdarix.library.sumhttp.bean.dto;

/**
 * A device found by a gateway.
 */
public class SubDeviceDto {

}
