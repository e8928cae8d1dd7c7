package com.galdarix.uhome.nfc.service.entity;

/**
 * One entry of an NFC info reply's productCodes list. Nothing in the SDK reads its fields.
 */
public class TypeCodeInfo {
}
