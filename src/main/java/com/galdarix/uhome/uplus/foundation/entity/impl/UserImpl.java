/*
 * Represents the signed-in user. Reads are answered from a shared store, and each write or refresh
 * request is forwarded to an operator manager under a string operation key. The store and the
 * operator manager are both taken from the provider once, at construction, so every method works
 * against the same instances. Read methods return whatever the store currently holds and make no
 * request of their own. Action methods first check their arguments and report invalid ones to the
 * callback with an INVALID code; otherwise they pass the key, an args object and the caller's
 * callback to OperatorManager.operate. The user profile is kept apart from the store and changes
 * only through setInfo.
 */
package com.galdarix.uhome.uplus.foundation.entity.impl;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCallbackWrapper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.UpUserDomainStore;
import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.ArgsChecker;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.device.CancelDeviceSharingRelationOp;
import com.galdarix.uhome.uplus.foundation.operator.device.ConfirmDeviceSharingRelationOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ReplyJoinFamilyOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ReplyToFamilyInvitationOp;
import com.galdarix.uhome.uplus.foundation.operator.family.SetCurrentFamilyOp;
import com.galdarix.uhome.uplus.foundation.operator.user.CancelQrLoginOp;
import com.galdarix.uhome.uplus.foundation.operator.user.ChangePasswordOp;
import com.galdarix.uhome.uplus.foundation.operator.user.ConfirmQrLoginOp;
import com.galdarix.uhome.uplus.foundation.operator.user.ConfirmQrScanOp;
import com.galdarix.uhome.uplus.foundation.operator.user.DeleteAddressByIdOp;
import com.galdarix.uhome.uplus.foundation.operator.user.QrLoginOp;
import com.galdarix.uhome.uplus.foundation.operator.user.SearchLoginLogsOp;
import com.galdarix.uhome.uplus.foundation.operator.user.SearchWorkOrdersOp;
import com.galdarix.uhome.uplus.foundation.operator.user.UploadAvatarOp;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;

import java.io.File;
import java.util.List;

public class UserImpl implements User {

    /**
     * The provider is kept as a field, but the shown code uses it only in the constructor to
     * obtain the store and the operator manager.
     */
    private UpUserDomainProvider provider;
    private UpUserDomainStore store;
    private OperatorManager opManager;
    /**
     * Only modifyUserInfo reads the settings, and it uses them to decide whether its argument
     * checks run.
     */
    private UpUserDomain.Settings settings;

    /**
     * Stays null until setInfo is called, and userId() returns null while it is.
     */
    private UserInfo info;

    public UserImpl(UpUserDomainProvider provider, UpUserDomain.Settings settings) {
        this.provider = provider;
        store = provider.provideUpUserDomainStore();
        opManager = provider.provideOperatorManager();
        this.settings = settings;
    }

    @Override
    public String userId() {
        // The field is read once into a local, so the null check and getUserId work on the same
        // object even if setInfo replaces it in between.
        UserInfo info = this.info;
        return info != null ? info.getUserId() : null;
    }

    @Override
    public String uHomeUserId() {
        // This id comes from the store's auth data rather than from info, so it can be present
        // while userId() is null, or the reverse.
        AuthData authData = store.getAuthData();
        return authData != null ? authData.getUHomeUserId() : null;
    }

    @Override
    public UserInfo getInfo() {
        return info;
    }

    @Override
    public List<Device> getDeviceList(DeviceFilter filter) {
        // This and the three lookups below go straight to the store, with no copy or cache held
        // here.
        return store.getDeviceList(filter);
    }

    @Override
    public Device getDeviceById(String deviceId) {
        return store.getDeviceById(deviceId);
    }

    @Override
    public List<Family> getFamilyList() {
        return store.getFamilyList();
    }

    @Override
    public Family getFamilyById(String familyId) {
        return store.getFamilyById(familyId);
    }

