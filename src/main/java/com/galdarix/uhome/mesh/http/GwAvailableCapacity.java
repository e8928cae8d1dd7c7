package com.galdarix.uhome.mesh.http;

/**
 * One mesh gateway in the reply of the gateway capacity call, handed to the app as it is.
 * Nothing in the SDK reads its fields.
 */
public class GwAvailableCapacity {
}
