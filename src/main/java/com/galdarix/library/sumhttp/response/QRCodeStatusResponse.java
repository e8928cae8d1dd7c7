package com.galdarix.library.sumhttp.response;

/**
 * State of a login QR code.
 */
public class QRCodeStatusResponse extends CommonResponse {

}
