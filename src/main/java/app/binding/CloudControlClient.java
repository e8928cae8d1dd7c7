/*
 * Wraps one CloudControlNative object and forwards user setup, token updates, device login and
 * logout, control requests, HTTP replies and signing to it. Most methods return the native result
 * unchanged. The constructor sends received user packets to the MessageCommunication instance. It
 * also registers this object with BusinessCenter under "cloud-control", so requests whose native
 * sender is this client arrive at sendReq. sendReq turns each request into JSON for devControl.
 * The shared instance comes from the nested holder class.
 */
package app.binding;

import com.galdarix.uhome.control.cloud.service.CloudControlNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

public class CloudControlClient implements INativeSender {

    /**
     * 单例的持有者..
     */
    public static class CloudControlClientHolder {

        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call. The field is public and non-final, so other code can replace it.
         */
        public static CloudControlClient instance = new CloudControlClient();

        public static CloudControlClient getInstance() {
            return instance;
        }
    }

    public static CloudControlClient getInstance() {
        return CloudControlClient.CloudControlClientHolder.getInstance();
    }

    /**
     * Every method below delegates to this native object, so all calls on one client share the
     * same native state and handle.
     */
    public final CloudControlNative nativeCloud = new CloudControlNative();

    public CloudControlClient() {

        // Set in the constructor, so every instance, the shared one included, delivers received
        // user packets through MessageCommunication.
        nativeCloud.setUserPackageReceive(MessageCommunication.newInstance());

        // Registering under "cloud-control" lets BusinessCenter hand requests that name this
        // client as sender to sendReq.
        BusinessCenter.newInstance()
                .registerNativeSender("cloud-control", this);
    }

    public int createUser(String clientID,
                          int clientType,
                          String domainURL,
                          String proxyURL,
                          int udpPort) {
        // Passes the profile handle from SDKBaseService first and a fixed 0 as the third argument;
        // the caller's values fill the rest.
        return nativeCloud.userCreate(SDKBaseService.getInstance().getProfileHandle(),
                clientType,
                0,
                clientID,
                domainURL,
                proxyURL,
                udpPort);
    }

    public int createUserV2(String clientId, int clientType, String domainUrl, String proxyUrl, int udpPort, String casHost, String deployCode, String userToken) {
        return nativeCloud.userCreateV2(SDKBaseService.getInstance().getProfileHandle(),
                clientType,
                0,
                clientId,
                domainUrl,
                proxyUrl,
                udpPort,
                casHost,
                deployCode,
                userToken);
    }

    public void deleteUser() {
        nativeCloud.userDelete();
    }

    @Deprecated
    public int setUserToken(String userToken) {
        return nativeCloud.userSetToken(userToken);
    }

    public int setUserTokenV2(String userToken, int type, int expireTime) {
        return nativeCloud.userSetTokenV2(userToken,type,expireTime);
    }

    public long getNativeHandle(){
        return nativeCloud.getHandle();
    }

    public int startUser() {
        return nativeCloud.userStart();
    }

    public int stopUser() {
        return nativeCloud.userStop();
    }

    /**
     * Only clientToken, userToken and meta reach devLoginV3; seqKey and errorCode are accepted but
     * not passed on.
     */
    public int devLogin(String clientToken, String userToken, String seqKey, int errorCode, String meta) {
        return nativeCloud.devLoginV3(clientToken,userToken,meta);
    }

    public int devLogout(String clientToken) {
        return nativeCloud.devLogout(clientToken);
    }

    @Override
    public int sendReq(BasicReq req) {
        // The request serializes itself; the JSON string is the whole payload for devControl, and
        // its return code is passed back to BusinessCenter.
        String controlRequest = req.buildJson();
        return nativeCloud.devControl(controlRequest);
    }

    /**
     * Replies to an HTTP request, matched by sequence and token.
     */
    public void sendHttpResponse(int sequence, int responseCode, String responseJSON, long token) {
        nativeCloud.sendHttpResp(sequence, responseCode, responseJSON, token);
    }

    public void sendUcomHttpResponse(int sequence, int responseCode, String responseJSON, long token, long extraData) {
        nativeCloud.sendUcomHttpResp(sequence, responseCode, responseJSON, token, extraData);
    }

    public int getCloudState() {
        return nativeCloud.caeCloudState();
    }

    /**
     * Forwards all seven values in the same order and returns the native signature string
     * unchanged.
     */
    public String signBySdkKey(String sessionId, String productKey, String messageId, String methodId, String requestPayload, String timestamp, String method){
       return  nativeCloud.SignBySdkKey(sessionId, productKey, messageId, methodId, requestPayload, timestamp, method);
    }
}
