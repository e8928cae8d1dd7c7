/*
 * Wraps one address record from the Rust user-domain model as a UserAddr by copying its fields
 * once into a new object. fromRustAddressInfo copies the scalar fields and hands the nested
 * address to RustAddressInfoImpl.fromRustAddress. fromRustAddressInfos runs that conversion on
 * each element of a list. Null input gives null for a single record and an empty list for a list.
 */
package com.galdarix.uhome.uplus.foundation.strategy.user;

import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.rust.userdomain.model.AddressInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * There are no setters, so fields are written only by fromRustAddressInfo and an instance does not
 * change after the factory returns.
 */
public class RustAddressImpl implements UserAddr {

    private String           addrId; // 地址ID
    private String           email; // 邮箱
    private String           receiverMobile; // 收件人电话
    private String           receiverName; // 收件人姓名
    private String           source;
    private String           tag;
    private String           userId;
    private boolean          isService;
    private boolean          isDefault; // 是否是默认地址
    /**
     * Null when the source record carried no nested address.
     */
    private AddrInfo         addrInfo;   // 地址

    public AddrInfo getAddrInfo() {
        return addrInfo;
    }

    public String getAddrId() {
        return addrId;
    }

    public String getEmail() {
        return email;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isService() {
        return isService;
    }

    public static UserAddr fromRustAddressInfo(AddressInfo addressInfo) {
        if (addressInfo == null) {
            return null;
        }
        RustAddressImpl userAddr = new RustAddressImpl();
        userAddr.addrId = addressInfo.getAddressId();
        userAddr.email = addressInfo.getEmail();
        userAddr.receiverMobile = addressInfo.getReceiverMobile();
        userAddr.receiverName = addressInfo.getReceiverName();
        userAddr.source = addressInfo.getSource();
        userAddr.tag = addressInfo.getTag();
        userAddr.userId = addressInfo.getUserId();
        userAddr.isService = addressInfo.isService();
        userAddr.isDefault = addressInfo.isDefault();
        // The nested conversion returns null for a null address, and getAddrInfo then passes that
        // null on to callers.
        userAddr.addrInfo = RustAddressInfoImpl.fromRustAddress(addressInfo.getAddress());
        return userAddr;
    }

    public static List<UserAddr> fromRustAddressInfos(List<AddressInfo> addressInfos) {
        if (addressInfos == null || addressInfos.isEmpty()) {
            // The shared empty list from Collections is immutable, so a caller that adds to the
            // result gets UnsupportedOperationException.
            return Collections.emptyList();
        }
        List<UserAddr> list = new ArrayList<>(addressInfos.size());
        for (AddressInfo addressInfo : addressInfos) {
            UserAddr userAddr = fromRustAddressInfo(addressInfo);
            // Null elements convert to null and are skipped, so the output can be shorter than the
            // input: three records with one null give a list of two.
            if (userAddr != null) {
                list.add(userAddr);
            }
        }
        return list;
    }
}
