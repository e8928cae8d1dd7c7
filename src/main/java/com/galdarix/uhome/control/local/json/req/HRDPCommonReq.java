/*
 * Holds an empty class with no fields, methods or declared supertype.
 */
package com.galdarix.uhome.control.local.json.req;

public class HRDPCommonReq {
}
