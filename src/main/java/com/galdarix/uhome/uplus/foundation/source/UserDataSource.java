/*
 * Declares the account operations the user layer calls: login, logout, token refresh, address and
 * profile management, device sharing, login logs, work orders, avatar upload and QR-code login.
 * Each returns an Observable emitting an UpBaseResult; SearchUserInfoOp, SearchWorkOrdersOp and
 * UploadAvatarOp each call exactly one of these methods. The interface also holds shared string
 * constants for content types and an extra result code.
 */
package com.galdarix.uhome.uplus.foundation.source;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public interface UserDataSource extends BaseDataSource {

    /**
     * Interface fields are implicitly public static final, so these content-type strings act as
     * shared constants for implementations.
     */
    String CONTENT_TYPE_JSON = "application/json";
    String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    /**
     * A String code, not a number, so it must be compared with equals.
     */
    String EXTRA_CODE_GET_ADDRESS_LIST_FAILURE = "100001";

    Observable<UpBaseResult<String>> logout();

    /**
     * Login and refreshToken both yield AuthData; refreshToken takes its input as AuthDataArgs
     * rather than credentials.
     */
    Observable<UpBaseResult<AuthData>> login(String userName, String password);

    Observable<UpBaseResult<AuthData>> refreshToken(AuthDataArgs args);

    Observable<UpBaseResult<List<UserAddr>>> searchAddressList();

    Observable<UpBaseResult<UserAddr>> searchAddressById(String addressId);

    Observable<UpBaseResult<String>> modifyAddress(UserAddrArgs args);

    Observable<UpBaseResult<String>> deleteAddressById(String addressId);

    Observable<UpBaseResult<String>> modifyUserInfo(UserInfoArgs args);

    /**
     * Called by SearchUserInfoOp.createOperation with no arguments, so it reads the user from
     * whatever session the implementation holds.
     */
    Observable<UpBaseResult<UserInfo>> searchUserInfo();

    Observable<UpBaseResult<List<UserTerm>>> searchTerminalList();

    Observable<UpBaseResult<String>> confirmDeviceSharingRelation(String bindRelationId);

    /**
     * Cancels sharing for several device ids in one call and returns a dedicated
     * CancelDeviceSharingResult instead of a String.
     */
    Observable<UpBaseResult<CancelDeviceSharingResult>> cancelDeviceSharingRelation(List<String> deviceIds);

    /**
     * Paged: size is the page length and pageNum selects the page.
     */
    Observable<UpBaseResult<List<UserLoginLog>>> queryLoginLogs(int size, int pageNum);

    /**
     * Called by SearchWorkOrdersOp with the phone number from its Args.
     */
    Observable<UpBaseResult<List<WorkOrder>>> queryWorkOrders(String phoneNumber);

    Observable<UpBaseResult<String>> createAddress(UserAddrArgs args);

    /**
     * Called by UploadAvatarOp with the file from its Args; the String payload is what that op
     * returns.
     */
    Observable<UpBaseResult<String>> uploadAvatar(File file);

    /**
     * 用户信息查询服务
     *
     * @return {@link UpBaseResult<UserInfo>}
     */
    Observable<UpBaseResult<UserInfo>> uHomeSearchUserInfo();

    /**
     * 用户密码修改服务
     *
     * @param oldPass
     * @param newPass
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> changePassword(String oldPass, String newPass);

    /**
     * 用户操作聚合开关服务
     *
     * @param operateAggregationSwitchRequest
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> operateAggregationSwitch(AggregationSwitchArgs operateAggregationSwitchRequest);

    /**
     * 二维码扫码服务,扫码登录手机App
     *
     * @param qrCode 二维码
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> confirmQrScan(String qrCode);

    /**
     * 二维码扫码服务，扫码登录网页/智慧屏
     *
     * @param qrCode 二维码
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> qrLogin(String qrCode);

    /**
     * 二维码确认登录服务，扫码登录网页/智慧屏
     *
     * @param qrCode 二维码
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> confirmQrLogin(String qrCode);

    /**
     * 取消扫码登录网页/智慧屏
     *
     * @param qrCode 二维码
     * @return {@link UpBaseResult<String>}
     */
    Observable<UpBaseResult<String>> cancelQrLogin(String qrCode);
}
