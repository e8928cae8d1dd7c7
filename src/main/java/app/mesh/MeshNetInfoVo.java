/*
 * Carries the network parameters of a mesh device: a network id, a network key and an application
 * key from the mesh API model, an IV index and an element address. MeshConfigVo holds it through
 * its netInfo field. It has only public fields with matching getters and setters, and it does no
 * validation.
 */
package app.mesh;

import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;

public class MeshNetInfoVo {
    public long netId;
    public MeshNetKey netKey;
    public MeshAppKey appKey;
    public long ivIndex;
    public int elementAddr;

    public MeshAppKey getAppKey() {
        return appKey;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public long getIvIndex() {
        return ivIndex;
    }

    public long getNetId() {
        return netId;
    }

    public MeshNetKey getNetKey() {
        return netKey;
    }

    /**
     * The two key objects are printed through their own toString, so what appears for netKey and
     * appKey depends on those model classes.
     */
    @Override
    public String toString() {
        return "MeshNetInfoVo{" +
                "netId=" + netId +
                ", netKey=" + netKey +
                ", appKey=" + appKey +
                ", ivIndex=" + ivIndex +
                ", elementAddr=" + elementAddr +
                '}';
    }

    public void setNetKey(MeshNetKey netKey) {
        this.netKey = netKey;
    }

    public void setNetId(long netId) {
        this.netId = netId;
    }

    public void setAppKey(MeshAppKey appKey) {
        this.appKey = appKey;
    }

    public void setIvIndex(long ivIndex) {
        this.ivIndex = ivIndex;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }
}