    /**
     * Sets the current family; the family info is requested first when its members are not loaded yet.
     */
    @Override
    public void setCurrentFamily(Family family) {
        // A null family and a family with null info both become a null id, which the blank check
        // below rejects with only a warning log, since there is no callback to report to.
        String familyId = (family != null && family.getInfo() != null) ? family.getInfo().getFamilyId() : null;

        if (UpBaseHelper.isBlank(familyId)) {
            UpUserDomainLog.logger().warn("setCurrentFamily-->当前家庭id不能为Null或者空字符串");
            return;
        }

        // A family with no first member is treated as not yet loaded, so its info is requested
        // before the switch is made.
        if (family.getInfo().getFirstMember() == null) {
            // The callback ignores its result: the current id is stored and the operation
            // dispatched whether the request succeeded or failed.
            family.requestFamilyInfo(result -> {
                // The store is updated before the operation is sent, so getCurrentFamily returns
                // the new family at once; a fresh UpBaseCallbackWrapper is passed because this
                // method has no caller callback to forward.
                store.setCurrentFamilyId(familyId);
                OperatorManager.operate(opManager, "op-set_current_family",
                        new SetCurrentFamilyOp.Args(familyId), new UpBaseCallbackWrapper<>());
            });
        } else {
            // These are the same two steps as in the callback above, run at once when the members
            // are already present.
            store.setCurrentFamilyId(familyId);
            OperatorManager.operate(opManager, "op-set_current_family",
                    new SetCurrentFamilyOp.Args(familyId), new UpBaseCallbackWrapper<>());
        }
    }

    @Override
    public Family getCurrentFamily() {
        // The id is resolved in two steps through the store, so the result depends on the stored
        // id still matching a family the store holds.
        String currentFamilyId = store.getCurrentFamilyId();
        return store.getFamilyById(currentFamilyId);
    }

    @Override
    public void refreshUserInfo(UpBaseCallback<UserInfo> callback) {
        // No args are sent; the profile comes back only through the callback, and nothing here
        // assigns it to info.
        OperatorManager.operate(opManager, "op-search_user_info", null, callback);
    }

