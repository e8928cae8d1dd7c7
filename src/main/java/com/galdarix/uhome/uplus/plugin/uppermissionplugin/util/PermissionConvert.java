/*
 * Turns a JSONArray of permission names into Permission values for a PermissionPluginRequest, and
 * turns a permission group back into a plugin name. On the way in, "health" is renamed to
 * "activity_recognition", and the reverse happens on the way out.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.util;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.uppermissionplugin.model.PermissionPluginRequest;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.util.ContainerConvertUtil;

import java.util.EnumSet;

import org.json.JSONArray;

public class PermissionConvert {
  public static final String HEALTH_H5 = "health";
  public static final String HEALTH_UPPERMISSION = "activity_recognition";

  public static PermissionConvert getInstance() {
    return Singleton.INSTANCE;
  }

  public PermissionPluginRequest convertPermissionRequest(JSONArray permissionArray)
      throws Exception {
    // An EnumSet drops duplicates, so ["health", "activity_recognition"] yields a single entry.
    EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
    for (int i = 0; i < permissionArray.length(); i++) {
      // If getString or the group lookup throws, the exception propagates and no request is built.
      String permission = permissionArray.getString(i);
      if (TextUtils.equals(HEALTH_H5, permission)) {
        permission = HEALTH_UPPERMISSION;
      }
      set.add(ContainerConvertUtil.getPermissionGroup(permission));
    }
    return new PermissionPluginRequest(set);
  }

  public String convertPluginPermissionName(String permissionGroup) {
    if (TextUtils.equals(permissionGroup, HEALTH_UPPERMISSION)) {
      permissionGroup = HEALTH_H5;
    }
    return ContainerConvertUtil.convertPluginPermissionName(permissionGroup);
  }

  /**
   * Holder class: the JVM creates INSTANCE once, on the first getInstance call.
   */
  private static final class Singleton {

    private static final PermissionConvert INSTANCE = new PermissionConvert();
  }
}
