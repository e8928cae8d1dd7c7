/*
 * Builds the protobuf messages the SDK stores and uploads. CommonData carries device, app,
 * session, user and channel facts, and its device-level parts are read once and kept in static
 * fields for later calls. buildExceptionData makes a stored exception record. buildBatchData and
 * buildSingleBatchData decode stored DataItems by cmd code and place them under one shared
 * CommonData, clearing each record's own common part. Failures inside the builders are caught, and
 * the builder is returned partly filled.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.galdarix.uhome.analytics.dao.DataItem;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.CommonData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventDurationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.ExceptionData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.FirstStartData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.LocationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.StartData;
import com.galdarix.uhome.analytics.util.DeviceInfo2;
import com.galdarix.uhome.analytics.util.NetworkUtil;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;

public class PayloadBuilder {

    /**
     * Static caches filled by initStaticFields whenever deviceId is null. They last for the
     * process and are shared by every call.
     */
    private static String deviceId;
    private static String appKey;
    private static String idPrefix;
    private static String extendId;
    private static String appVersion;
    private static String agent;


    public static CommonData.Builder newCommonData(Context context) {
        // Same as buildCommonData with a null uid, so the user id comes from AnalyticsManager.
        return buildCommonData(context, null);
    }

    public static CommonData.Builder buildCommonData(Context context, String uid) {
        CommonData.Builder commonBuilder = CommonData.newBuilder();
        try {
            // deviceId serves as the filled flag. If getClientId returned null, every field is
            // read again on the next call.
            if (deviceId == null) {
                initStaticFields(context);
            }
            if (extendId == null) {
                extendId = buildExtendId();
            }
            // Generated protobuf setters reject null, so a null cached value or a missing app key
            // throws here. The catch logs it, and the builder keeps only the fields set up to that
            // point.
            commonBuilder.setAgent(agent);
            commonBuilder.setExtendid(extendId);
            commonBuilder.setAppkey(appKey);
            commonBuilder.setClientid(deviceId);
            commonBuilder.setAppversion(appVersion);

            String session = SdkConfig.getInstance().getSession();
            if (session == null) {
                session = "";
            }
            commonBuilder.setSession(session);

            // An explicit uid wins; otherwise the current user id is used, with null mapped to an
            // empty string.
            if (uid != null) {
                commonBuilder.setUserid(uid);
            } else {
                commonBuilder.setUserid(AnalyticsManager.getUserId() != null ? AnalyticsManager.getUserId() : "");
            }

            commonBuilder.setChannel(AnalyticsManager.getChannel(context));
            commonBuilder.setAdid(AdIdProvider.getAdId(context));
            commonBuilder.setUanalyticsversion("3.9.0_20251223183242");
            commonBuilder.build();
        } catch (Exception e) {
            uSDKLogger.d("Build CommonData ProtoBuffer Error! -> %s", new Object[]{e});
        }
        return commonBuilder;
    }

    /**
     * On Android Q and later the id is deviceId alone. Below Q, a non-empty idPrefix is joined
     * with a hyphen, so prefix "p" and id "123" give "p-123".
     */
    private static String buildExtendId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return deviceId;
        }
        if (!StringUtil.isEmpty(idPrefix)) {
            return idPrefix + "-" + deviceId;
        } else {
            return deviceId;
        }
    }

    private static void initStaticFields(Context context) {
        deviceId = AndroidDeviceUtil.getClientId(context);
        appKey = SdkConfig.getInstance().getAppKey();
        // The agent joins brand and model with '|', and appVersion joins version name and code
        // with '-', for example "2.1.0-35".
        agent = DeviceInfo2.getBrand() + "|" + DeviceInfo2.getModel();
        idPrefix = "";
        appVersion = NetworkUtil.getVersionName(context, context.getPackageName()) + "-" + NetworkUtil.getVersionCode(context, context.getPackageName());
    }

    public static ExceptionData.Builder buildExceptionData(Throwable throwable, String exInfo,
                                                           Context context) {
        // Returns null when context is missing or when both throwable and exInfo are null. Callers
        // that call build() on the result must rule out these cases first.
        if (context == null) {
            return null;
        }
        if (throwable == null && exInfo == null) {
            return null;
        }
        ExceptionData.Builder exceptionData = ExceptionData.newBuilder();
        try {
            exceptionData.setCommon(PayloadBuilder.newCommonData(context));

            // A throwable takes precedence: its stack text and class name are used and exInfo is
            // ignored. With only exInfo, the error type is empty.
            String errorInfo = throwable != null ? BeanUtil.exception2String(throwable) : exInfo;
            exceptionData.setErrorinfo(errorInfo);

            String errorType = throwable != null ? throwable.getClass().getName() : "";
            exceptionData.setErrortype(errorType);

            String usdkVersion = NetworkUtil.getSdkVersion(context);
            exceptionData.setUsdkversion(TextUtils.isEmpty(usdkVersion) ? "" : usdkVersion);

            exceptionData.setTime(NetworkUtil.currentTimestamp());
            exceptionData.setNet(NetworkUtil.getNetworkType2(context));
            exceptionData.build();
        } catch (Exception e) {
            uSDKLogger.e("Build ExceptionData ProtoBuffer Error!", e);
        }
        return exceptionData;
    }

    /**
     * Every entry shares one CommonData whose user id is set to uid. Each item's session number
     * becomes its entry's ss string, and items with empty content are skipped.
     */
    static BatchData.Builder buildBatchData(Context context, ArrayList<DataItem> eventItems, ArrayList<DataItem> sentEventItems, String uid) {
        BatchData.Builder batchData = BatchData.newBuilder();
        CommonData.Builder commonBuilder = newCommonData(context);
        try {
            commonBuilder.setUserid(uid);
            batchData.setCommon(commonBuilder);

            for (int i = 0; i < eventItems.size(); i++) {
                DataItem item = eventItems.get(i);
                addBatchPa(batchData, "" + item.getSession(), item);
            }
            // Reached only when every item decoded; on a parse failure, sentEventItems is left
            // unchanged.
            sentEventItems.addAll(eventItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batchData;
    }

    /**
     * Wraps one stored event in a batch using the session string the caller passes in. Empty
     * content leaves the batch with no entries.
     */
    static BatchData.Builder buildSingleBatchData(Context context, String session, DataItem eventItem, String uid) {
        BatchData.Builder batchData = BatchData.newBuilder();
        CommonData.Builder commonBuilder = newCommonData(context);
        try {
            commonBuilder.setUserid(uid);
            batchData.setCommon(commonBuilder);

            addBatchPa(batchData, session, eventItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return batchData;
    }

    /**
     * Throws InvalidProtocolBufferException when the bytes do not parse as the message type chosen
     * by cmd; callers catch it.
     */
    private static void addBatchPa(BatchData.Builder batchData, String session, DataItem item) throws InvalidProtocolBufferException {

        if (null == item.getContentData() || item.getContentData().length == 0) {
            return;
        }

        BatchData.BatchPa.Builder paBuilder = BatchData.BatchPa.newBuilder();
        paBuilder.setSs(session);
        paBuilder.setCmd("" + item.getCmd());
        StartData.Builder startData;
        FirstStartData.Builder firstStartData;
        EventDurationData.Builder eventDurationData;
        EventData.Builder eventData;
        LocationData.Builder locationData;
        ExceptionData.Builder exceptionData;
        // the stored cmd code selects the message type of the content bytes
        switch (item.getCmd()) {
            // Each decoded message drops its own common field because the batch carries one shared
            // CommonData. Codes 1001 to 1006 map in order to first-start, start, duration, event,
            // exception and location data.
            case 1001:
                firstStartData = FirstStartData.parseFrom(item.getContentData()).toBuilder();
                firstStartData.clearCommon();
                paBuilder.setFirstStartData(firstStartData);
                break;
            case 1002:
                startData = StartData.parseFrom(item.getContentData()).toBuilder();
                startData.clearCommon();
                paBuilder.setStartData(startData);
                break;
            case 1003:
                eventDurationData = EventDurationData.parseFrom(item.getContentData()).toBuilder();
                eventDurationData.clearCommon();
                paBuilder.setEventDurationData(eventDurationData);
                break;
            case 1004:
                eventData = EventData.parseFrom(item.getContentData()).toBuilder();
                eventData.clearCommon();
                paBuilder.setEventData(eventData);
                break;
            case 1005:
                exceptionData = ExceptionData.parseFrom(item.getContentData()).toBuilder();
                exceptionData.clearCommon();
                paBuilder.setExceptionData(exceptionData);
                break;
            case 1006:
                locationData = LocationData.parseFrom(item.getContentData()).toBuilder();
                locationData.clearCommon();
                paBuilder.setLocationData(locationData);
                break;
            // An unknown cmd still adds an entry that holds only ss and cmd.
            default:
                break;
        }
        batchData.addBatchPa(paBuilder);
    }

}
