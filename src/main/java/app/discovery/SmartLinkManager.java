/*
 * Registers an acknowledgement receiver through the inherited strategy and forwards each
 * smart-config acknowledgement to the DeviceStatusNotifier bound at that moment. openSmartLink
 * retries registration on ERROR_RETRY_CODE by way of scheduleOpenSmartLink, which restarts the
 * native search first, until registration returns another code or the timeout expires.
 * closeSmartLink unregisters the receiver and clears it.
 */
package app.discovery;

import app.device.session.DeviceStatusNotifier;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.ITimeout;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class SmartLinkManager extends BaseSearchCallback {

    public static class InstanceHolder {
        public static SmartLinkManager INSTANCE = new SmartLinkManager();
        public static SmartLinkManager getInstance() { return INSTANCE; }
    }

    /** smart link出错, 再发给一次 */
    public static final int ERROR_RETRY_CODE = -601;
    /**
     * Set only when registration returns 0 and cleared only when unregistration returns 0.
     */
    public DeviceStatusNotifier receiver;

    public SmartLinkManager() {}


    public static SmartLinkManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each chain of retries ends with exactly one cb call: on the retry code another attempt is
     * queued, and on any other code, or once tm has timed out, e is passed to cb.
     */
    public void openSmartLink(ITimeout tm, DeviceStatusNotifier notifier, SimpleCallback cb) {
        uSDKError e = bindReceiver(notifier);

        if (e.getCode() == ERROR_RETRY_CODE) {
            if (!tm.isTimeout()) {
                uSDKLogger.d("SmartLink: try open smart link!");
                uSDKAsyncTask.execute(() -> scheduleOpenSmartLink(e, tm, notifier, cb), 1);
            } else {
                cb.onCallback(e);
                uSDKLogger.w("SmartLink: try open smart link but already timeout!");
            }
        } else {
            cb.onCallback(e);
            uSDKLogger.d("SmartLink: open smart link ret error = %s!", e);
        }
    }

    /**
     * Restarts the native search before registering again, then calls openSmartLink, so the two
     * methods alternate until a code other than the retry code is returned or the timeout expires.
     */
    public final void scheduleOpenSmartLink(uSDKError error, ITimeout tm, DeviceStatusNotifier notifier, SimpleCallback cb) {
        if (tm.isTimeout()) {
            cb.onCallback(error);
            uSDKLogger.w("SmartLink: try open smart link schedule but already timeout!");
        } else {
            NetworkSearchService.getInstance().tryStartNativeSearch();
            openSmartLink(tm, notifier, cb);
        }
    }

    public uSDKError closeSmartLink() {
        int ret = strategy.unregisterAckReceiver();
        if (ret == 0) {
            receiver = null;
        }
        return ErrorUtil.ret2Error(ret);
    }

    @Override
    public void onSmartConfigAck2(String devName, int statusCode, String devTxtVer, int errorType, int progress, String msg) {
        // Read once into a local, so a concurrent closeSmartLink cannot set it to null between the
        // check and the call.
        DeviceStatusNotifier notifier = receiver;
        if (notifier != null) {
            notifier.notifyStatus(devName, statusCode, devTxtVer, errorType, progress, msg);
        } else {
            uSDKLogger.w("handleSmartConfigACK seedId = %d,but receiver is null!", statusCode);
        }
    }

    public final uSDKError bindReceiver(DeviceStatusNotifier notifier) {
        int ret = strategy.registerAckReceiver();
        if (ret == 0) {
            receiver = notifier;
        }
        return ErrorUtil.ret2Error(ret);
    }
}
