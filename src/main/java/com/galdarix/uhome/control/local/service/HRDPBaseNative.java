/*
 * Converts device data between Epp bytes and standard JSON data for HRDP, and declares HRDP native
 * entry points. EppDataToSTD and the two STDtoEpp methods first resolve a raw device ID to its
 * uplus ID through UHomeDeviceManager, then call SDKBaseNativeService with single-slot arrays as
 * out-parameters. These three conversion methods catch every exception and report failure as an
 * errNo JSON string or an empty byte array instead of throwing. The other Java methods answer
 * lookups for device IDs, mesh addresses and local keys, or forward a command to
 * HrdpNativeService. The class keeps no instance state beyond the constant log tag.
 */
package com.galdarix.uhome.control.local.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;

import app.device.HrdpNativeService;

public final class HRDPBaseNative
{
    private static final String LOG_TAG = "HRDP";

    /**
     * 打印HRDP的log
     */
    public static void log(int level, String tag, String message){
        uSDKLogger.writeCustomerLog(level, tag, message);
    }

    /**
     * Epp 协议转化为 通用数据（Std）
     *
     * @return {
     *           "errNo": 0,
     *           "retCode": ret,
     *           "data": {
     *             "out_std_data": "json string",
     *             "out_err_code": "json string",
     *             "out_sublist": "json string"
     *           }
     *         }
     */
    public String EppDataToSTD(String in_rawdeviceId, byte[] in_raw_data) {
        // ret starts at -1 so that the exception path and the final fallback report errNo -1.
        int ret = -1;
        try {
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(in_rawdeviceId);
            if (deviceInfo == null) {
                uSDKLogger.w("%s epp2std get deviceInfo(%s) return null!", LOG_TAG, in_rawdeviceId);
                // errNo -2 marks an unknown device, which keeps it apart from a conversion failure
                // (-1 or a negative native code).
                return "{\"errNo\": -2}";
            }

            String in_uhomedevid = deviceInfo.getDeviceInfo().getUplusId();
            // These single-element arrays are out-parameters that the native call fills; each
            // starts as "" so an unfilled slot is serialised as an empty JSON string.
            String out_std_data[] = new String[]{""};
            String out_err_code[] = new String[]{""};
            String out_sublist[] = new String[]{""};

            ret = SDKBaseNativeService.getInstance().epp2std(in_uhomedevid,
                    in_raw_data,
                    out_std_data,
                    out_err_code,
                    out_sublist);
            // Any non-negative ret counts as success and is passed through unchanged as retCode.
            if (ret >= 0) {
                // Each output goes through JSON.toJSONString, so it is embedded as a quoted,
                // escaped string, not as nested JSON; for example std data {"a":1} appears as
                // "{\"a\":1}".
                String formatted = String.format("{\n" +
                                "  \"errNo\": 0,\n" +
                                "  \"retCode\": %d,\n" +
                                "  \"data\":{\n" +
                                "    \"out_std_data\": %s,\n" +
                                "    \"out_err_code\": %s,\n" +
                                "    \"out_sublist\": %s\n" +
                                "  }\n" +
                                "}",
                        ret, JSON.toJSONString(out_std_data[0]), JSON.toJSONString(out_err_code[0]),
                        JSON.toJSONString(out_sublist[0]));

                uSDKLogger.d("%s epp2std<>%s:  ret(%d), return: %s", LOG_TAG, in_rawdeviceId, ret, formatted);
                return formatted;
            } else {
                uSDKLogger.w("%s epp2std<%s>, return: ret(%d), errCode(%s)!", LOG_TAG, in_rawdeviceId, ret, out_err_code[0]);
            }
        } catch (Exception e) {
            uSDKLogger.w("%s epp2std(%s), exception: %s!", LOG_TAG, in_rawdeviceId, e.toString());
            ret = -1;
        }

        // Failure results carry only errNo: a native ret of -3 gives {"errNo": -3}, and an
        // exception gives {"errNo": -1}.
        return String.format("{\"errNo\": %d}", ret);
    }

