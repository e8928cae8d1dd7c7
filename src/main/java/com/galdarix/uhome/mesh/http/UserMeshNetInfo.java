package com.galdarix.uhome.mesh.http;

/**
 * The phone's mesh network info from the mobile net call. Nothing in the SDK reads its fields.
 */
public class UserMeshNetInfo {
}
