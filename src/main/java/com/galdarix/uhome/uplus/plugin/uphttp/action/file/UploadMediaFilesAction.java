/*
 * Decorates the upload body so that the bytes written out are counted and turned into percentage
 * events for the caller. wrap delegates the content type and length to the real body, and in
 * writeTo it places a counting sink between that body and OkHttp's sink. push hops to the ui
 * scheduler and sends each new percentage through onChanged under the caller's event name.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.file;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * "uploadFileWithProgressForHTTP": as uploadFileForHTTP, and pushes {progress: 0-100} to the
 * caller's "eventName" as the bytes go out.
 */
public class UploadMediaFilesAction extends UploadFileAction {
    public static final String ACTION = "uploadFileWithProgressForHTTP";

    public UploadMediaFilesAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    protected RequestBody wrap(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The total is read once; an unknown length (-1) or zero keeps every reported
                // progress at 0.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    // These counters belong to one writeTo call, so each write of the body starts
                    // again from zero.
                    long written;
                    int lastProgress = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // Integer division floors the percentage, so 512 of 2048 bytes gives 25.
                        // Only a changed value is pushed, giving one event per distinct percentage
                        // rather than one per write.
                        int progress = total > 0 ? (int) (written * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            push(progress);
                        }
                    }
                });
                // The counting sink is buffered, so without the flush the last bytes, and the
                // final percentage, might never reach the real sink.
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    /**
     * Called on OkHttp's writing thread, so the event is built and delivered on the ui scheduler,
     * and a failure there is only logged.
     */
    private void push(final int progress) {
        UpHttpPluginManager.getInstance().getScheduler().ui().scheduleDirect(() -> {
            try {
                JSONObject data = new JSONObject();
                data.put("progress", progress);
                onChanged(createChangedData(getEventName(), data));
            } catch (Exception e) {
                HttpPluginLogger.logger().warn("progress", e);
            }
        });
    }
}
