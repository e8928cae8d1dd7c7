/*
 * Reads the on/off state of the Bluetooth, location and notification switches and reports them
 * split into on and off lists. isEnabled is shared with OpenSystemPermission, which uses it to
 * skip switches that are already on.
 */
package com.galdarix.uhome.uppermission.executor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import androidx.core.app.NotificationManagerCompat;

import com.galdarix.uhome.uppermission.PermissionCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询系统开关：bluetooth（蓝牙已打开）、location（定位服务已打开）、notification（允许通知）。
 * 不认识的名称算作未开启。
 */
public class QuerySystemPermission {
    /**
     * Switch names accepted by both this class and OpenSystemPermission; any other name counts as
     * off.
     */
    static final String BLUETOOTH = "bluetooth";
    static final String LOCATION = "location";
    static final String NOTIFICATION = "notification";

    public void execute(Activity activity, ArrayList<String> permissions, PermissionCallBack callBack) {
        List<String> allowed = new ArrayList<>();
        List<String> disAllowed = new ArrayList<>();
        for (String name : permissions) {
            if (isEnabled(activity, name)) {
                allowed.add(name);
            } else {
                disAllowed.add(name);
            }
        }
        // An empty input list gives true with both lists empty.
        callBack.onResult(disAllowed.isEmpty(), allowed, disAllowed);
    }

    static boolean isEnabled(Context context, String name) {
        if (BLUETOOTH.equals(name)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device with no Bluetooth adapter counts as off.
            return adapter != null && adapter.isEnabled();
        }
        if (LOCATION.equals(name)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Either the GPS provider or the network provider being on is enough.
            return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
        if (NOTIFICATION.equals(name)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return false;
    }
}
