/*
 * Maps the device's Build.MANUFACTURER value to a VendorType. The value is lowercased and then
 * tested against fixed substrings in a fixed order; the first match wins and anything unmatched
 * becomes DEFAULT.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor;

import android.os.Build;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;

/**
 * 厂商检测器
 * 通过Manufacturer字段识别手机厂商
 */
public class VendorDetector {
    
    /**
     * 检测厂商
     */
    public static VendorType detectVendor() {
        // 通过Manufacturer识别
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        UPlusKitLog.logger().debug("Detecting vendor - Manufacturer: {}", manufacturer);
        // Lowercasing first makes every substring check below case-insensitive.
        VendorType vendorType = detectByManufacturer(manufacturer);
        UPlusKitLog.logger().debug("Detected vendor: {}", vendorType.getName());
        return vendorType;
    }
        
    /**
     * 通过Manufacturer字段识别厂商
     */
    private static VendorType detectByManufacturer(String manufacturer) {
        // Checks run top to bottom and return on the first hit, so a value that contains tokens
        // from two branches gets the earlier type.
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return VendorType.XIAOMI;
        }
        // This branch is tested before the HONOR branch, so a value containing both tokens maps to
        // HUAWEI.
        if (manufacturer.contains("huawei")) {
            return VendorType.HUAWEI;
        }
        if (manufacturer.contains("honor")) {
            return VendorType.HONOR;
        }
        if (manufacturer.contains("oppo") || 
            manufacturer.contains("oneplus") || 
            manufacturer.contains("realme")) {
            return VendorType.OPPO;
        }
        if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
            return VendorType.VIVO;
        }
        // Any value with no listed token, such as "acme", falls through to DEFAULT.
        return VendorType.DEFAULT;
    }
}