    /**
     * 通用数据协议（Std）转化为 Epp协议
     *
     * @return Epp 数据，失败时为空数组
     */
    public byte[] STDtoEppOp(String in_rawdeviceId,
                            String in_operate_name,
                            String in_std_data,
                            String in_middle_data) {
        try {
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(in_rawdeviceId);
            if (deviceInfo == null) {
                uSDKLogger.w("%s std2eppOp get deviceInfo(%s) return null!", LOG_TAG, in_rawdeviceId);
                return new byte[0];
            }
            String in_uhomedevid = deviceInfo.getDeviceInfo().getUplusId();
            // This one-slot array of byte arrays receives the encoded Epp operation from the
            // native call.
            byte[] out_result[] = new byte[1][];
            int ret = SDKBaseNativeService.getInstance().std2eppOp(in_uhomedevid,
                    in_operate_name,
                    in_std_data,
                    in_middle_data,
                    out_result);
            uSDKLogger.d("%s std2eppOp(%s), return: ret(%d)!", LOG_TAG, in_rawdeviceId, ret);
            // Only ret exactly 0 counts as success here, unlike EppDataToSTD, which accepts any
            // non-negative value.
            if (ret == 0) {
                //缺少对result参数的校验
                int r = out_result[0].length;
                uSDKLogger.d("%s std2eppOp(%s), return: eppOp size(%d)!", LOG_TAG, in_rawdeviceId, r);
                // The caller receives a clone of the array that the native side filled.
                return out_result[0].clone();
            } else {
                // The failure log records every input so that a rejected conversion can be
                // reproduced.
                uSDKLogger.d("%s std2eppOp(%s), uplusId<%s>, opName<%s>, value<%s>, sublist<%s>,  return: ret(%d)!", LOG_TAG, in_rawdeviceId, in_uhomedevid, in_operate_name, in_std_data, in_middle_data, ret);
            }
        } catch (Exception e) {
            uSDKLogger.w("%s std2eppOp(%s), exception: %s!", LOG_TAG, in_rawdeviceId, e.toString());
        }
        return new byte[0];
    }

    /**
     * 标准数据转EPP。 std的标准数据转为设备识别的Epp数据
     *
     * @return Epp 数据，失败时为空数组
     */
    public byte[] STDtoEppWrite(String in_rawdeviceId,
                               String in_operate_name,
                               String in_std_data,
                               String in_middle_data) {
        try {
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(in_rawdeviceId);
            if (deviceInfo == null) {
                uSDKLogger.w("%s std2eppWrite get deviceInfo(%s) return null!", LOG_TAG, in_rawdeviceId);
                return new byte[0];
            }
            String in_uhomedevid = deviceInfo.getDeviceInfo().getUplusId();
            byte[] out_result[] = new byte[1][];
            int ret = SDKBaseNativeService.getInstance().std2eppWrite(in_uhomedevid,
                    in_operate_name,
                    in_std_data,
                    in_middle_data,
                    out_result);
            uSDKLogger.d("%s std2eppWrite(%s), return: ret(%d)!", LOG_TAG, in_rawdeviceId, ret);
            // As in STDtoEppOp, success needs ret exactly 0, but the filled array is returned as
            // it is rather than cloned.
            if (ret == 0) {
                return out_result[0];
            } else {
                uSDKLogger.d("%s std2eppWrite(%s), uplusId<%s>, stdAttName<%s>, stdAttValue<%s>, sublist<%s>,  return: ret(%d)!", LOG_TAG, in_rawdeviceId, in_uhomedevid, in_operate_name, in_std_data, in_middle_data, ret);
            }
        } catch (Exception e) {
            uSDKLogger.w("%s std2eppWrite(%s), exception: %s!", LOG_TAG, in_rawdeviceId, e.toString());
        }
        return new byte[0];
    }

    /**
     * These native methods are bound through JNI; each returns an int status that is defined on
     * the native side.
     */
    public native int HrdpsubscribeSync(int timeout, final String data);

    public native int HrdpGroupSubscribeSync(int timeout, final String data);

    public native int HrdpOPSync(int timeout, final String data);

    public native int HrdpUnsubscribeSync(int timeout, final String data);

    public native int HrdpWriteSync(int timeout, final String data);

    public native int HrdpGroupUnSubscribeSync(int timeout, final String data);

    public native int netRefreshNotify(String data);

    public native int HrdpSetDeviceID(String groupId, String data);

    public native int HrdpGroupWrite(String data);

