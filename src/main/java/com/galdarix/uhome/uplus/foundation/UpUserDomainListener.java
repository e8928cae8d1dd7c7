/*
 * Declares the callback through which the user domain reports events. Each string constant is an
 * event name delivered as the what argument of onReceived, together with the domain that raised
 * it. Listeners tell events apart by comparing what against these constants.
 */
package com.galdarix.uhome.uplus.foundation;

public interface UpUserDomainListener {
    /**
     * Refresh operations mostly come in success and failure pairs, so a listener waiting on one
     * refresh should handle both names.
     */
    String ON_REFRESH_DEVICE_CACHE_LIST = "onRefreshDeviceCacheList";
    String ON_REFRESH_DEVICE_LIST_SUCCESS = "onRefreshDeviceListSuccess";
    String ON_REFRESH_DEVICE_LIST_FAILURE = "onRefreshDeviceListFailure";
    String ON_REFRESH_ADDRESS_LIST_FAILED = "onRefreshAddressListFailed";
    String ON_REFRESH_ADDRESS_LIST_SUCCESS = "onRefreshAddressListSuccess";
    String ON_REFRESH_FAILED = "onRefreshFailed";
    String ON_REFRESH_COMPLETED = "onRefreshCompleted";
    String ON_REFRESH_FAMILY_LIST_SUCCESS = "onRefreshFamilyListSuccess";
    String ON_REFRESH_FAMILY_LIST_FAILURE = "onRefreshFamilyListFailure";
    String ON_REFRESH_FAMILY_DETAIL_SUCCESS = "onRefreshFamilyDetailSuccess";
    String ON_REFRESH_FAMILY_DETAIL_FAILED = "onRefreshFamilyDetailFailed";
    String ON_CURRENT_FAMILY_ROOM_LIST_CHANGE = "onCurrentFamilyRoomListChange";
    String ON_CURRENT_FAMILY_CHANGED = "onCurrentFamilyChanged";
    String ON_LOG_IN_ELSEWHERE = "onLogInElsewhere";  //异地登录
    String ON_TOKEN_INVALID = "onTokenInvalid";  //令牌失效
    String ON_LOG_OUT = "onLogOut";  //登出完成
    String ON_WILL_LOG_OUT = "onWillLogOut";  //准备登出
    String ON_CANCEL_QR_CODE_LOGIN_SUCCESS = "onCancelQrCodeLoginSuccess";  //取消扫码登录成功
    String ON_CANCEL_QR_CODE_LOGIN_FAILURE = "onCancelQrCodeLoginFailure";  //取消扫码登录失败
    String ON_QR_CODE_LOGIN_FAILURE = "onQrCodeLoginFailure";  //扫码登录失败
    String ON_QR_CODE_LOGIN_SUCCESS = "onQrCodeLoginSuccess";  //扫码登录成功
    String ON_TOKEN_MISMATCH_DEVICE = "onTokenMismatchDevice";  //设备和token不匹配
    String ON_REFRESH_USER_SUCCESS = "onRefreshUserSuccess";
    String ON_REFRESH_USER_FAILURE = "onRefreshUserFailure";
    String ON_REFRESH_TOKEN_SUCCESS = "onRefreshTokenSuccess";
    String ON_REFRESH_TOKEN_FAILURE = "onRefreshTokenFailure";
    String ON_REFRESH_TERMINAL_LIST_SUCCESS = "onRefreshTerminalListSuccess";
    String ON_REFRESH_TERMINAL_LIST_FAILURE = "onRefreshTerminalListFailure";
    String ON_LOAD_CACHED_TOKEN = "onLoadCachedToken";

    /**
     * what is one of the constants above; domain is the instance that raised the event, so its
     * state can be read inside the callback.
     */
    void onReceived(final String what, final UpUserDomain domain);
}
