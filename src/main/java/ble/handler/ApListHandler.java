package ble.handler;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import java.util.ArrayList;
import java.util.List;

public class ApListHandler extends BleSubHandler {

    public static final int FLAG_OPEN = 1;
    public static final int FLAG_WPA_PSK = 2;
    public static final int FLAG_WPA2_PSK = 4;
    public static final int FLAG_WPA3_PSK = 8;

    public String logTag = "GetApList: ";

    @Override
    public void handleBleWork(String devId, String base64Data) {

        if (TextUtils.isEmpty(base64Data)) {
            uSDKLogger.d(logTag + "handleBleWork but base64Data is null");
            return;
        }

        uSDKAsyncTask.execute(() -> {

            uSDKLogger.d(logTag + "ucom general notify devId:%s, base64:%s", devId, base64Data);

            String tlvJson = SDKBaseService.getInstance().tlv2json(base64Data);

            tlvJson = new String(Base64.decode(tlvJson, Base64.DEFAULT));

            //去除表情符
            tlvJson = tlvJson.replaceAll("[^\\u0000-\\uFFFF]", "");

            uSDKLogger.d(logTag + "tlv2json return " + tlvJson);

            if (TextUtils.isEmpty(tlvJson)) {
                return;
            }

            JSONObject jsonObject = JSONObject.parseObject(tlvJson);

            if (jsonObject == null) {
                uSDKLogger.d(logTag + "parseObject fail ");
                return;
            }

            if (tlvJson.contains("wifi_connect_state_rpt_tlv")) {

                JSONObject connectTlv = jsonObject.getJSONObject("wifi_connect_state_rpt_tlv");
                int errCode = getErrCode(connectTlv);
                UHomeMq.obtainTopic("wifi_connect_state_rpt_tlv")
                        .key(devId)
                        .obj(errCode)
                        .send();

                DITraceFactory.getSingleInstance().diWifiConnectStateRpt(Trace.createDITrace(), devId, errCode);

            } else if (tlvJson.contains("net_info_rpt_tlv")) {
                UHomeMq.obtainTopic("net_info_rpt_tlv")
                        .key(devId)
                        .obj(tlvJson)
                        .send();

                DITraceFactory.getSingleInstance().diNetInfoRpt(Trace.createDITrace(), devId, tlvJson);
            }

            JSONObject jsonObjectApList = jsonObject.getJSONObject("wifi_fetch_ap_list_resp_tlv");

            if (jsonObjectApList == null) {
                uSDKLogger.d(logTag + " get wifi_fetch_ap_list_resp_tlv fail ");
                return;
            }

            JSONArray jsonArray = jsonObjectApList.getJSONArray("ap_info");

            if (jsonArray == null || jsonArray.isEmpty()) {
                uSDKLogger.d(logTag + " get ap_info fail ");
                BleNotifier.getInstance().notifyApList(devId, new ArrayList<ApInfo>());
                return;
            }

            List<ApInfo> apInfoList = new ArrayList<>(jsonArray.size());

            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    JSONObject apObj = jsonArray.getJSONObject(i);
                    ApInfo apInfo = JSON.parseObject(apObj.toJSONString(), ApInfo.class);
                    //处理转换数据
                    apInfo.setCapabilities(describeSecurity(Integer.valueOf(apInfo.getCapabilities())));
                    apInfo.setRssi("" + (Integer.valueOf(apInfo.getRssi()) - 96));
                    apInfoList.add(apInfo);
                } catch (Exception e) {
                    uSDKLogger.d(logTag + " parse one Ap info fail ");
                }
            }

            if (ListUtil.isNullOrBlank(apInfoList)) {
                uSDKLogger.d(logTag + "parse array fail so return");
                return;
            }

            uSDKLogger.d(logTag + "get ap list num %d", apInfoList.size());

            BleNotifier.getInstance().notifyApList(devId, apInfoList);
        });
    }

    public final int getErrCode(JSONObject connectTlv) {
        if (connectTlv == null) {
            uSDKLogger.d(logTag + "parseObject fail ");
            return -1;
        }

        if (!connectTlv.containsKey("err_code")) {
            return -1;
        }

        return connectTlv.getIntValue("err_code");
    }

    public static String describeSecurity(int capabilityMask) {
        StringBuilder sb = new StringBuilder();

        if ((capabilityMask & FLAG_OPEN) != 0) {
            sb.append("OPEN/");
        }
        if ((capabilityMask & FLAG_WPA_PSK) != 0) {
            sb.append("WPA-PSK/");
        }
        if ((capabilityMask & FLAG_WPA2_PSK) != 0) {
            sb.append("WPA2-PSK/");
        }
        if ((capabilityMask & FLAG_WPA3_PSK) != 0) {
            sb.append("WPA3-PSK/");
        }

        String result = sb.toString().trim();
        if (result.isEmpty()) {
            return "UNKNOWN";
        }
        // 去掉结尾的斜杠
        return result.replaceAll("/$", "");
    }

    @Override
    public Integer getBizType() {
        return BIZ_TYPE_AP_LIST;
    }
}
