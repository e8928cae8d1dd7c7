/*
 * Serves as the INativeSender for no-password ack requests. sendReq accepts only
 * NoPasswordRxAckReq, unpacks its sn, devId, typeId and timeout, and starts native ack reception
 * through ConfigNative. stopRxAck stops that reception. Both return ConfigNative's code unchanged.
 * A single shared instance is reached through the holder.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import app.error.SdkException;

public class RxAckSender implements INativeSender {
    //接收数据包服务
    public ConfigNative nativeConfig;

    public RxAckSender() {
        nativeConfig = new ConfigNative();
        // ConfigNative is given a MessageCommunication as its package receiver when the sender is
        // built.
        nativeConfig.setUserPackageReceive(MessageCommunication.newInstance());
    }

    public static class RxAckSenderHolder {
        public static RxAckSender instance = new RxAckSender();

        public static RxAckSender getInstance() {
            return instance;
        }
    }

    public static RxAckSender getInstance() {
        return RxAckSenderHolder.getInstance();
    }

    public int stopRxAck() {
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck().");
        final int ret = nativeConfig.stopRxAck();
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck() ret %d", ret);
        return ret;
    }

    //开启智联接收回执包
    public int startRxAck(int sn, String devId, String typeId, int timeoutS) {
        // Null ids become empty strings before they reach the native call.
        devId = devId != null ? devId : "";
        typeId = typeId != null ? typeId : "";
        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d).", sn, devId, typeId, timeoutS);
        final int ret = nativeConfig.startRxAck(sn, devId, typeId, timeoutS);
        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d) ret %d", sn, devId, typeId, timeoutS, ret);
        return ret;
    }

    @Override
    public int sendReq(final BasicReq req) {
        try {
            if (req == null) {
                throw new SdkException(2, "null request type");
            }

            if (req instanceof NoPasswordRxAckReq) {
                final NoPasswordRxAckReq nopwdAck = (NoPasswordRxAckReq) req;
                return startRxAck(nopwdAck.getSn(), nopwdAck.getDevId(), nopwdAck.getTypeId(), nopwdAck.getTimeout());
            } else {
                throw new SdkException(2, "wrong request type");
            }
        } catch (SdkException e) {
            e.logMessage();
            return e.getErrorCode();
        } catch (Exception e) {
            uSDKLogger.w("sendReq excp -> %s", e);
        }
        return 0;
    }

}
