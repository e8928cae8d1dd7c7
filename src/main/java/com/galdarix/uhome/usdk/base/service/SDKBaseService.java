/*
 * Singleton that starts and stops the base native SDK layer and forwards base-module requests to
 * it. start() first schedules background copies of bundled asset folders into the SDK cache
 * directories, then calls native init at most once until unInit clears the started flag. Each
 * request method builds a request object, attaches the shared native service as its sender and
 * hands it to a new BusinessCenter. The response handler maps the native error number to an
 * ErrorConst for the caller's callback. tlv2json and json2tlv pass one fixed format description to
 * the native converter.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BaseProtocol;
import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKBaseService {

    /**
     * Shared native service: it runs init, unInit and getProfileHandle, and it is set as the
     * sender on every request this class builds.
     */
    protected SDKBaseNativeService mSDKBaseNativeService = SDKBaseNativeService.getInstance();

    /**
     * True once native init has succeeded, false again after a failed init or after unInit; the
     * compareAndSet calls make start and unInit each run their native step only for the caller
     * that flips it.
     */
    private AtomicBoolean isServerInit = new AtomicBoolean(false);

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * SDKBaseService is built and the constructor's protocol registration happens once through
     * this path.
     */
    private static class SingletonFactory {
        private static SDKBaseService sInstance = new SDKBaseService();
    }

    public static  SDKBaseService getInstance() {
        return SDKBaseService.SingletonFactory.sInstance;
    }

    /**
     * Protected so subclasses can be created; other code uses getInstance(). Registers the base
     * module's responses, as each control service registers its own.
     */
    protected SDKBaseService() {
        BaseProtocol.register();
    }

    public uSDKError start() {
        // Runs on every call, even when the server is already started, so assets are re-checked
        // each time; copy skips files that already exist.
        loadFiles();
        // Only the caller that moves the flag from false to true reaches native init; a second
        // start returns OK without calling it.
        if(!isServerInit.compareAndSet(false, true)) {
            uSDKLogger.d("SDKBaseService start server is already start so return ok");
            return ErrorConst.RET_USDK_OK.toError();
        }

        uSDKLogger.d("SDKBaseService start");
        int ret = mSDKBaseNativeService.init();
        uSDKLogger.d("SDKBaseService start : ret %d", ret);
        // A failed init clears the flag, so a later start can try native init again instead of
        // being reported as already started.
        if (ret != ErrorConst.RET_USDK_OK.getErrorId()) {
            isServerInit.set(false);
        }
        // The native return code is mapped back to an ErrorConst, so OK from native becomes
        // RET_USDK_OK.toError().
        return ErrorConst.getErrorConstById(ret).toError();
    }

    /**
     * Does no work and reports success; native setup happens in start().
     */
    public ErrorConst init() {
        return ErrorConst.RET_USDK_OK;
    }

    private void loadFiles() {
        uSDKLogger.d("SDKBaseService loadFiles start");
        // Both loaders only create directories here and queue the copying on uSDKAsyncTask, so
        // start() can return before any asset has been copied.
        loadConfigFiles(SDKRuntime.getInstance().getContext());
        loadOTAFiles(SDKRuntime.getInstance().getContext());
        uSDKLogger.d("SDKBaseService loadFiles end ");
    }

    public ErrorConst unInit() {
        // The flag is cleared before native unInit runs and is not restored if that call fails, so
        // a repeated unInit returns OK without calling native again.
        if(!isServerInit.compareAndSet(true, false)) {
            uSDKLogger.d("SDKBaseService start server is already stop so return ok");
            return ErrorConst.RET_USDK_OK;
        }

        uSDKLogger.d("SDKBaseService unInit");
        int ret = mSDKBaseNativeService.unInit();
        uSDKLogger.d("SDKBaseService unInit : ret %d", ret);
        return ErrorConst.getErrorConstById(ret);
    }

    /**
     * Conversion is done natively; TLV_FORMAT_JSON tells the converter how TLV tags map to JSON
     * fields.
     */
    public String tlv2json(String tlv) {
        return SDKBaseNative.tlv2json(tlv, TLV_FORMAT_JSON);
    }

    public String json2tlv(String json) {
        return SDKBaseNative.json2tlv(json, TLV_FORMAT_JSON);
    }

    /**
     * Format description passed unchanged to both native TLV converters; a change here alters how
     * both directions encode and decode.
     */
    public static final String TLV_FORMAT_JSON = "{\"utlv_version\":2,\"utlv_single_tlv_type\":3,\"utlv_ctlv_type\":2,\"utlv_tlv_tag\":0,\"utlv_tlv_type_str\":\"sum\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":129,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"wifi_connect_state_rpt_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":3,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"err_code\"}]},{\"utlv_tlv_tag\":130,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"wifi_set_enhance_mode_req_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":1,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"sn\"},{\"utlv_tlv_tag\":2,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"tx_dft_pwr\"},{\"utlv_tlv_tag\":3,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"tx_tgt_pwr\"},{\"utlv_tlv_tag\":4,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"force_flag\"}]},{\"utlv_tlv_tag\":131,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"wifi_set_enhance_mode_resp_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":1,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"sn\"},{\"utlv_tlv_tag\":2,\"utlv_tlv_type_str\":\"s32\",\"utlv_jsn_name\":\"err_code\"}]},{\"utlv_tlv_tag\":132,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"wifi_fetch_ap_list_req_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":6,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"sn\"}]},{\"utlv_tlv_tag\":133,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"wifi_fetch_ap_list_resp_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":1,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"ap_num\"},{\"utlv_tlv_tag\":2,\"utlv_tlv_type_str\":\"aobj\",\"utlv_tlv_anum_tag\":1,\"utlv_tlv_anum_tag_jsn_name\":\"ap_num\",\"utlv_jsn_name\":\"ap_info\",\"utlv_jsn_is_array\":1,\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":1,\"utlv_tlv_type_str\":\"str\",\"utlv_jsn_name\":\"ssid\"},{\"utlv_tlv_tag\":2,\"utlv_tlv_type_str\":\"au8\",\"utlv_jsn_type\":\"hexstr\",\"utlv_jsn_name\":\"bssid\"},{\"utlv_tlv_tag\":3,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"rssi\"},{\"utlv_tlv_tag\":4,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"channel\"},{\"utlv_tlv_tag\":5,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"encryption_bits\"}]},{\"utlv_tlv_tag\":6,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"sn\"}]},{\"utlv_tlv_tag\":134,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"net_info_report_tlv\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":4,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"timestamp\"},{\"utlv_tlv_tag\":5,\"utlv_tlv_type_str\":\"obj\",\"utlv_jsn_name\":\"channel_env_info\",\"utlv_jsn_subtags\":[{\"utlv_tlv_tag\":1,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"channel\"},{\"utlv_tlv_tag\":2,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"digital_noise\"},{\"utlv_tlv_tag\":3,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"business\"},{\"utlv_tlv_tag\":4,\"utlv_tlv_type_str\":\"u32\",\"utlv_jsn_name\":\"freq_interference\"}]}]}]}";

    /**
     * 导入配置文件
     */
    private void loadConfigFiles(Context context) {
        File sdkCacheFile = SDKUtils.getSDKCacheFile(context);
        // If the cache directory cannot be created, no copy is queued, because copy would have
        // nowhere to write.
        if (!sdkCacheFile.exists()) {
            boolean ok = sdkCacheFile.mkdirs();
            if (!ok) {
                uSDKLogger.e("create SDK file dir failed");
                return;
            }
        }
        uSDKAsyncTask.execute(() -> loadProFile(context));
    }

    /**
     * Same steps as loadConfigFiles, but for the "ota_pkg" subdirectory of the SDK cache and the
     * matching asset folder.
     */
    private void loadOTAFiles(Context context) {
        File sdkCacheFile = SDKUtils.getSDKCacheFile(context, "ota_pkg");
        if (!sdkCacheFile.exists()) {
            boolean ok = sdkCacheFile.mkdirs();
            if (!ok) {
                uSDKLogger.e("create SDK OTA file dir failed");
                return;
            }
        }

        uSDKAsyncTask.execute(() -> loadOTAFile(context));
    }

    private void loadProFile(Context context) {
        AssetManager assetManager = context.getAssets();
        File copyTo = SDKUtils.getSDKCacheFile(context);

        // Asset folder name to list; it is also used as the path prefix when copy opens each file.
        String packageName = "com.galdarix.uhome.usdk";

        try {
            String[] names = assetManager.list(packageName);
            // list may return null; in that case nothing is copied.
            if (names == null) {
                return;
            }
            for (String name : names) {
                copy(assetManager, copyTo, packageName, name);
            }
        } catch (IOException e) {
            // A listing failure is only logged; start() has already returned, so the caller never
            // sees it.
            uSDKLogger.w("copyProFile error -> %s", e);
        }
    }

    private void loadOTAFile(Context context) {
        AssetManager assetManager = context.getAssets();
        File copyTo = SDKUtils.getSDKCacheFile(context, "ota_pkg");

        // Unlike loadProFile, the asset folder and the cache subdirectory share the same name
        // here.
        String packageName = "ota_pkg";

        try {
            String[] names = assetManager.list(packageName);
            if (names == null) {
                return;
            }
            for (String name : names) {
                copy(assetManager, copyTo, packageName, name);
            }
        } catch (IOException e) {
            uSDKLogger.w("copyOTAFile error -> %s", e);
        }
    }

    private void copy(AssetManager assetManager, File destDir, String packageName, String file) {
        File copyTo = new File(destDir, file);
        // Existing files are never overwritten, so an asset whose name is already present in the
        // cache is not copied again.
        if (copyTo.exists()) {
            uSDKLogger.d("copy file:%s done, file already exists", file);
            return;
        }

        uSDKLogger.d("begin to copy file:%s", file);

        // Try-with-resources closes both streams whether the copy ends normally or by exception.
        try (InputStream is = assetManager.open(String.format("%s/%s", packageName, file));
             OutputStream os = new FileOutputStream(copyTo)) {

            byte[] buff = new byte[512];
            // Copies in 512-byte chunks until read returns -1; for example, a 1300-byte asset
            // takes writes of 512, 512 and 276 bytes.
            for (int read = is.read(buff); -1 != read; read = is.read(buff)) {
                os.write(buff, 0, read);
            }

            os.flush();

            uSDKLogger.d("copy file:%s done.", copyTo.getAbsolutePath());

        } catch (Exception exp) {
            uSDKLogger.w("copy  Exception exp:%e", exp);
            // Any partial file is deleted, so the exists check above does not skip it on the next
            // start and the copy is retried.
            if (copyTo.exists() && !copyTo.delete()) {
                uSDKLogger.w("delete incomplete file:%s failed", file);
            }
        }
    }

    public void startModule(boolean dmMode, ISimpleCallback callback) {
        ModuleStartReq req = new ModuleStartReq();
        // Client id and profile save path are sent in all three cases below.
        req.setClientId(SDKRuntime.getInstance().getAppClientId());
        req.setProfileSavePath(SDKRuntime.getInstance().getProfileSavePath());
        if (dmMode) {
            // With dmMode and area 0, the request carries app credentials, SDK version and type,
            // profile API level 3, and the DM profile, LPC, TRC, LPC-TP, JS-DM and virtual-group
            // URLs, with JS-DM enabled.
            if (SDKRuntime.getInstance().getArea() == 0) {
                req.setAppId(SDKRuntime.getInstance().getAppId());
                req.setAppKey(SDKRuntime.getInstance().getAppKey());
                req.setAppVer(SDKRuntime.getInstance().getAppVersion());
                req.setSdkVer(VersionManager.getInstance().getSDKVersion());
                req.setSdkType(VersionManager.getInstance().getSDKTypeName());
                req.setProfileM_ApiLevel(3);
                req.setProfileUrl(SDKRuntime.getInstance().getDmProfileUrl());
                req.setJs_dm_enable(1);
                req.setJs_dm_dl_ApiLevel(1);
                req.setLpcUrl(SDKRuntime.getInstance().getDmLpcUrl());
                req.setTrcUrl(SDKRuntime.getInstance().getDmTrcUrl());
                req.setLpcTpUrl(SDKRuntime.getInstance().getDmLpcTpUrl());
                req.setJs_dm_Url(SDKRuntime.getInstance().getDmJsDmUrl());
                req.setLpcVirtualGroupUrl(SDKRuntime.getInstance().getLpcVirtualGroupUrl());
            } else {
                // With dmMode and any other area, only the plain profile URL and API level 1 are
                // added; app id, key and versions are not sent.
                req.setProfileM_ApiLevel(1);
                req.setProfileUrl(SDKRuntime.getInstance().getProfileUrl());
            }
        }
        else {
            // Without dmMode, app credentials and versions are sent with the plain profile URL and
            // API level 1, but none of the DM URLs.
            req.setProfileUrl(SDKRuntime.getInstance().getProfileUrl());
            req.setAppId(SDKRuntime.getInstance().getAppId());
            req.setAppKey(SDKRuntime.getInstance().getAppKey());
            req.setAppVer(SDKRuntime.getInstance().getAppVersion());
            req.setSdkVer(VersionManager.getInstance().getSDKVersion());
            req.setSdkType(VersionManager.getInstance().getSDKTypeName());
            req.setProfileM_ApiLevel(1);
        }

        req.setNativeSender(mSDKBaseNativeService);
        // The response is cast to ModuleStartResp and its error number is turned into an
        // ErrorConst for the simple callback.
        BusinessCenter.newInstance().sendRequest(req, resp -> CallbackCaller.onSimpleCallback(callback, ErrorConst.getErrorConstById(((ModuleStartResp) resp).getErrNo())));
    }

    public void setLogLevel(int logLevel, ISimpleCallback callback) {
        SetLogLevelReq req = new SetLogLevelReq();
        req.setLogLevel(logLevel);
        req.setNativeSender(mSDKBaseNativeService);
        // The lambda parameter is the response despite its name; its error number becomes the
        // ErrorConst passed to the callback.
        BusinessCenter.newInstance().sendRequest(req, req1 -> CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(((SetLogLevelResp) req1).getErrNo())));
    }

    /**
     * Reads the handle straight from the native service and only logs it; no request goes through
     * BusinessCenter.
     */
    public long getProfileHandle() {
        uSDKLogger.d("SDKBaseService getProfileHandle");
        long profileHandle = mSDKBaseNativeService.getProfileHandle();
        uSDKLogger.d("SDKBaseService getProfileHandle : handle %d", profileHandle);
        return profileHandle;
    }

    public void getProtocolType(String uplusId, ICallback<AppProtocolType> callback) {
        // A null or blank id fails at once with ERR_USDK_DEVICE_UPLUSID_INVALID and sends no
        // request.
        if (StringUtil.isNullOrBlank(uplusId)) {
            uSDKLogger.w("getProtocolType uplusId is null");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID.toError());
        } else {
            DeviceGetProtocolTypeReq req = new DeviceGetProtocolTypeReq();
            req.setUplusId(uplusId);
            req.setNativeSender(mSDKBaseNativeService);
            BusinessCenter.newInstance().sendRequest(req, resp -> {
                DeviceGetProtocolTypeResp protocolTypeResp = (DeviceGetProtocolTypeResp) resp;
                if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
                    // Only native type 1 means APP_PROT_STD; any other value, such as 2 or 0,
                    // becomes APP_PROT_SIXID.
                    AppProtocolType type = protocolTypeResp.getDeviceProtocolType() ==
                            1 ?  AppProtocolType.APP_PROT_STD :  AppProtocolType.APP_PROT_SIXID;
                    CallbackCaller.success(callback, type);
                } else {
                    // A non-OK response is turned into a uSDKError by ErrorUtil and reported as
                    // failure, so callback gets either success or failure.
                    CallbackCaller.failure(callback, ErrorUtil.resp2Error(resp));
                }
            });
        }
    }

}
