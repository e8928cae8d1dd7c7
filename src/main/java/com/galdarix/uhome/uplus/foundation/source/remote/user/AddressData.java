/*
 * Holds one stored address: receiver name and mobile, email, tag, source, owner user id, two int
 * flags and the place itself as an AddressUnit. UserApi uses it as the list item and single result
 * of its address queries, and as the body when creating or editing an address.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * A delivery address as the user centre sends it.
 */
public class AddressData {
    private String id;
    private String email;
    private String receiverMobile;
    private String receiverName;
    private String source;
    private String tag;
    private String userId;
    /**
     * Primitive ints, so both default to 0 and cannot be null; an unset flag and an explicit 0
     * look the same. Nothing here limits them to 0 and 1.
     */
    private int isService;
    private int isDefault;
    /**
     * Null until set; the place details live only in this nested AddressUnit.
     */
    private AddressUnit address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public AddressUnit getAddress() {
        return address;
    }

    public void setAddress(AddressUnit address) {
        this.address = address;
    }
}
