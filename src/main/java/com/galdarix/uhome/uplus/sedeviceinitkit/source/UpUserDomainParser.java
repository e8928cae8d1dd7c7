/*
 * Static mappers that copy fields from the user domain's DeviceInfo into the device module's base
 * info, basic, product, relation and permission models. UpDeviceRepository calls all five on the
 * same info to assemble one device model. Only the base type name and the permission rules add
 * logic beyond field copies.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.source;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.model.DeviceBasic;
import com.galdarix.uhome.updevice.model.DevicePermission;
import com.galdarix.uhome.updevice.model.DeviceProduct;
import com.galdarix.uhome.updevice.model.DeviceRelation;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceType;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;

/**
 * Package-private, so only classes in this package, such as UpDeviceRepository, can call these
 * mappers.
 */
class UpUserDomainParser {

    /**
     * Creates the base info with a fixed source tag and the device id, and copies the identity
     * fields. The type name is derived from typeId: the main type code is parsed, turned into a
     * string, and looked up in WifiDeviceType.
     */
    static DeviceBaseInfo createDeviceBaseInfo(DeviceInfo info) {
        DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo("haier-usdk", info.deviceId());
        deviceBaseInfo.setTypeId(info.typeId());
        deviceBaseInfo.setModel(info.model());
        deviceBaseInfo.setProdNo(info.prodNo());
        deviceBaseInfo.setTypeCode(info.typeCode());
        deviceBaseInfo.setParentId(info.parentId());

        String typeName = WifiDeviceType.from(String.valueOf(WifiDeviceHelper
                .parseMainTypeCodeFromTypeId(info.typeId()))).getTypeName();
        deviceBaseInfo.setTypeName(typeName);
        return deviceBaseInfo;
    }

    /**
     * parentId and typeId are also set on the base info, so both objects carry them.
     */
    static DeviceBasic createDeviceBasic(DeviceInfo info) {
        DeviceBasic basic = new DeviceBasic();
        basic.setDisplayName(info.deviceName());
        basic.setOnline(info.online());
        basic.setPosition(info.room());
        basic.setRoomId(info.roomId());
        basic.setBindTime(info.bindTime());
        basic.setApptypeName(info.category());
        basic.setApptypeCode(info.categoryCode());
        basic.setSubDevIds(info.subDevIds());
        basic.setParentId(info.parentId());
        basic.setDeviceRole(info.deviceRole());
        basic.setDeviceRoleType(info.deviceRoleType());
        basic.setDeviceNetType(info.deviceNetType());
        basic.setTypeId(info.typeId());
        return basic;
    }

    /**
     * The domain category fills both the category and the device type of the product.
     */
    static DeviceProduct createDeviceBusiness(DeviceInfo info) {
        DeviceProduct product = new DeviceProduct();
        product.setBarcode(info.barcode());
        product.setBindType(info.bindType());
        product.setBrand(info.brand());
        product.setModel(info.model());
        product.setCategory(info.category());
        product.setDeviceType(info.category());
        product.setProductNo(info.prodNo());
        product.setAccessType(info.accessType());
        product.setCommunicationMode(info.comunicationMode());
        product.setConfigType(info.configType());
        product.setCategoryGrouping(info.categoryGrouping());
        product.setImageAddr1(info.image1());
        product.setImageAddr2(info.image2());
        product.setAppTypeIcon(info.appTypeIcon());
        return product;
    }

    /**
     * A plain field copy: owner, family and floor data pass through unchanged.
     */
    static DeviceRelation createDeviceRelation(DeviceInfo info) {
        DeviceRelation relation = new DeviceRelation();
        relation.setOwnerId(info.ownerId());
        relation.setOwnerPhone(info.ownerPhone());
        relation.setFamilyId(info.familyId());
        relation.setUcUserId(info.ucUserId());
        relation.setDeviceFloorId(info.deviceFloorId());
        relation.setDeviceFloorName(info.deviceFloorName());
        relation.setDeviceFloorOrderId(info.deviceFloorOrderId());
        return relation;
    }

    /**
     * A non-blank authType takes the control, edit and view flags from the info and normalises the
     * type. A null or blank authType ignores those flags and grants all three.
     */
    static DevicePermission createDevicePermission(DeviceInfo info) {
        DevicePermission permission = new DevicePermission();
        String authType = info.authType();
        if (UpDeviceHelper.isNotBlank(authType)) {
            permission.setAuthType(obtainAuthType(authType));
            permission.setCtrl(info.canCtrl());
            permission.setEdit(info.canEdit());
            permission.setView(info.canView());
        } else {
            //对默认为Owner权限处理
            permission.setAuthType("owner");
            permission.setCtrl(true);
            permission.setEdit(true);
            permission.setView(true);
        }
        return permission;
    }

    /**
     * Keeps only exact "home" and "share"; anything else, including "Home" or "", becomes "owner",
     * since TextUtils.equals is case-sensitive.
     */
    private static String obtainAuthType(String authType) {
        String type;
        if (TextUtils.equals("home", authType)) {
            type = "home";
        } else if (TextUtils.equals("share", authType)) {
            type = "share";
        } else {
            type = "owner";
        }
        return type;
    }
}
