/*
 * Decodes a composition data packet into a 10-byte header of five 16-bit values, followed by a run
 * of element records that are each turned into a MeshModeData. parse walks the bytes with one
 * offset shared by the element header check, the SIG model loop and the vendor model loop. It
 * stops at the first element that does not fit. The resulting object is a plain holder with public
 * fields, setters and a hex-formatted toString.
 */
package com.realsil.sdk.mesh.model;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.mesh.utils.MeshUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MeshCompositionData {
    public short cid;
    public short vid;
    public short pid;
    public short rpl;
    public short features;
    public List<MeshModeData> meshModeDatas;

    public MeshCompositionData(short cid, short vid, short pid, short rpl, short features, List<MeshModeData> meshModeDatas) {
        this.cid = cid;
        this.vid = vid;
        this.pid = pid;
        this.rpl = rpl;
        this.features = features;
        this.meshModeDatas = meshModeDatas;
    }

    public static MeshCompositionData parse(byte[] packet) {
        int packetLen = packet.length;
        // A packet shorter than the 10-byte header gives null, while a packet of exactly 10 bytes
        // gives an object with an empty element list.
        if (packetLen < 10) {
            ZLogger.v("invalid packet");
            return null;
        }
        // Header values sit at byte offsets 0, 2, 4, 6 and 8; the value at offset 2 goes to pid
        // and the one at offset 4 to vid, while the constructor takes vid before pid.
        short cid = MeshUtils.toShort(packet,0);
        short pid = MeshUtils.toShort(packet,2);
        short vid = MeshUtils.toShort(packet,4);
        short rpl = MeshUtils.toShort(packet,6);
        short features = MeshUtils.toShort(packet,8);
        ZLogger.v("MeshCompositionData packet cid = " + cid + " vid = " + vid + " pid = " + pid + " rpl = "
                + rpl + " features = " + features);
        List<MeshModeData> meshModeDatas = new ArrayList<>();
        byte[] temp = new byte[packetLen - 10];
        System.arraycopy(packet, 10, temp, 0, temp.length);
        byte sigModelNum;
        byte vendorModelNum;
        int offset = 0;
        byte elementIndex  = 0;
        // Each element header needs 4 bytes (two location bytes, then the SIG and vendor count
        // bytes), so fewer than 4 trailing bytes end the loop and are ignored; offset counts from
        // the end of the packet header.
        while (temp.length - offset > 0 && temp.length - offset >= 4) {
            sigModelNum = packet[12 + offset];
            vendorModelNum = packet[13 + offset];
            ZLogger.v("MeshCompositionData packet sigModelNum = " + sigModelNum + " vendorModelNum = " + vendorModelNum);
            ArrayList<Short> sigModelIds = new ArrayList<>();
            ArrayList<Integer> vendorModelIds = new ArrayList<>();
            // The counts are masked to 0..255 because the raw bytes are signed; a count byte of
            // 0x80 would otherwise be -128.
            int sigModelCount = sigModelNum & 0xFF;
            int vendorModelCount = vendorModelNum & 0xFF;

            // Both indexes are absolute packet positions, fixed before offset moves: SIG ids start
            // right after the 4-byte element header and vendor ids after the SIG ids. For a first
            // element with 2 SIG and 1 vendor model, sigIndex is 14 and vendorIndex is 12 + 4 + 2
            // = 18, so SIG ids are read at 14 and 16 and the vendor id at 18..21.
            int sigIndex = 12 + 2 + offset;
            int vendorIndex = 12 + (sigModelCount * 2) + 2 + offset;
            //跳过element头部(location、NumS、NumV共4个字节)
            offset += 4;
            //解析sig model
            if(sigModelCount != 0){
                // A truncated id list breaks out of the whole loop, so this element is dropped
                // while the elements parsed before it are still returned.
                if(temp.length - offset < (sigModelCount * 2)){
                    break;
                }
                for (int index = 0; index < sigModelCount; index++,sigIndex = sigIndex+2) {
                    byte[] sigModelIdBytes = new byte[2];
                    System.arraycopy(packet,sigIndex,sigModelIdBytes,0,2);
                    ZLogger.d("sigModelId = " + DataConverter.bytes2Hex(sigModelIdBytes));
                    short sigModelIdShort = MeshUtils.toShort(sigModelIdBytes,0);
                    ZLogger.d("sigModelIdShort = " + sigModelIdShort);
                    sigModelIds.add(sigModelIdShort);
                }
                offset += (sigModelCount * 2);
            }
            //解析vendor model
            if(vendorModelCount != 0){
                if(temp.length - offset < (vendorModelCount * 4)){
                    break;
                }
                for (int index = 0; index < vendorModelCount; index++,vendorIndex = vendorIndex+4) {
                    byte[] vendorModelIdBytes = new byte[4];
                    System.arraycopy(packet,vendorIndex,vendorModelIdBytes,0,4);
                    ZLogger.d("vendorModelId = " + DataConverter.bytes2Hex(vendorModelIdBytes));
                    // Vendor ids are 4 bytes each, converted by
                    // DataConverter.littleEndianByteArrayToInt; SIG ids go through
                    // MeshUtils.toShort instead.
                    int vendorModelIdInt = DataConverter.littleEndianByteArrayToInt(vendorModelIdBytes);
                    ZLogger.d("vendorModelIdInt = " + vendorModelIdInt);
                    vendorModelIds.add(vendorModelIdInt);
                }
                offset += (vendorModelCount * 4);
            }

            // The raw signed count bytes are stored, not the masked counts; elementIndex is the
            // element's position in the packet, starting at 0.
            MeshModeData meshModeData = new MeshModeData(elementIndex ,sigModelNum ,sigModelIds ,vendorModelNum ,vendorModelIds);
            meshModeDatas.add(meshModeData);
            elementIndex++;
        }
        return new MeshCompositionData(cid, vid, pid, rpl, features, meshModeDatas);
    }

    public short getCid() {
        return cid;
    }

    public short getFeatures() {
        return features;
    }

    public List<MeshModeData> getMeshModeDatas() {
        return meshModeDatas;
    }

    public short getPid() {
        return pid;
    }

    public short getRpl() {
        return rpl;
    }

    public short getVid() {
        return vid;
    }

    public void setCid(short cid) {
        this.cid = cid;
    }

    public void setFeatures(short features) {
        this.features = features;
    }

    public void setMeshModeDatas(List<MeshModeData> meshModeDatas) {
        this.meshModeDatas = meshModeDatas;
    }

    public void setPid(short pid) {
        this.pid = pid;
    }

    public void setRpl(short rpl) {
        this.rpl = rpl;
    }

    public void setVid(short vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder("MeshCompositionData {");
        // %04X on a short prints its unsigned 16-bit form, so a field holding -1 shows as FFFF.
        stringBuilder.append(String.format("\n\tcid=0x%04X, vid=0x%04X, pid=0x%04X, rpl=0x%04X, features=0x%04X", cid, vid, pid, rpl, features));
        stringBuilder.append("\n\tmeshModeDatas size =" + (meshModeDatas == null ? 0 : meshModeDatas.size()));
        stringBuilder.append("\n\tmeshModeDatas:");
        // A null list prints size 0 and no entries; SIG ids print as signed decimal shorts and
        // vendor ids as decimal ints.
        if(meshModeDatas != null && meshModeDatas.size() > 0){
            for (MeshModeData meshModeData : meshModeDatas) {
                stringBuilder.append(String.format(Locale.US, "\n\t\telementIndex=0x%02X, sigModelNum=0x%02X, sigModelIds=%s, vendorModelNum=0x%02X, vendorModelIds=%s"
                        , meshModeData.elementIndex, meshModeData.sigModelNum, Arrays.toString(meshModeData.sigModelIds.toArray()), meshModeData.vendorModelNum, meshModeData.vendorModelIds));
            }
        }
        stringBuilder.append("\n}");
        return stringBuilder.toString();
    }
}
