/*
 * Converts wrapped Bluetooth devices into BluetoothClassicDevice beans and decides whether
 * Bluetooth runtime permissions must be requested. Set, list and single-device inputs all share
 * one field mapping: the name with null or empty turned into "", the address as the MAC, the bond
 * state as a text constant and the UUIDs as strings. The permission check reads the system API
 * level and the package info through UpBluetoothPluginManager's system API provider instead of
 * reading Build.VERSION directly. It combines that level with the app's target SDK and the
 * permissions its manifest requests.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model.classic.BluetoothClassicDevice;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.BluetoothDeviceWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BluetoothClassicUtil {


    /**
     * 将设备集合转换为bean
     */
    public static List<BluetoothClassicDevice> convertBluetoothDevice(Set<BluetoothDeviceWrapper> devices) {
        List<BluetoothClassicDevice> list = new ArrayList<>();
        // A null set yields an empty list rather than null, so callers can iterate the result
        // directly.
        if (devices == null) {
            Log.logger().debug("convertBluetoothDevice devices is null");
            return list;
        }
        for (BluetoothDeviceWrapper device : devices) {
            BluetoothClassicDevice btDevice = new BluetoothClassicDevice();
            // A null or empty name is stored as "", so the bean never carries a null name.
            btDevice.setName(TextUtils.isEmpty(device.getName()) ? "" : device.getName());
            btDevice.setMac(device.getAddress());
            btDevice.setBondState(getBondStateStr(device.getBondState()));
            btDevice.setUuids(convertParcelUuid(device.getUuids()));
            list.add(btDevice);
        }
        return list;
    }

    /**
     * Applies the same mapping as the Set overload; the output keeps the input list's order.
     */
    public static List<BluetoothClassicDevice> convertBluetoothDevice(List<BluetoothDeviceWrapper> devices) {
        List<BluetoothClassicDevice> list = new ArrayList<>();
        if (devices == null) {
            Log.logger().debug("convertBluetoothDevice devices is null");
            return list;
        }
        for (BluetoothDeviceWrapper device : devices) {
            BluetoothClassicDevice btDevice = new BluetoothClassicDevice();
            btDevice.setName(TextUtils.isEmpty(device.getName()) ? "" : device.getName());
            btDevice.setMac(device.getAddress());
            btDevice.setBondState(getBondStateStr(device.getBondState()));
            btDevice.setUuids(convertParcelUuid(device.getUuids()));
            list.add(btDevice);
        }
        return list;
    }

    /**
     * The device must be non-null, because its getters are called without a guard.
     */
    public static BluetoothClassicDevice convertBluetoothDevice(BluetoothDeviceWrapper device) {
        BluetoothClassicDevice btDevice = new BluetoothClassicDevice();
        btDevice.setName(TextUtils.isEmpty(device.getName()) ? "" : device.getName());
        btDevice.setMac(device.getAddress());
        btDevice.setBondState(getBondStateStr(device.getBondState()));
        btDevice.setUuids(convertParcelUuid(device.getUuids()));
        return btDevice;
    }

    /**
     * Each ParcelUuid becomes its toString form; a null array (a device with no cached UUIDs)
     * gives an empty list.
     */
    private static List<String> convertParcelUuid(ParcelUuid[] uuids) {
        List<String> list = new ArrayList<>();
        if (uuids == null) {
            return list;
        }
        for (ParcelUuid uuid: uuids) {
            list.add(uuid.toString());
        }
        return list;
    }

    /**
     * Only bonded and bonding get their own labels; every other int, including BOND_NONE, returns
     * "BOND_NONE".
     */
    private static String getBondStateStr(int bondState) {
        if (bondState == BluetoothDevice.BOND_BONDED) {
            return "BOND_BONDED";
        }
        if (bondState == BluetoothDevice.BOND_BONDING) {
            return "BOND_BONDING";
        }
        return "BOND_NONE";
    }

    /**
     * 系统版本>=31时，若targetSdkVersion>=31或声明了BLUETOOTH_CONNECT/BLUETOOTH_SCAN权限，则需要申请蓝牙权限
     */
    public static boolean isNeedRequestBlueToothPermission(Context context) {
        int targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        List<String> declaredPermissions = getDeclaredPermissions(context);
        int buildVersion = UpBluetoothPluginManager.getInstance().getSystemApiProvider().getBuildVersion();
        // Build.VERSION_CODES.S is API 31; below it the method always returns false.
        boolean needCheck = buildVersion >= Build.VERSION_CODES.S;
        // Reduces to needCheck && (targetSdk >= 31 || BLUETOOTH_CONNECT or BLUETOOTH_SCAN
        // declared). For example, system 33, targetSdk 30 and a declared BLUETOOTH_SCAN gives
        // true; system 30 gives false whatever the manifest holds.
        return (targetSdkVersion >= Build.VERSION_CODES.S && needCheck)
                || ((declaredPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT)
                || declaredPermissions.contains(Manifest.permission.BLUETOOTH_SCAN)) && needCheck);
    }


    private static List<String> getDeclaredPermissions(Context context) {
        List<String> declaredPermissions = new ArrayList<>();
        try {
            // If the package lookup throws NameNotFoundException, the list stays empty and the
            // caller's decision then rests on targetSdkVersion alone.
            PackageInfo packageInfo = UpBluetoothPluginManager.getInstance().getSystemApiProvider().getPermissionPackageInfo(context);
            // requestedPermissions is null when the manifest declares no permissions, so it is
            // checked before copying.
            if (packageInfo.requestedPermissions != null) {
                Collections.addAll(declaredPermissions, packageInfo.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.logger().warn("getDeclaredPermissions error", ex);
        }
        return declaredPermissions;
    }
}