    @Override
    public void createFamily(CreateFamilyArgs args, UpBaseCallback<String> callback) {
        // The guard trips only when a callback exists, so a null args with a null callback is not
        // caught here.
        if (UpUserDomainHelper.require(args == null && callback != null, () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "创建家庭参数不能为NULL")))) {
            return;
        }

        // The family name is looked up in the arg map under its key and cast to CharSequence
        // before the blank check.
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank((CharSequence) args.getArgMap().get("arg-family-name")) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "创建家庭参数中家庭名称不能为NULL或者空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-create_family", args, callback);
    }

    @Override
    public void replyToFamilyInvitation(String invitationCode, String familyId,
                                        String memberName, boolean accept, UpBaseCallback<String> callback) {
        // Only the invitation code and the member name are tested; familyId is passed on as given,
        // even if blank.
        if (UpUserDomainHelper.require((UpBaseHelper.isBlank(invitationCode ) || UpBaseHelper.isBlank(memberName)) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "回复家庭邀请参数中邀请码、家庭Id、成员名称不能为NULL或者空字符串")))) {
            return;
        }

        // The constructor takes the code, member name, family id and accept flag in that order,
        // which differs from this method's parameter order.
        ReplyToFamilyInvitationOp.Args args = new ReplyToFamilyInvitationOp.Args(invitationCode, memberName, familyId, accept);
        OperatorManager.operate(opManager, "op-reply_to_family_invitation", args, callback);
    }

    @Override
    public void refreshFamilyList(UpBaseCallback<List<Family>> callback) {
        // This refresh and the next three send null args and differ only in key; the list type
        // reaches the caller through the callback's generic type.
        OperatorManager.operate(opManager, "op-refresh_family_list", null, callback);
    }

    @Override
    public void refreshDeviceList(UpBaseCallback<List<Device>> callback) {
        OperatorManager.operate(opManager, "op-refresh_device_list", null, callback);
    }

    @Override
    public void refreshTerminalList(UpBaseCallback<List<UserTerm>> callback) {
        OperatorManager.operate(opManager, "op-search_terminal_list", null, callback);
    }

    @Override
    public void refreshAddressList(UpBaseCallback<List<UserAddr>> callback) {
        OperatorManager.operate(opManager, "op-search_address_list", null, callback);
    }

    @Override
    public void createAddress(UserAddrArgs args, UpBaseCallback<String> callback) {
        // The null check comes first, so when a callback is present the field checker on the next
        // step never receives null args.
        if (UpUserDomainHelper.require(args == null && callback != null, () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "创建地址参数不能为NULL")))) {
            return;
        }

        // A true result from checkCreateAddressArgs means the args fail; the error message names
        // every field that must be non-blank.
        if (UpUserDomainHelper.require(ArgsChecker.checkCreateAddressArgs(args) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "创建地址参数中收货人姓名、收货人电话、省编码、省、市编码、市、城区编码、城区、来源不能为NULL或者空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-create_address", args, callback);
    }

    @Override
    public void editAddress(UserAddrArgs args, UpBaseCallback<String> callback) {
        if (UpUserDomainHelper.require(args == null && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑地址参数不能为NULL")))) {
            return;
        }

        // This works the same way as the create check, but uses checkEditAddressArgs, and its
        // message also requires the address id.
        if (UpUserDomainHelper.require(ArgsChecker.checkEditAddressArgs(args) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                        "编辑地址参数中收货人姓名、收货人电话、省编码、省、市编码、市、城区编码、城区、来源、地址ID不能为NULL或者空字符串")))) {
            return;
        }
        OperatorManager.operate(opManager, "op-modify_address", args, callback);
    }

    @Override
    public void deleteAddress(String addressId, UpBaseCallback<String> callback) {
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(addressId) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "删除地址参数不能为NULL或者空字符串")))) {
            return;
        }
        // The id is wrapped in DeleteAddressByIdOp.Args only after the blank check, so an empty
        // string never reaches the operation while a callback exists.
        OperatorManager.operate(opManager, "op-delete_address_by_id", new DeleteAddressByIdOp.Args(addressId), callback);
    }

    @Override
    public void modifyUserInfo(UserInfoArgs args, UpBaseCallback<String> callback) {
        // All three checks run only when isCheckParam accepts the configured environment;
        // otherwise the args go to the operation unchecked, null included.
        if (UpUserDomainHelper.isCheckParam(settings.getUserDomainEnv())) {
            if (UpUserDomainHelper.require(args == null && callback != null,
                    () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑用户信息参数不能为NULL")))) {
                return;
            }
            // A failure at this stage is reported as INVALID with a null message, unlike the other
            // guards.
            if (UpUserDomainHelper.require(ArgsChecker.checkModifyAddressArgs(args) && callback != null,
                    () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, null)))) {
                return;
            }
            // The format checker is handed the callback itself; a true result ends the method
            // without any dispatch, and any report comes from inside the checker.
            if (ArgsChecker.checkModifyAddressArgsFormat(args, callback)) {
                return;
            }
        }
        // The key string is kept exactly as written, because it is what selects the operation.
        OperatorManager.operate(opManager, "op-modify_use_info", args, callback);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, UpBaseCallback<String> callback) {
        // Both passwords are forwarded without any check in this class.
        OperatorManager.operate(opManager, "op-change_password", new ChangePasswordOp.Args(oldPassword, newPassword), callback);
    }

    @Override
    public void qrLogin(String qrCode, UpBaseCallback<String> callback) {
        // Blank codes are reported before any QrLoginOp.Args is built.
        if (UpBaseHelper.isBlank(qrCode)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,  "轮询二维码登录参数不能为NULL或空字符串"));
            return;
        }

        OperatorManager.operate(opManager, "op-qr_login", new QrLoginOp.Args(qrCode), callback);
    }

    @Override
    public void confirmQrScan(String qrCode, UpBaseCallback<String> callback) {
        // In this method and the next two, a blank code is rejected only when a callback exists to
        // receive the INVALID result.
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(qrCode) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "二维码确认扫码参数不能为NULL或空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-confirm_qr_scan", new ConfirmQrScanOp.Args(qrCode), callback);
    }

    @Override
    public void confirmQrLogin(String qrCode, UpBaseCallback<String> callback) {
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(qrCode) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "二维码确认登录参数不能为NULL或空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-confirm_qr_login", new ConfirmQrLoginOp.Args(qrCode), callback);
    }

    @Override
    public void cancelQrLogin(String qrCode, UpBaseCallback<String> callback) {
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(qrCode) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "二维码取消登录参数不能为NULL或空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-cancel_qr_login", new CancelQrLoginOp.Args(qrCode), callback);
    }

    @Override
    public void queryLoginLogs(int pageIndex, int pageSize, UpBaseCallback<List<UserLoginLog>> callback) {
        // Both values must be at least 1. For example, pageIndex 0 with pageSize 20 is rejected,
        // while 1 and 20 are passed on.
        if (UpUserDomainHelper.require((pageIndex <= 0 || pageSize <= 0) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "查询登录日志参数不能为小于1")))) {
            return;
        }
        OperatorManager.operate(opManager, "op-search_login_logs", new SearchLoginLogsOp.Args(pageIndex, pageSize), callback);
    }

    @Override
    public void qrWorkOrderInfo(String workOrderId, UpBaseCallback<List<WorkOrder>> callback) {
        // The work order id is the only input and must be non-blank before it is wrapped in
        // SearchWorkOrdersOp.Args.
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(workOrderId) && callback != null,
                () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "查询电子工单参数不能为NULL或空字符串")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-search_work_orders", new SearchWorkOrdersOp.Args(workOrderId), callback);
    }

    @Override
    public void updateAvatar(File file, UpBaseCallback<String> callback) {
        // Only a null file is rejected here; whether the file exists or can be read is not
        // checked.
        if (UpUserDomainHelper.require(file == null && callback != null, () -> callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "上传头像参数不能为NULL")))) {
            return;
        }

        OperatorManager.operate(opManager, "op-upload_avatar", new UploadAvatarOp.Args(file), callback);
    }

    @Override
    public void confirmDeviceSharingRelation(String sharingId, UpBaseCallback<String> callback) {
        // Both conditions must hold for an early return, so a blank id with a null callback falls
        // through and is dispatched.
        if (UpBaseHelper.isBlank(sharingId) && callback != null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "接受分享设备分享设备ID不能为NULL或者空字符串"));
            return;
        }
        ConfirmDeviceSharingRelationOp.Args args = new ConfirmDeviceSharingRelationOp.Args(sharingId);
        OperatorManager.operate(opManager, "op-confirm_device_sharing_relation", args, callback);
    }

    @Override
    public void cancelDeviceSharingRelation(List<String> sharingIds, UpBaseCallback<CancelDeviceSharingResult> callback) {
        // An empty list is treated like null. The method returns in both cases and reports only
        // when a callback exists.
        if (sharingIds == null || sharingIds.isEmpty()) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "取消分享设备分享设备ID列表不能为NULL"));
            }
            return;
        }
        CancelDeviceSharingRelationOp.Args args = new CancelDeviceSharingRelationOp.Args(sharingIds);
        OperatorManager.operate(opManager, "op-cancel_device_sharing_relation", args, callback);
    }

    @Override
    public void operateAggregationSwitch(AggregationSwitchArgs args, UpBaseCallback<String> callback) {
        // Unlike most guards above, both checks here return whether or not a callback exists.
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "设置聚合开关参数不能为NULL"));
            }
            return;
        }

        // A non-blank source and a non-empty familyAgg list are both required. For example, a set
        // source with an empty familyAgg list is rejected.
        if (UpBaseHelper.isBlank(args.getSource()) || args.getFamilyAgg() == null || args.getFamilyAgg().isEmpty()) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "设置聚合开关参数中source不能为NULL或者空字符串，" +
                        "familyAgg不能为NULL或空列表"));
            }
            return;
        }
        OperatorManager.operate(opManager, "op-aggregation_switch", args, callback);
    }

    @Override
    public void replyJoinFamily(String applyId, boolean agree, UpBaseCallback<String> callback) {
        // As in confirmDeviceSharingRelation, a blank id with a null callback is not stopped here.
        if (UpBaseHelper.isBlank(applyId) && callback != null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "管理员同意家庭加入参数中申请ID不能为NULL或者空字符串"));
            return;
        }
        // The agree flag is passed as given; only the apply id is validated.
        ReplyJoinFamilyOp.Args args = new ReplyJoinFamilyOp.Args(applyId, agree);
        OperatorManager.operate(opManager, "op-reply_join_family", args, callback);
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }
}
