/*
 * Carries a device id with four int values: a flag named otaing, an error number, an offset and a
 * size, each with a plain getter and setter.
 */
package app.ota;

public class OTAStatusAndDataDto {
    public String devId;
    /**
     * offset and size are ints, so they cannot hold values above Integer.MAX_VALUE, unlike the
     * long size in BleOtaStartReqDto. Nothing here checks that offset stays within size.
     */
    public int otaing, offset, size, errNo;

    public String getDevId() {
        return devId;
    }

    public void setOtaing(int otaing) {
        this.otaing = otaing;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getOtaing() {
        return otaing;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "OTAStatusAndDataDto{" +
                "devId='" + devId + '\'' +
                ", isOTAing=" + otaing +
                ", errNo=" + errNo +
                ", offset=" + offset +
                ", size=" + size +
                '}';
    }
}
