/*
 * Wraps one ResourceNative to connect to and disconnect from devices and to subscribe or
 * unsubscribe named resources, logging each call's arguments and result under the "CTL"/"P2P"
 * tags. A shared instance comes from the nested holder, and the constructor registers
 * MessageCommunication to receive the native side's user packages. connect2 returns the native
 * JSON string, and the other calls take a long handle passed straight through to ResourceNative.
 */
package app.binding;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.service.ResourceNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

/**
 * 连接设备
 */
public class ResourceConnector implements INativeSender {
    /**
     * Public, so other code may call the native object directly and skip this class's logging.
     */
    public ResourceNative resource;

    /**
     * The holder class loads on the first getInstance call, so the shared ResourceConnector and
     * its ResourceNative are created only then; INSTANCE is public and not final.
     */
    public static class InstanceHolder {
        public static ResourceConnector INSTANCE = new ResourceConnector();

        public static ResourceConnector getInstance() {
            return INSTANCE;
        }
    }

    public static ResourceConnector getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Public, so each extra instance builds its own ResourceNative alongside the shared one.
     */
    public ResourceConnector() {
        resource = new ResourceNative();
        resource.setUserPackageReceive(MessageCommunication.newInstance());
    }

    /**
     * Returns the native JSON result unchanged, after logging it with the arguments.
     */
    public String connect2(String did, String pid, int connectType, String deviceData, String data) {
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,%s).", did, pid, connectType, deviceData, data);
        String ret = resource.connect(did, pid,connectType, deviceData, data);
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,%s) ret json <%s>.", did, pid, connectType, deviceData, data, ret);
        return ret;
    }

    /**
     * Logs only after the native disconnect returns.
     */
    public void disconnect3(long ptr) {
        resource.disconnect(ptr);
        uSDKLogger.d("CTL", "P2P", "disconnect(%d)", ptr);
    }

    /**
     * Returns the native status code unchanged; this class does not check it.
     */
    public int subscribeResource2(long ptr, String resourceName, int qos) {
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s,%d).", ptr, resourceName, qos);
        int ret = resource.subscribeResource(ptr, resourceName, qos);
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s,%d) ret %d.", ptr, resourceName, qos, ret);
        return ret;
    }

    public void unsubscribeResource2(long ptr, String resourcePath) {
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s).", ptr, resourcePath);
        resource.unsubscribeResource(ptr, resourcePath);
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s) ret void.", ptr, resourcePath);
    }

    @Override
    public int sendReq(BasicReq packet) {
        return 0;
    }

}
