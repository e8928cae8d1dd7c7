/*
 * Mutable UserAddr implementation holding a nested AddrInfo plus the receiver and bookkeeping
 * strings, each with an interface getter and a public setter. The AddrInfo reference is kept as
 * passed, not copied, so later changes made through that same object show here too.
 */
package com.galdarix.uhome.uplus.foundation.user.impl;

import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;

/**
 * A delivery address of the user.
 */
public class UserAddrImpl implements UserAddr {
    /**
     * Null until setAddrInfo runs. getAddrInfo hands back the same reference.
     */
    private AddrInfo addrInfo;
    private String addrId;
    private String email;
    private String receiverMobile;
    private String receiverName;
    private String source;
    private String tag;
    private String userId;
    /**
     * Named isDefault because default is a Java keyword. The matching accessors are isDefault and
     * setDefault.
     */
    private boolean isDefault;
    /**
     * Both boolean flags are primitives and start false until set.
     */
    private boolean service;

    @Override
    public AddrInfo getAddrInfo() {
        return addrInfo;
    }

    /**
     * Takes the interface type, so any AddrInfo implementation can be attached, not only
     * AddrInfoImpl.
     */
    public void setAddrInfo(AddrInfo addrInfo) {
        this.addrInfo = addrInfo;
    }

    @Override
    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    @Override
    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    @Override
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }
}
