/*
 * Records trace nodes for a batch bind and its cancellation, all sent under "bind". Start (SR)
 * nodes hang off appCsNode and are saved as lastSRNode; end (SS) nodes and the bind-code request
 * (CS) take lastSRNode as parent, and the bind-code response (CR) takes lastCsNode. Each SR must
 * therefore come before its SS and CS, and each CS before its CR. The static method sends a
 * separate DI node about module configuration state.
 */
package com.galdarix.uhome.trace.api;

import android.util.Pair;

import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.exception.CallTraceSDKException;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.Arrays;
import java.util.List;

/**
 * 批量绑定Trace帮助类
 */

public class TraceBatchBindHelper extends BaseTraceHelper {

    public TraceBatchBindHelper(TraceNode containerNode) {
        super(containerNode);
    }


    /**
     * trace batch bind
     *
     * @param uTraceId  batch bind app业务层生成的traceid 可为空
     * @param macAdress 设备mac列表
     * @param validSSID 要绑定的wifi的ssid
     * @param validBSSID 要绑定的wifi的bssid
     * @param appSecret demo 全局的appsecret
     * @param reqTimeOut 批量绑定超时参数
     */
    public void traceBatchBindSR(String uTraceId, String[] macAdress, String validSSID, String validBSSID, String appSecret, int reqTimeOut, int threadPoolSize) {
        // The MAC list, SSID, BSSID, a digest and the two tuning values go into one "ipm" JSON
        // string; threadPoolSize is written as "blePoolSize".
        TraceNode traceNode = this.getBaseNode("qualeTix", null, TraceNodeType.SR, appCsNode);
        traceNode.add("uTraceId", uTraceId);
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("subSys", "qualeTixSDK");
        traceNode.add("ts", String.valueOf(System.currentTimeMillis()));

        JSONObject bindCodeResp = new JSONObject();
        if (macAdress != null && macAdress.length > 0) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(Arrays.asList(macAdress));
            bindCodeResp.put("devices", jsonArray);
        } else {
            // A null or empty array is written as the string "[]", not as a JSON array.
            bindCodeResp.put("devices", "[]");
        }

        bindCodeResp.put("ssid", validSSID);
        bindCodeResp.put("bssid", validBSSID);
        // MD5 of the SSID joined with the app secret, so the secret itself is not written to the
        // trace; a null SSID joins as the text "null".
        String ad = Encrypt.md5(validSSID + appSecret);
        bindCodeResp.put("ad", ad);
        bindCodeResp.put("timeoutPer", reqTimeOut);
        bindCodeResp.put("blePoolSize", threadPoolSize);
        traceNode.add("ipm", bindCodeResp.toJSONString());
        this.send("bind", traceNode);
        // Saved so the matching SS node and the bind-code CS node link to this start.
        lastSRNode = traceNode;
    }


    public void traceBatchBindSS(int errno, long time) {
        // The parent is whichever SR ran last, which is the cancel SR if that was recorded after
        // the bind SR.
        TraceNode traceNode = this.getBaseNode("qualeTix", "ble", TraceNodeType.SS, lastSRNode);
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("subSys", "qualeTixSDK");
        traceNode.add("ts", String.valueOf(System.currentTimeMillis()));
        traceNode.add("code", toTraceErrorNo(errno));
        // The duration is the caller's value, written as a decimal string.
        traceNode.add("span", "" + time);
        this.send("bind", traceNode);
    }

    /**
     * trace GetBindCode
     *
     * @param macAdress 设备mac数组
     */
    public void traceGetBindCodesCS(String[] macAdress) {
        // Child of the last SR node; saved as lastCsNode so the matching CR links to it.
        TraceNode traceNode = this.getBaseNode("batchGetBindCode", null, TraceNodeType.CS, lastSRNode);
        JSONObject bindCodeReq = new JSONObject();
        if (macAdress != null && macAdress.length > 0) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(Arrays.asList(macAdress));
            bindCodeReq.put("devices", jsonArray);
        } else {
            bindCodeReq.put("devices", "[]");
        }
        traceNode.add("ipm", bindCodeReq.toJSONString());
        this.send("bind", traceNode);
        lastCsNode = traceNode;
    }


    public void traceGetBindCodesCR(int errno, List<Pair<String, Long>> macAdressToBindCode) {
        TraceNode traceNode = this.getBaseNode("batchGetBindCode", null, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(errno));
        JSONObject bindCodeResp = new JSONObject();
        if (macAdressToBindCode != null && macAdressToBindCode.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Pair<String, Long> macAdressToBindCodeTemp : macAdressToBindCode) {
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("devId", macAdressToBindCodeTemp.first);
                // Each pair becomes one {devId, bindCode} object, and a null code is written as an
                // empty string. Example: ("AA", 123) gives devId "AA" and bindCode "123".
                deviceJson.put("bindCode", macAdressToBindCodeTemp.second != null ? macAdressToBindCodeTemp.second.toString() : "");
                jsonArray.add(deviceJson);
            }
            bindCodeResp.put("devices", jsonArray);
        } else {
            bindCodeResp.put("devices", "[]");
        }
        traceNode.add("ipm", bindCodeResp.toJSONString());
        this.send("bind", traceNode);


    }

    /**
     * Shares lastSRNode with traceBatchBindSR, so the cancel SS that follows links to this node.
     */
    public void traceBatchBindCancelSR() {
        TraceNode traceNode = this.getBaseNode("qualeTixCancel", null, TraceNodeType.SR, appCsNode);
        traceNode.add("subSys", "qualeTixSDK");
        this.send("bind", traceNode);
        lastSRNode = traceNode;  //sr节点参数不是null 记录当前节点

    }

    public void traceBatchBindCancelSS(int errno, long time) {
        TraceNode traceNode = this.getBaseNode("qualeTixCancel", null, TraceNodeType.SS, lastSRNode);
        traceNode.add("subSys", "qualeTixSDK");
        traceNode.add("code", toTraceErrorNo(errno));
        traceNode.add("span", "" + time);
        this.send("bind", traceNode);

    }

    /**
     * 模块配置状态通知
     */
    public static void traceDIBatchBindModuleState(Trace trace, int code, String devId) {
        // A null trace means nothing is sent.
        if (trace == null) return;
        try {
            // Without a DI trace (trace off) nothing is sent; only CallTraceSDKException is
            // caught, and it is only printed.
            TraceEntity.newBuilder("module_config_state_notify", TraceNodeType.DI, "ble")
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code + "")
                    .setDid(devId)
                    .add("subSys", "qualeTixSDK")
                    .add("tk", SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build().sendDI("bind", trace.getTraceId());
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }


}
