package com.galdarix.uhome.control.cloud.json.resp.bean;

/**
 * Base of the payloads of the umesh pairing replies; each subclass adds its content.
 */
public class BaseUmeshPairPayload {
}