    public native int usrDiscoveryInit();

    public native int usrLocalInit(String data);

    public native int HrdpGroupServiceInit();

    /**
     * 设置 Log 级别
     */
    public native int setLogLevel(int level);

    /**
     * jni init
     */
    public native int jniInit(int mtu, int secrity_flag);

    public native int HrdpGroupOp(String groupInfo);

    public native int HrdpGroupAddorDel(String groupInfo);

    public native int HrdpGetDeviceMoudle(String groupInfo);


    public String getEppDeviceId(String rawDeviceId){
        uSDKLogger.d("%s" + " " + " getEppDeviceId" + "<%s>!", LOG_TAG, rawDeviceId);
        // The device ID is looked up by its net-id address; a null or empty result falls through
        // to the "" return.
        String eppDeviceId = UHomeDeviceManager.getInstance().getDevIdWithNetIdAddr(rawDeviceId);
        if (!TextUtils.isEmpty(eppDeviceId)){
            uSDKLogger.d("%s" + " " + " getEppDeviceId" + "<%s> return %s!", LOG_TAG, rawDeviceId, eppDeviceId);
            return eppDeviceId;
        }

        uSDKLogger.d("%s getEppDeviceId<%s> failed to get deviceId!", LOG_TAG, rawDeviceId);
        return "";
    }


    public String getEppNetidaddr(String rawDeviceId){
        try {
            uSDKLogger.d("%s" + " " + " getEppNetidaddr" + "<%s>!", LOG_TAG, rawDeviceId);
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(rawDeviceId);
            // An unknown device skips the block and yields "".
            if (deviceInfo != null) {
                DeviceInfo.BleMeshInfo bleMesh = deviceInfo.getDeviceInfo().getBleMeshInfo();

                String netIdAddr = bleMesh.getNetIdAddr();
                // When the stored net-id address is empty, one is composed as netId_elementAddr,
                // so netId 3 with element address 12 gives "3_12".
                if (TextUtils.isEmpty(netIdAddr)) {
                    uSDKLogger.d("%s" + " " + " getEppNetidaddr" + "<%s> failed to get getNetIdAddr!", LOG_TAG, rawDeviceId);
                    netIdAddr = String.format("%d_%d", bleMesh.getNetId(), bleMesh.getElementAddr());
                }
                uSDKLogger.d("%s" + " " + " getEppNetidaddr" + "<%s> return %s!", LOG_TAG, rawDeviceId, netIdAddr);
                return netIdAddr;
            }
        }catch (Exception e){
            uSDKLogger.w("%s getEppNetidaddr(%s), exception: %s!", LOG_TAG, rawDeviceId, e.toString());

        }
        return "";
    }

    public String getlocalkey(String deviceID) {
        uSDKLogger.d("%s getlocalkey(%s)!", LOG_TAG, deviceID);
        int ret = 0;
        // This one-slot out-parameter receives the key version and stays 0 if the native call does
        // not write it.
        int localkeyVer[] = new int[]{0};
        String localKey = SDKBaseNativeService.getInstance().getLocalKey(deviceID, localkeyVer);
        // A null or empty key sets errNo to -1, but the JSON is still built and returned with
        // whatever the version slot holds.
        if (TextUtils.isEmpty(localKey)) {
            uSDKLogger.w("%s getlocalkey(%s)! return null", LOG_TAG, deviceID);
            ret =  -1;
        }
        String formatted = String.format("{   \n" +
                        "    \"errNo\":%d,                \n" +
                        "    \"data\":{\n" +
                        "        \"localkey\":\"%s\",\n" +
                        "        \"localkey_vers\":%d \n" +
                        "    }\n" +
                        "}"
                , ret
                , localKey
                , localkeyVer[0]
        );
        // 不在日志中输出 localkey
        uSDKLogger.d("%s getlocalkey(%s) result: errNo(%d), localkey_vers(%d)!", LOG_TAG, deviceID, ret, localkeyVer[0]);
        return formatted;
    }

    public void universalBizDataUp(int cmdId, String jsonBin) {
        // The command ID and JSON payload are forwarded unchanged, with no validation.
        HrdpNativeService.getInstance().dispatchCallback(cmdId, jsonBin);
    }

}
