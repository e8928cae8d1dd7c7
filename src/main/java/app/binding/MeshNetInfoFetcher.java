/*
 * Fetches the current user's BLE mesh self-node data from the cloud and hands it to the caller as
 * a MeshNetInfo. startScan checks for a user id and builds a BleMeshSelfNodeInfoReq with the
 * shared CloudControlClient as its native sender, so BusinessCenter sends it through
 * CloudControlClient.sendReq. The response handler turns error codes into failures, checks the
 * response type and converts it with toMeshNetInfo. The callback gets exactly one success or
 * failure on each path through the handler.
 */
package app.binding;

import android.text.TextUtils;

import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.control.base.json.req.BleMeshSelfNodeInfoReq;
import com.galdarix.uhome.control.base.json.resp.BleMeshSelfNodeInfoResp;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class MeshNetInfoFetcher {

    public CloudControlClient cloudClient;

    public MeshNetInfoFetcher() {
        this.cloudClient = CloudControlClient.getInstance();
    }

    public void startScan(ICallback<com.galdarix.uhome.control.base.entity.MeshNetInfo> callback) {
        // A null or empty user id fails with ERR_USDK_INVALID_PARAM before any request is built.
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getUserId())) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        BleMeshSelfNodeInfoReq req = new BleMeshSelfNodeInfoReq();
        req.setClientId(SDKRuntime.getInstance().getClientId());
        req.setUserId(SDKRuntime.getInstance().getUserId());
        // Because the sender is CloudControlClient, the request goes out as JSON through its
        // sendReq and devControl.
        req.setNativeSender(cloudClient);
        req.setTimeout(15);
        req.setTraceId("");
        // The same value of 15 is set on the request and passed to sendRequest, so the two
        // timeouts match.
        final int timeout = 15;
        BusinessCenter.newInstance().sendRequest(req, timeout,
                (resp) -> {
            // Any result other than RET_USDK_OK goes to the callback unchanged, before the
            // response is cast.
            uSDKError err = ErrorUtil.resp2Error(resp);
            if (!err.sameAs(ErrorConst.RET_USDK_OK)) {
                CallbackCaller.failure(callback, err);
                return;
            }

            BleMeshSelfNodeInfoResp infoResp;
            try {
                // Guards the cast, so a response of another type reports ERR_INTERNAL instead of
                // throwing.
                infoResp = (BleMeshSelfNodeInfoResp) resp;
            } catch (ClassCastException e) {
                CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
                return ;
            }

            MeshNetInfo meshNetInfo = toMeshNetInfo(infoResp);
            // toMeshNetInfo returns null only for a null response, which is reported as
            // ERR_INTERNAL.
            if (meshNetInfo == null) {
                CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
                return;
            }

            CallbackCaller.success(callback, meshNetInfo);
        });
    }

    /**
     * Each key is paired with its index, the other fields are copied straight across, and a null
     * response gives null.
     */
    public final MeshNetInfo toMeshNetInfo(BleMeshSelfNodeInfoResp infoResp) {
        if (infoResp == null) return null;

        MeshNetInfo meshNetInfo = new MeshNetInfo();
        MeshAppKey appKey = new MeshAppKey(infoResp.getAppKeyIndex(), infoResp.getAppkey());
        meshNetInfo.setAppKey(appKey);

        MeshNetKey netKey = new MeshNetKey(infoResp.getNetKeyIndex(), infoResp.getNetKey());
        meshNetInfo.setNetKey(netKey);
        meshNetInfo.setIvIndex(infoResp.getIvIndex());
        meshNetInfo.setElementAddr(infoResp.getElementAddr());
        meshNetInfo.setNetId(infoResp.getNetID());
        Integer ttl;
        // A response with no ttl gets the default 4; one carrying ttl 7 keeps 7.
        if ((ttl = infoResp.getTtl()) == null) ttl = 4;
        meshNetInfo.setTtl(ttl);

        return meshNetInfo;
    }
}
