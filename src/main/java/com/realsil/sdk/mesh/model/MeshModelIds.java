/*
 * Named int vendor model ids, held in the same int form that parse collects into vendorModelIds.
 */
package com.realsil.sdk.mesh.model;

public final class  MeshModelIds {

    /**
     * 这个是我们使用的vendorModelId
     */
    public static final int MESH_MODEL_LIGHT_CWRGB_SERVER = 0x0001005D;
    public static final int MESH_MODEL_LIGHT_CWRGB_CLIENT = 0x0002005D;
    public static final int MESH_MODEL_DATATRANS_SERVER = 0x0004005D;
    public static final int MESH_MODEL_DATATRANS_CLIENT = 0x0005005D;

}
