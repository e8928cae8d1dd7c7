/*
 * Uploads one user's stored events in two passes. Events without headers go out as one combined
 * batch per load, and events with headers go out one per request carrying their stored HTTP
 * headers. Each request is signed with a digest over the serialized batch and sent through
 * TraceUploader, and its events are deleted from AnalyticsDao only after a successful response.
 * Both passes repeat while the running count of processed events is at least 50 and the last send
 * succeeded.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.analytics.dao.AnalyticsDao;
import com.galdarix.uhome.analytics.dao.DataItem;
import com.galdarix.uhome.analytics.dao.EventHeader;
import com.galdarix.uhome.analytics.model.HttpResponse;
import com.galdarix.uhome.analytics.model.ProtoBufHttpHead;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData;
import com.galdarix.uhome.analytics.util.NetworkUtil;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchSender {

    /**
     * Both passes always run, because each result is computed before the &&. The user counts as
     * sent only if both passes succeed.
     */
    public static Boolean sendBatchData(final Context context, final String uid) {
        uSDKLogger.i("get batch data success and sendMessage!");
        boolean normalResult = sendBatchNormal(context, uid);
        boolean withHeadersResult = sendBatchWithHeaders(context, uid);
        return normalResult && withHeadersResult;
    }

    private static boolean sendBatchNormal(final Context context, final String uid) {
        uSDKLogger.i("get batch data success and sendMessage normal, uid = %s!", uid);
        // This running total is never reset within the loop. A 50-event load that succeeds
        // triggers another load, and the loop ends when a load comes back empty or a send fails. A
        // first load of 30 events ends the loop after one pass.
        int proceedCount = 0;
        boolean result;
        do {
            result = false;
            ArrayList<DataItem> eventItems = AnalyticsDao.getInstance(context).loadEventsWithoutHeaders(uid);
            if (eventItems.size() > 0) {
                ArrayList<DataItem> sentEventItems = new ArrayList<>();
                try {
                    // buildBatchData adds every loaded event to sentEventItems only when all of
                    // them decode. If one fails to parse, the list stays empty and nothing is
                    // deleted.
                    BatchData.Builder batchData = PayloadBuilder.buildBatchData(context, eventItems, sentEventItems, uid);
                    // A batch with no entries, such as when every loaded event has empty content,
                    // is not sent and leaves result false.
                    if (batchData.getBatchPaCount() != 0) {
                        ProtoBufHttpHead head = new ProtoBufHttpHead();
                        head.setCmdType(String.valueOf(2001));
                        String skData = encrypt(batchData.build().toByteArray());
                        head.setSecretKey(skData);

                        BatchData batchData1 = batchData.build();
                        NetworkUtil.logProtoMessage(batchData1);
                        HttpResponse response = TraceUploader.sendEvent(context, batchData1.toByteArray(), head);
                        if (response.isSuccess()) {
                            AnalyticsDao.getInstance(context).deleteEventItems(sentEventItems);
                            uSDKLogger.i("batch send success!");
                        }
                        result = response.isSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counts the events placed in the batch whether or not the send succeeded.
                proceedCount += sentEventItems.size();
            }
        } while (proceedCount >= 50 && result);
        return result;
    }

    private static boolean sendBatchWithHeaders(final Context context, final String uid) {
        uSDKLogger.i("get batch data success and sendMessage with headers uid = %s!", uid);
        int proceedCount = 0;
        boolean result;
        do {
            result = false;
            List<DataItem> eventItems = AnalyticsDao.getInstance(context).loadEventsByUser(uid);
            if (eventItems.size() > 0) {
                // Each event is sent on its own. result ends as the outcome of the last event in
                // this load that produced a non-empty batch.
                for (DataItem eventItem : eventItems) {
                    ArrayList<DataItem> sentEventItems = new ArrayList<>();
                    BatchData.Builder batchData = PayloadBuilder.buildSingleBatchData(context, String.valueOf(eventItem.getSession()), eventItem, uid);
                    if (batchData.getBatchPaCount() != 0) {
                        ProtoBufHttpHead head = new ProtoBufHttpHead();
                        head.setCmdType(String.valueOf(2001));

                        String skData = encrypt(batchData.build().toByteArray());
                        head.setSecretKey(skData);

                        // The signature covers only the body bytes; stored headers are added to
                        // the request head separately.
                        List<EventHeader> headers = eventItem.getHeaders();
                        for (EventHeader eventHeader : headers) {
                            head.addHeader(eventHeader.getKey(), eventHeader.getValue());
                        }

                        BatchData batchData1 = batchData.build();
                        NetworkUtil.logProtoMessage(batchData1);
                        HttpResponse response = TraceUploader.sendEvent(context, batchData1.toByteArray(), head);
                        if (response.isSuccess()) {
                            sentEventItems.add(eventItem);
                            AnalyticsDao.getInstance(context).deleteEventItems(sentEventItems);
                            uSDKLogger.i("batch send success!");
                        }
                        result = response.isSuccess();
                    }
                    // Only successfully sent events are counted, so this adds at most one per
                    // iteration.
                    if (sentEventItems.size() > 0) {
                        proceedCount += sentEventItems.size();
                    }
                }
            }
        } while (proceedCount >= 50 && result);
        return result;
    }

    // secret key: digest over key + payload + salt
    private static String encrypt(byte[] bytes) {
        // Key and salt are encoded as UTF-8, and an empty one adds no bytes to the digest input.
        String key = "YOUR_SIGN_KEY";
        String strAt = "YOUR_SIGN_SALT";
        byte[] values = concatBytes(getBytes(key, "UTF-8"), bytes, getBytes(strAt, "UTF-8"));
        return Encrypt.digest(values);
    }

    /**
     * Returns a zero-length array for null or empty input or an unsupported charset, so
     * concatenation never receives null.
     */
    private static byte[] getBytes(String s, String charsetName) {
        if (TextUtils.isEmpty(s)) {
            return new byte[0];
        }
        try {
            return s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Sizes the result once, copies the first array with Arrays.copyOf, then appends the rest in
     * order. For example, lengths 3, 2 and 4 give 9 bytes, with the later arrays placed at offsets
     * 3 and 5.
     */
    private static byte[] concatBytes(byte[] bytes1, byte[]... otherBytes) {
        int totalLength = bytes1.length;
        for (byte[] bytes : otherBytes) {
            totalLength += bytes.length;
        }
        byte[] mergedBytes = Arrays.copyOf(bytes1, totalLength);
        int offset = bytes1.length;
        for (byte[] bytes : otherBytes) {
            System.arraycopy(bytes, 0, mergedBytes, offset, bytes.length);
            offset += bytes.length;
        }
        return mergedBytes;
    }
}
