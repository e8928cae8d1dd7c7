/*
 * Provides static helpers for over-the-air firmware upgrades: it asks the cloud which firmware a
 * device should get, fetches package details, downloads packages into an OTA directory, decrypts
 * and truncates them, and reports upgrade results back. Cloud calls go either through uAccount
 * custom requests built from the runtime's UWS domain and token, or through HttpRequestManager,
 * and every outcome reaches the caller only through a callback. The file helpers share one naming
 * scheme: files live in getOtaDir(), names are URL-encoded, and a decrypted copy replaces the last
 * extension with DECODE_SUFFIX. Downloads are submitted to uSDKAsyncTask.
 */
package ota;

import android.os.Environment;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.FileUtils;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.sumhttp.bean.FirmwareDetail;
import com.galdarix.library.sumhttp.bean.UpgradeStatusReport;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.library.sumhttp.response.FirmwareDetailResponse;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.io.File;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FotaManager {

    /**
     * Replaces everything from the last '.' of a package name to name its decrypted copy, e.g.
     * "fw.bin" becomes "fw-decode.bin"; getDecodedFile and decodeFile both rely on it.
     */
    public static final String DECODE_SUFFIX = "-decode.bin";

    public static FOTAInfo toFotaInfo(final DevCheckFWVerResp fwVerResp) {
        return buildFotaInfo(fwVerResp);
    }

    /**
     * A null response yields null, which checkFotaVersion turns into an ERR_INTERNAL failure.
     */
    public static FOTAInfo buildFotaInfo(final DevCheckFWVerResp fwVerResp) {
        if (fwVerResp == null) {
            return null;
        }
        return new FOTAInfo.FOTAInfoBuilder().setResp(fwVerResp).build();
    }

    /**
     * URL-encoding flattens names such as URLs into one path segment, e.g. "a/b.bin" becomes
     * "a%2Fb.bin"; null is returned only when encoding throws.
     */
    public static File getEncodedFile(String fileName) {
        File otaDir = getOtaDir();
        try {
            String encFileName = URLEncoder.encode(fileName, "UTF-8");
            return new File(otaDir, encFileName);
        } catch (Exception e) {
            uSDKLogger.e("Create file name encode error", e);
        }
        return null;
    }

    /**
     * POSTs the device id to the UWS domain with the runtime token and the given timeout; callback
     * is invoked without a null check, so it must not be null.
     */
    public static void checkFotaVersion(String deviceId, int timeout, ICallback<FOTAInfo> callback) {
        final CustomReqInfo reqInfo = new CustomReqInfo();
        String urlFormat = "https://%s/ota/v1/protected/fota/checkDevFMVersion";
        String url = String.format(urlFormat, SDKRuntime.getInstance().getUwsDomain());
        reqInfo.setUrl(url);

        final Map<String, Object> body = new HashMap<>(2);
        body.put("deviceId", deviceId);
        reqInfo.setBody(body);

        reqInfo.setToken(SDKRuntime.getInstance().getToken());
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setNotUwsType(false);
        reqInfo.setTimeout(timeout);

        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), reqInfo, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String data) {
                DevCheckFWVerResp resp = null;
                try {
                    // The version data arrives as a JSON string nested under "devFWVersionDto" and
                    // is parsed in a second step; any parse exception leaves resp null.
                    String fmVersionDto = JSON.parseObject(data).getString("devFWVersionDto");
                    resp = JSON.parseObject(fmVersionDto, DevCheckFWVerResp.class);
                } catch (Exception e) {
                    uSDKLogger.w("checkBoardFOTAInfo result parse to json error -> %s", e);
                } finally {
                    // Running in finally guarantees the callback fires exactly once even after a
                    // parse failure, with a null resp reported as ERR_INTERNAL.
                    FOTAInfo info = FotaManager.toFotaInfo(resp);
                    if (info == null) {
                        callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
                    } else {
                        callback.onSuccess(info);
                    }
                }
            }

            @Override
            public void onHttpError(RespCommonModel errorModel) {
                // HTTP errors and failed responses are reported the same way: a cloud common error
                // carrying the server's retCode as reason and retInfo as description.
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setFailureReason(errorModel.getRetCode());
                error.setDescription(errorModel.getRetInfo());

                callback.onFailure(error);
            }

            @Override
            public void onResponseFailed(RespCommonModel errorModel) {
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setFailureReason(errorModel.getRetCode());
                error.setDescription(errorModel.getRetInfo());

                callback.onFailure(error);
            }
        });

    }

    /**
     * Strips from the last '.', appends the suffix, then encodes; e.g. "fw.v2.bin" gives
     * "fw.v2-decode.bin". A name without a dot makes substring throw, so null is returned. Because
     * URLEncoder leaves '-' and '.' unchanged and adds no dots, the result equals stripping and
     * suffixing the already-encoded name, which is what decodeFile does.
     */
    public static File getDecodedFile(String fileName) {
        File otaDir = getOtaDir();
        try {
            String decFileName = fileName.substring(0, fileName.lastIndexOf(".")).concat(DECODE_SUFFIX);
            String decodeFileName = URLEncoder.encode(decFileName, "UTF-8");
            return new File(otaDir, decodeFileName);
        } catch (Exception e) {
            uSDKLogger.e("Create file name encode error", e);
        }
        return null;
    }

    /**
     * Unlike checkFotaVersion, a null callback is tolerated here because every result goes through
     * notifySuccess or notifyFailure.
     */
    public static void queryFirmwareDetail(String productId, String fwVersion, ICallback<FirmwareDetail> callback) {
        HttpRequestManager.getInstance().queryFWPackDetail(productId, fwVersion, new IResponseCallback<FirmwareDetailResponse>() {
            @Override
            public void onSuccess(FirmwareDetailResponse response) {
                // A null response is reported as a cloud common error rather than dereferenced.
                if (response == null) {
                    uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    error.setDescription("Response is null!");
                    notifyFailure(error);
                    return;
                }
                if (response.isSuccess()) {
                    notifySuccess(response.getData());
                } else {
                    uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    error.setFailureReason(response.getRetCode());
                    error.setDescription(response.getRetInfo());
                    notifyFailure(error);
                }
            }

            public void notifySuccess(FirmwareDetail data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                // Exceptions flagged by needTray and exactly UnknownHostException map to a timeout
                // error; the class comparison is exact, so subclasses of UnknownHostException fall
                // through to the cloud common error.
                uSDKError error = HttpRequestManager.needTray(e) ? ErrorConst.ERR_USDK_TIMEOUT.toError()
                        : e.getClass() == UnknownHostException.class ? ErrorConst.ERR_USDK_TIMEOUT.toError()
                        : ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                notifyFailure(error);
            }

            public void notifyFailure(uSDKError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Only builds a path with a fixed file name in the OTA directory; nothing is downloaded or
     * checked for existence.
     */
    public static File getDefaultPackageFile() {
        File otaDir = getOtaDir();
        return new File(otaDir, "IoT-uPlugBLE_V1.0.01_H2.0.00_image_all_20200820.bin");
    }

    /**
     * Removes both the encoded package and its decoded copy, deriving both names from the same
     * packageName.
     */
    public static void deleteOtaFiles(String packageName) {
        FileUtils.deleteQuietly(getEncodedFile(packageName));
        FileUtils.deleteQuietly(getDecodedFile(packageName));
    }

    /**
     * The whole URL, URL-encoded, becomes the local file name inside the OTA directory, and the
     * download client uses a 65-second timeout.
     */
    public static void downloadAndDecode(final String url, final String key,
                                         final String iv, final int truncate,
                                         final ICallback<FilePair> callback) {
        uSDKAsyncTask.execute(() -> {
            File otaDir = getOtaDir();

            try {
                String encodePath = URLEncoder.encode(url, "UTF-8");
                File downloadFile = NetworkManager.getNewClient(65L, TimeUnit.SECONDS, false)
                        .download(url, otaDir.getPath(), encodePath);

                // decodeFile runs before the null check; a null downloadFile makes it throw
                // internally and return null, and the failure is then reported below. A success
                // may still carry a null second file when decryption or truncation fails.
                File decodeFile = decodeFile(otaDir, downloadFile, key, iv, truncate);
                if (downloadFile != null) {
                    callback.onSuccess(new FilePair(downloadFile, decodeFile));
                } else {
                    callback.onFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_DOWNLOAD_FAIL.toError());
                }
            } catch (Exception e) {
                uSDKLogger.e("Download file error", e);
                callback.onFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_DOWNLOAD_FAIL.toError());
            }

        });
    }

    /**
     * Same download path as downloadAndDecode, without the decryption step.
     */
    public static void downloadFile(final String url, final ICallback<File> callback) {
        uSDKAsyncTask.execute(() -> {
            File otaDir = getOtaDir();

            try {
                String encodePath = URLEncoder.encode(url, "UTF-8");
                File downloadFile = NetworkManager.getNewClient(65L, TimeUnit.SECONDS, false)
                        .download(url, otaDir.getPath(), encodePath);

                if (downloadFile != null) {
                    callback.onSuccess(downloadFile);
                } else {
                    callback.onFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_DOWNLOAD_FAIL.toError());
                }
            } catch (Exception e) {
                uSDKLogger.e("Download file error", e);
                callback.onFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_DOWNLOAD_FAIL.toError());
            }

        });
    }

    /**
     * Reads the whole file into memory, deciphers it with key and iv, and writes only the first
     * truncate bytes; e.g. 1040 decrypted bytes with truncate 1024 keep bytes 0 to 1023. The
     * output name is the input name with its last extension replaced by the suffix, not encoded
     * again.
     */
    public static File decodeFile(File otaDir, File originFile, String key, String iv, int truncate) {
        try {
            String decFileName = originFile.getName();
            decFileName = decFileName.substring(0, decFileName.lastIndexOf(".")).concat(DECODE_SUFFIX);
            File decodeFile = new File(otaDir, decFileName);
            byte[] decodedBytes = Encrypt.decipher(FileUtils.readFileToByteArray(originFile), key, iv);
            // A null or empty decryption result yields null without writing any file.
            if (decodedBytes == null || decodedBytes.length == 0) {
                uSDKLogger.w("Ble ota: decode file data is null!");
                return null;
            }
            // A truncate larger than the decrypted length makes arraycopy throw and a negative one
            // makes the allocation throw; both are caught below and give null, while 0 writes an
            // empty file.
            byte[] truncatedBytes = new byte[truncate];
            System.arraycopy(decodedBytes, 0, truncatedBytes, 0, truncate);
            FileUtils.writeByteArrayToFile(truncatedBytes, decodeFile);
            uSDKLogger.d("Ble ota: decode file: %s, len: %d", decodeFile.getName(), decodeFile.length());
            return decodeFile;
        } catch (Exception e) {
            uSDKLogger.w("Decode file error", e);
            return null;
        }
    }

    /**
     * Prefers the app-specific external "ota" directory; when getExternalFilesDir returns null, as
     * it does without usable external storage, it falls back to "ota" at the root of shared
     * external storage.
     */
    public static File getOtaDir() {
        File externalFilesDir = SDKRuntime.getInstance().getContext().getExternalFilesDir("ota");
        if (externalFilesDir == null) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            externalFilesDir = new File(externalStorageDirectory, "ota");
            if (!externalFilesDir.exists()) {
                // mkdir creates only this one level, and its result is just logged: the directory
                // is returned even if creation failed.
                boolean isCreated = externalFilesDir.mkdir();
                uSDKLogger.d("Create external storage ota dir %s", isCreated);
            }
        }
        return externalFilesDir;
    }

    /**
     * Reports a device's final upgrade outcome, keyed by the upgrade serial number, with a
     * 65-second timeout and API version v1.
     */
    public static void submitUpgradeResult(String deviceId, String sn, int status, int errno, SimpleCallback cb) {
        CustomReqInfo reqInfo = new CustomReqInfo();
        String urlFormat = "https://%s/channel-m2m/dev-rpt-gw/add/device/upgrade-status";
        String url = String.format(urlFormat, SDKRuntime.getInstance().getUwsDomain());
        reqInfo.setUrl(url);

        HashMap<String, Object> body = new HashMap<>(4);
        body.put("deviceId", deviceId);
        body.put("upgradeSn", sn);
        body.put("status", status);
        body.put("errNo", errno);
        reqInfo.setBody(body);

        reqInfo.setToken(SDKRuntime.getInstance().getToken());
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setNotUwsType(false);
        reqInfo.setTimeout(65L);
        reqInfo.setApiVersion("v1");

        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(),
                reqInfo, new IAccountListener<String>() {
                    @Override
                    public void onResponseSuccess(String data) {
                        uSDKLogger.d("Ota stage: submit upgrade result : %s", data);
                        // A successful HTTP exchange still goes through notifyResult, so the
                        // body's retCode decides between success and failure.
                        RespCommonModel respCommonModel = JSON.parseObject(data, RespCommonModel.class);
                        notifyResult(respCommonModel);
                    }

                    @Override
                    public void onHttpError(RespCommonModel errorModel) {
                        uSDKLogger.w("Ota stage: submit upgrade error, code: %s, desc: %s",
                                errorModel.getRetCode(), errorModel.getRetInfo());
                        notifyResult(errorModel);
                    }

                    @Override
                    public void onResponseFailed(RespCommonModel errorModel) {
                        uSDKLogger.w("Ota stage: submit upgrade error, code: %s, desc: %s",
                                errorModel.getRetCode(), errorModel.getRetInfo());
                        notifyResult(errorModel);
                    }

                    public final void notifyResult(RespCommonModel model) {
                        if (cb != null) {
                            // Only retCode "00000" counts as success; every other code, including
                            // those from HTTP errors, collapses to ERR_INTERNAL without the
                            // server's details.
                            cb.onCallback(StringUtil.equals("00000", model.getRetCode()) ?
                                    uSDKError.RET_USDK_OK :
                                    ErrorConst.ERR_INTERNAL.toError());
                        }
                    }
                });
    }

    /**
     * Forwards data and callback unchanged to HttpRequestManager.upgradeOtaMsgReport.
     */
    public static <T> void reportOtaMessage(Map<String, Object> data, IResponseCallback<T> callback) {
        HttpRequestManager.getInstance().upgradeOtaMsgReport(data, "", callback);
    }

    public static void submitUpgradeStatus(UpgradeStatusReport report,
                                            SimpleCallback cb) {
        HttpRequestManager.getInstance().submitUpgradeStatus(report, new IResponseCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response.isSuccess()) {
                    notifyResult(uSDKError.RET_USDK_OK);
                } else {
                    uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    error.setFailureReason(response.getRetCode());
                    error.setDescription(response.getRetInfo());
                    notifyResult(error);
                }
            }

            @Override
            public void onError(Exception e) {
                // Unlike queryFirmwareDetail, every exception maps to the cloud common error, with
                // the exception message as failure reason and no timeout mapping.
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setFailureReason(e.getMessage());
                notifyResult(error);
            }

            public void notifyResult(uSDKError error) {
                if (cb != null) {
                    cb.onCallback(error);
                }
            }
        });
    }

}
