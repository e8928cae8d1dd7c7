/*
 * Builds one shared Gson instance on first use and hands the same instance back on every later
 * call, so JSON reading and writing across the user, family and device packages agree on one set
 * of rules. The getGson method registers fifteen adapter objects, each paired with one domain
 * type, on a GsonBuilder, then caches the result in a static field. The adapters let Gson handle
 * fields declared with those domain types, which Gson could not otherwise construct on its own.
 */
package com.galdarix.uhome.uplus.foundation.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.LastLoginInfo;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;
import com.galdarix.uhome.uplus.foundation.utils.creator.AddrInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.DeviceCardInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.DeviceInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.FamilyInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.FamilyLocationAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.FamilyMemberAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.FloorInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.LastLoginInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.MemberInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.RoomAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.UserAddrAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.UserInfoAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.UserLoginLogAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.UserTermAdapter;
import com.galdarix.uhome.uplus.foundation.utils.creator.WorkOrderAdapter;

public class GsonUtils {

    /**
     * Holds the cached instance; it is null until the first getGson call and nothing in this class
     * resets it afterwards.
     */
    private static Gson gson;

    /**
     * 全局Gson对象
     */
    public static Gson getGson() {
        // The builder only runs while the field is null, so the adapter set is fixed by the first
        // call; a new domain type must be registered here before any code first asks for the Gson.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // registerTypeAdapter matches the exact declared type, so fields typed as the domain
            // interface go through its adapter, while fields already typed as a concrete class are
            // handled reflectively as usual.
            builder.registerTypeAdapter(FamilyLocation.class, new FamilyLocationAdapter());
            builder.registerTypeAdapter(FamilyMember.class, new FamilyMemberAdapter());
            builder.registerTypeAdapter(MemberInfo.class, new MemberInfoAdapter());
            builder.registerTypeAdapter(AddrInfo.class, new AddrInfoAdapter());
            builder.registerTypeAdapter(UserAddr.class, new UserAddrAdapter());
            builder.registerTypeAdapter(Room.class, new RoomAdapter());
            builder.registerTypeAdapter(FloorInfo.class, new FloorInfoAdapter());
            builder.registerTypeAdapter(UserTerm.class, new UserTermAdapter());
            builder.registerTypeAdapter(FamilyInfo.class, new FamilyInfoAdapter());
            builder.registerTypeAdapter(UserLoginLog.class, new UserLoginLogAdapter());
            builder.registerTypeAdapter(WorkOrder.class, new WorkOrderAdapter());
            builder.registerTypeAdapter(LastLoginInfo.class, new LastLoginInfoAdapter());
            builder.registerTypeAdapter(UserInfo.class, new UserInfoAdapter());
            builder.registerTypeAdapter(DeviceInfo.class, new DeviceInfoAdapter());
            builder.registerTypeAdapter(DeviceCardInfo.class, new DeviceCardInfoAdapter());
            // The built Gson is stored so that later calls skip the registration block entirely.
            gson = builder.create();
        }
        return gson;
    }

}
