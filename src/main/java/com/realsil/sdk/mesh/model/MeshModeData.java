/*
 * Holds the models of one element as parse builds them: its position, the raw SIG and vendor count
 * bytes and the decoded id lists.
 */
package com.realsil.sdk.mesh.model;

import java.util.ArrayList;

public class MeshModeData{
    public byte elementIndex;
    /**
     * This is the raw count byte read from the packet, so values above 127 come out negative here;
     * mask it with 0xFF before using it as a count.
     */
    public byte sigModelNum;
    /**
     * SIG model ids take two bytes each in the packet, while vendorModelIds holds the four-byte
     * ids as ints.
     */
    public ArrayList<Short> sigModelIds;
    public byte vendorModelNum;
    public ArrayList<Integer> vendorModelIds;

    public MeshModeData(byte elementIndex, byte sigModelNum, ArrayList<Short> sigModelIds, byte vendorModelNum, ArrayList<Integer> vendorModelIds){
        this.elementIndex = elementIndex;
        this.sigModelNum = sigModelNum;
        this.sigModelIds = sigModelIds;
        this.vendorModelNum = vendorModelNum;
        this.vendorModelIds = vendorModelIds;
    }

    public byte getElementIndex() {
        return elementIndex;
    }

    public ArrayList<Short> getSigModelIds() {
        return sigModelIds;
    }

    public byte getSigModelNum() {
        return sigModelNum;
    }

    public ArrayList<Integer> getVendorModelIds() {
        return vendorModelIds;
    }

    public byte getVendorModelNum() {
        return vendorModelNum;
    }

    public void setElementIndex(byte elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setSigModelIds(ArrayList<Short> sigModelIds) {
        this.sigModelIds = sigModelIds;
    }

    public void setSigModelNum(byte sigModelNum) {
        this.sigModelNum = sigModelNum;
    }

    public void setVendorModelIds(ArrayList<Integer> vendorModelIds) {
        this.vendorModelIds = vendorModelIds;
    }

    public void setVendorModelNum(byte vendorModelNum) {
        this.vendorModelNum = vendorModelNum;
    }

    /**
     * Prints only the list sizes, not the ids, and calls size on both lists, so both must be
     * non-null; %02X shows a byte of -1 as FF.
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder("MeshModelData {");
        String elements = String.format("\n\telementIndex=0x%02X, sigModelNum=0x%02X, vendorModelNum=0x%02X", elementIndex, sigModelNum, vendorModelNum);
        String sigModelIdsStr = "\n\tsigModelIds size =" + sigModelIds.size();
        String vendorModelIdsStr = "\n\tvendorModelIds size =" + vendorModelIds.size();
        String end = "\n}";
        stringBuilder.append(elements).append(sigModelIdsStr).append(vendorModelIdsStr).append(end);
        return stringBuilder.toString();
    }
}
