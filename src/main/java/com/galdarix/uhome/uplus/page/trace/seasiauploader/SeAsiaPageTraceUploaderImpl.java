/*
 * Posts a batch of page-trace records and waits for the answer. Each record string is parsed as
 * JSON and gathered under "traces" beside the client and user ids. The body is sent through an
 * UpCloud-built Retrofit API, and the calling thread blocks until the first response arrives.
 */
package com.galdarix.uhome.uplus.page.trace.seasiauploader;

import android.content.Context;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;
import com.galdarix.uhome.uplus.page.trace.util.PageTraceLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * 东南亚版的页面打点上传通道。
 */
public class SeAsiaPageTraceUploaderImpl implements PageTraceUploader {

    private final Context context;

    public SeAsiaPageTraceUploaderImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean upload(String clientId, String userId, List<String> records) {
        JsonArray traces = new JsonArray();
        for (String record : records) {
            // A record that is not valid JSON throws here, outside the try block, so the exception
            // reaches the caller instead of producing false.
            traces.add(JsonParser.parseString(record));
        }
        JsonObject body = new JsonObject();
        body.addProperty("clientId", clientId);
        body.addProperty("userId", userId);
        body.add("traces", traces);
        try {
            CommonResponse response = UpCloud.getInstance()
                    .createRetrofitApi(SeAsiaServer.class, SeAsiaPageTraceApi.class).upload(body).blockingFirst();
            // A null response, or one not marked successful, counts as a failed upload.
            return response != null && response.isSuccess();
        } catch (RuntimeException e) {
            PageTraceLog.logger().warn("page trace upload failed: " + e.getMessage());
            return false;
        }
    }
}
