/*
 * Maps each string action name that the plugin platform can call to the fully qualified class that
 * handles it, by appending 41 pairs to the shared PluginActionManager. The classes are given as
 * strings, so the compiler does not check them, and renaming or moving a handler class means
 * changing the matching string here too. Every key ends in ForFamily, and the pairs are grouped by
 * the handler's subpackage: room, floor, member, family, then device.
 */
package com.galdarix.uhome.uplus.plugin.upfamily;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpFamilyPluginRegister {

    /**
     * Must run before any of these names is dispatched; nothing here checks whether a name was
     * appended already, so a second call repeats all 41 appends.
     */
    public static void registerAction() {
        // Room handlers. Several keys differ from their class names, for example
        // refreshRoomListForFamily is served by UpdateRoomListAction, so trace a call by its key
        // string rather than by the class name.
        PluginActionManager.getInstance().appendActionClassString("updateRoomNameForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.UpdateRoomNameAction");
        PluginActionManager.getInstance().appendActionClassString("refreshRoomListForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.UpdateRoomListAction");
        PluginActionManager.getInstance().appendActionClassString("familyAddRoomForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.AddFamilyRoomAction");
        // The New variants are separate handlers, AddFamilyRoomInFloorAction here and
        // SaveRoomsOrderNewAction for saveRoomsOrderNewForFamily, so both the old and the new
        // names stay callable.
        PluginActionManager.getInstance().appendActionClassString("familyAddRoomNewForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.AddFamilyRoomInFloorAction");
        PluginActionManager.getInstance().appendActionClassString("familyRemoveRoomForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.RemoveFamilyRoomAction");
        PluginActionManager.getInstance().appendActionClassString("moveDevicesToOtherRoomForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.MoveDevicesToOtherRoomAction");
        PluginActionManager.getInstance().appendActionClassString("saveRoomsOrderForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.SaveRoomsOrderAction");
        PluginActionManager.getInstance().appendActionClassString("saveRoomsOrderNewForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.room.SaveRoomsOrderNewAction");

        // Floor handlers: create, delete and edit map one to one onto the like-named classes in
        // the floor subpackage.
        PluginActionManager.getInstance().appendActionClassString("createFamilyFloorForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.floor.CreateFamilyFloorAction");
        PluginActionManager.getInstance().appendActionClassString("deleteFamilyFloorForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.floor.DeleteFamilyFloorAction");
        PluginActionManager.getInstance().appendActionClassString("editFamilyFloorForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.floor.EditFamilyFloorAction");

        // Member handlers, the largest group with 13 entries. Class names put AsAdmin last even
        // where the key puts admin first, as adminDeleteMemberForFamily does with
        // DeleteMemberAsAdminAction.
        PluginActionManager.getInstance().appendActionClassString("changeFamilyAdminForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ChangeFamilyAdminAction");
        PluginActionManager.getInstance().appendActionClassString("deleteFamilyAsAdminForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.DeleteFamilyAsAdminAction");
        PluginActionManager.getInstance().appendActionClassString("adminDeleteMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.DeleteMemberAsAdminAction");
        PluginActionManager.getInstance().appendActionClassString("exitFamilyAsAdminForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ExitFamilyAsAdminAction");
        PluginActionManager.getInstance().appendActionClassString("exitFamilyAsMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ExitFamilyAsMemberAction");
        PluginActionManager.getInstance().appendActionClassString("adminInviteMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.InviteMemberAsAdminAction");
        // Although it renames a device, this key is served from the member subpackage, while a
        // separate updateAndCheckDeviceNameForFamily handler lives in the device subpackage.
        PluginActionManager.getInstance().appendActionClassString("updateDeviceNameForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.UpdateDeviceNameAction");
        // Virtual members have their own handlers for add, modify and role change, apart from the
        // ordinary member role and type changes below.
        PluginActionManager.getInstance().appendActionClassString("addVirtualMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.AddVirtualMemberAction");
        PluginActionManager.getInstance().appendActionClassString("modifyVirtualMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ModifyVirtualMemberAction");
        PluginActionManager.getInstance().appendActionClassString("queryFirstMemberForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.QueryFirstMemberAction");
        PluginActionManager.getInstance().appendActionClassString("modifyMemberRoleForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ModifyMemberRoleAction");
        PluginActionManager.getInstance().appendActionClassString("modifyMemberTypeForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ModifyMemberTypeAction");
        PluginActionManager.getInstance().appendActionClassString("modifyVirtualMemberRoleForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.member.ModifyVirtualMemberRoleAction");

        // Family-level handlers; note that getFamiliesForFamily is served by GetFamilyMapAction.
        PluginActionManager.getInstance().appendActionClassString("createFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.CreateFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("getCurrentFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.GetCurrentFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("getFamiliesForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.GetFamilyMapAction");
        PluginActionManager.getInstance().appendActionClassString("setCurrentFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.SetCurrentFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("updateFamilyInfoForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.UpdateFamilyInfoAction");
        PluginActionManager.getInstance().appendActionClassString("queryFamilyInfoForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.QueryFamilyInfoAction");
        PluginActionManager.getInstance().appendActionClassString("operateDeviceCardStatusForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.OperateDeviceCardStatusAction");
        PluginActionManager.getInstance().appendActionClassString("operateDeviceCardAggregationForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.OperateDeviceCardAggregationAction");
        PluginActionManager.getInstance().appendActionClassString("operateAggregationSwitchForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.OperateAggregationSwitchAction");
        // This class name lacks the Action suffix the others share, and the key says Hidden where
        // the class says ShowStatus, so copy the string exactly as written.
        PluginActionManager.getInstance().appendActionClassString("setAggregationDeviceHomepageHiddenForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.SetAggregationDeviceHomepageShowStatus");
        // Moving devices to a family or a room is handled in the family subpackage, while the
        // plain move to a family, moveDevicesToFamilyForFamily, is in the device subpackage.
        PluginActionManager.getInstance().appendActionClassString("moveDevicesToFamilyOrRoomForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.family.MoveDevicesToFamilyOrRoomAction");

        // Device handlers. The unbind key is singular while its class
        // UnbindDevicesFromFamilyAction is plural.
        PluginActionManager.getInstance().appendActionClassString("moveDevicesToFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.MoveDevicesToFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("unbindDeviceFromFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.UnbindDevicesFromFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("removeDevicesFromFamilyForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.RemoveDevicesFromFamilyAction");
        PluginActionManager.getInstance().appendActionClassString("updateAndCheckDeviceNameForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.UpdateAndCheckDeviceNameAction");
        // Confirming and cancelling a sharing relation are two separate handlers.
        PluginActionManager.getInstance().appendActionClassString("confirmDeviceSharingRelationForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.ConfirmDeviceSharingRelationAction");
        PluginActionManager.getInstance().appendActionClassString("cancelDeviceSharingRelationForFamily", "com.galdarix.uhome.uplus.plugin.upfamily.action.device.CancelDeviceSharingRelationAction");
    }
}
