/*
 * Mutable result of a mesh configuration, holding the mesh network key and the device's OOB info.
 * Both stay null until set. startNativeConfig's callback delivers it as its result type.
 */
package app.mesh.callback;

import com.galdarix.uhome.mesh.http.DeviceOOBInfo;

public class MeshConfigResult {

    public String meshKey;    // mesh网络key
    public DeviceOOBInfo oob; // 设备OOB信息

    public void setMeshKey(String meshKey) {
        this.meshKey = meshKey;
    }

    public String getMeshKey() {
        return meshKey;
    }

    @Override
    public String toString() {
        return "configResult{" +
                "meshKey='" + meshKey + '\'' +
                ", oob='" + oob + '\'' +
                '}';
    }

    public DeviceOOBInfo getOob() { return oob; }

    public void setOob(DeviceOOBInfo oob) { this.oob = oob; }
}
