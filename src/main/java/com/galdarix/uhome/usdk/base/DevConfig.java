/*
 * Holds one non-final static flag, true unless reassigned at runtime.
 */
package com.galdarix.uhome.usdk.base;

public class DevConfig {

    public static boolean MODULE_MESH_OPEN = true;

}
