/*
 * Converts FlatBuffers user-domain messages from the Rust channel into string event names for a
 * subclass. accept reads the root message and maps its integer code onto one companion constant.
 * Only codes 1 through 19 produce an event; any other code is logged. The buffer is then returned
 * through RustChannel.releaseBuffer. Subclasses react by implementing onReceive, which is called
 * synchronously on the thread that calls accept.
 */
package com.galdarix.uhome.uplus.rust.userdomain

import android.util.Log
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.channels.RustChannelListener
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSUserdomainMessage
import java.nio.ByteBuffer

abstract class UserDomainListener : RustChannelListener {
    companion object {
        const val TAG = "UserDomainListener"

        /**
         * Event names passed to onReceive; subclasses should compare against these constants
         * rather than literals, since a value such as ON_REFRESH_DEVICE_LIST_CACHE's differs in
         * word order from its constant name.
         */
        const val ON_TOKEN_MISMATCH_DEVICE = "onTokenMismatchDevice"
        const val ON_TOKEN_INVALID = "onTokenInvalid"
        const val ON_LOG_OUT = "onLogOut"
        const val ON_CANCEL_QR_CODE_LOGIN_SUCCESS = "onCancelQrCodeLoginSuccess"
        const val ON_CANCEL_QR_CODE_LOGIN_FAILURE = "onCancelQrCodeLoginFailure"
        const val ON_REFRESH_TOKEN_FAILURE = "onRefreshTokenFailure"
        const val ON_REFRESH_COMPLETED = "onRefreshCompleted"
        const val ON_REFRESH_FAILED = "onRefreshFailed"
        const val ON_REFRESH_TOKEN_SUCCESS = "onRefreshTokenSuccess"
        const val ON_REFRESH_USER_SUCCESS = "onRefreshUserSuccess"
        const val ON_REFRESH_USER_FAILURE = "onRefreshUserFailure"
        const val ON_REFRESH_DEVICE_LIST_SUCCESS = "onRefreshDeviceListSuccess"
        const val ON_REFRESH_DEVICE_LIST_FAILURE = "onRefreshDeviceListFailure"
        const val ON_REFRESH_FAMILY_LIST_SUCCESS = "onRefreshFamilyListSuccess"
        const val ON_REFRESH_FAMILY_LIST_FAILURE = "onRefreshFamilyListFailure"
        const val ON_CURRENT_FAMILY_CHANGED = "onCurrentFamilyChanged"
        const val ON_REFRESH_DEVICE_LIST_CACHE = "onRefreshDeviceCacheList"
        const val ON_CURRENT_FAMILY_ROOM_LIST_CHANGE = "onCurrentFamilyRoomListChange"
        const val ON_REFRESH_FAMILY_DETAIL_SUCCESS = "onRefreshFamilyDetailSuccess"

        const val ON_REFRESH_ADDRESS_LIST_SUCCESS = "onRefreshAddressListSuccess"
        const val ON_REFRESH_ADDRESS_LIST_FAILED = "onRefreshAddressListFailed"
        const val ON_REFRESH_TERMINAL_LIST_FAILURE = "onRefreshTerminalListFailure"
        const val ON_REFRESH_TERMINAL_LIST_SUCCESS = "onRefreshTerminalListSuccess"

        const val ON_QR_CODE_LOGIN_SUCCESS = "onQrCodeLoginSuccess"
        const val ON_QR_CODE_LOGIN_FAILURE = "onQrCodeLoginFailure"
        const val ON_LOAD_CACHED_TOKEN = "onLoadCachedToken"

        const val ON_WILL_LOG_OUT = "onWillLogOut"
        const val ON_LOG_IN_ELSEWHERE = "onLogInElsewhere"
    }

    /**
     * Parses the buffer in place, dispatches at most one event, then releases the buffer; for
     * example, code 7 calls onReceive("onRefreshCompleted"). No finally block wraps the dispatch,
     * so the release is skipped if onReceive throws.
     */
    override fun accept(buffer: ByteBuffer) {
        val message = FBSUserdomainMessage.getRootAsFBSUserdomainMessage(buffer)
        // Message codes sent by the Rust side
        when (message.code) {
            1 -> onReceive(ON_TOKEN_MISMATCH_DEVICE)
            2 -> onReceive(ON_TOKEN_INVALID)
            3 -> onReceive(ON_LOG_OUT)
            4 -> onReceive(ON_CANCEL_QR_CODE_LOGIN_SUCCESS)
            5 -> onReceive(ON_CANCEL_QR_CODE_LOGIN_FAILURE)
            6 -> onReceive(ON_REFRESH_TOKEN_FAILURE)
            7 -> onReceive(ON_REFRESH_COMPLETED)
            8 -> onReceive(ON_REFRESH_FAILED )
            9 -> onReceive(ON_REFRESH_TOKEN_SUCCESS)
            10 -> onReceive(ON_REFRESH_USER_SUCCESS)
            11 -> onReceive(ON_REFRESH_USER_FAILURE)
            12 -> onReceive(ON_REFRESH_DEVICE_LIST_SUCCESS)
            13 -> onReceive(ON_REFRESH_DEVICE_LIST_FAILURE)
            14 -> onReceive(ON_REFRESH_FAMILY_LIST_SUCCESS)
            15 -> onReceive(ON_REFRESH_FAMILY_LIST_FAILURE)
            16 -> onReceive(ON_CURRENT_FAMILY_CHANGED)
            17 -> onReceive(ON_REFRESH_DEVICE_LIST_CACHE)
            18 -> onReceive(ON_CURRENT_FAMILY_ROOM_LIST_CHANGE)
            19 -> onReceive(ON_REFRESH_FAMILY_DETAIL_SUCCESS)
            else -> {
                // Covers 0, negative values and anything above 19: no event is sent, but the
                // buffer is still released below.
                Log.e(TAG, "accept error: Type Error")
            }
        }
        // Runs last because the message object reads its fields straight from this buffer.
        RustChannel.releaseBuffer(buffer)
    }

    /**
     * Receives one companion constant per recognized message, before the buffer is released.
     */
    abstract fun onReceive(event: String)
}
