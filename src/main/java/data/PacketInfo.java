/*
 * Mutable holder for one packet: name, code, label, size, timestamp and payload bytes. It has
 * plain getters and setters and does no validation.
 */
package data;

public class PacketInfo {
    private String name;
    private int code;
    private String label;
    /**
     * Set independently. It is not derived from the length of data.
     */
    private int size;
    private long timestamp;
    private byte data[];

    public void setName(String name) {
        this.name = name;
    }

    ;

    public String getName() {
        return name;
    }

    ;

    public int getCode() {
        return code;
    }

    ;

    public byte[] getData() {
        return data;
    }

    ;

    public long getTimestamp() {
        return timestamp;
    }

    ;

    public String getLabel() {
        return label;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    ;

    public void setCode(int code) {
        this.code = code;
    }

    ;

    public void setLabel(String label) {
        this.label = label;
    }

    ;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    ;

    public int getSize() {
        return size;
    }

    ;

    public void setSize(int size) {
        this.size = size;
    }

    ;

}
