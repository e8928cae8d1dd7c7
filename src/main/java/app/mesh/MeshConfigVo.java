/*
 * Holds the settings describing one mesh device: its identifiers, product and type codes, element
 * count, family id, and a nested MeshNetInfoVo with the network keys and addresses. Every field is
 * public and also has a plain getter and setter, so reading or writing either way has the same
 * effect. No method checks or converts a value, so the strings and the nested object stay null,
 * and elementNum stays zero, until something sets them.
 */
package app.mesh;

public class MeshConfigVo {
    /**
     * Several string fields share this one declaration, and each starts as null.
     */
    public String meshName, uuid, bleDevId, longProductCode, typeId;
    public int elementNum;
    public String familyId;
    public MeshNetInfoVo netInfo;

    public String getBleDevId() {
        return bleDevId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The nested netInfo is rendered by its own toString, or as null when it has not been set.
     */
    @Override
    public String toString() {
        return "MeshConfigVo{" +
                "bleDevId='" + bleDevId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", elementNum=" + elementNum +
                ", familyId=" + familyId +
                ", netInfo=" + netInfo +
                ", longProductCode='" + longProductCode + '\'' +
                ", typeId='" + typeId + '\'' +
                '}';
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public int getElementNum() {
        return elementNum;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setLongProductCode(String longProductCode) {
        this.longProductCode = longProductCode;
    }

    public String getLongProductCode() {
        return longProductCode;
    }

    public MeshNetInfoVo getNetInfo() {
        return netInfo;
    }

    public void setElementNum(int elementNum) {
        this.elementNum = elementNum;
    }

    public void setNetInfo(MeshNetInfoVo netInfo) {
        this.netInfo = netInfo;
    }
}
