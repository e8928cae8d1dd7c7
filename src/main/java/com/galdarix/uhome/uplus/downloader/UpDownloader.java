/*
 * Downloads files over OkHttp on a fixed pool of three worker threads. createRecord builds a
 * record and queues download for it. The worker streams the response body into the file, updates
 * the record's sizes and calls the listener. removeRecord only sets the record's cancel flag,
 * which the worker checks between reads. On cancellation or failure the partial file is deleted.
 * initialize makes the one instance, and later calls reuse it.
 */
package com.galdarix.uhome.uplus.downloader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 文件下载器：每个记录在下载线程上用 OkHttp 下载到指定文件，并把开始、进度、成功、失败与取消通知给记录的监听者。
 */
public class UpDownloader {

    private static volatile UpDownloader instance;

    private final OkHttpClient client;
    /**
     * At most three downloads run at once; further records wait in the pool's queue, and if one is
     * cancelled while it waits, download returns before onTaskStart.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private UpDownloader(Dns dns, HttpLoggingInterceptor.Level level) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(level));
        if (dns != null) {
            builder.dns(dns);
        }
        this.client = builder.build();
    }

    /**
     * 创建（首次调用时）并返回下载器。
     */
    public static UpDownloader initialize(Context context, Dns dns, HttpLoggingInterceptor.Level level) {
        // Double-checked locking on the volatile field: dns and level take effect only on the
        // first call, later arguments are ignored, and context is not used.
        if (instance == null) {
            synchronized (UpDownloader.class) {
                if (instance == null) {
                    instance = new UpDownloader(dns, level);
                }
            }
        }
        return instance;
    }

    /**
     * 创建下载记录并开始下载。
     *
     * @param uri      下载地址。
     * @param dir      保存目录。
     * @param fileName 保存的文件名。
     * @param headers  附加的请求头，可为 null。
     * @param listener 状态回调。
     */
    public UpDownloadRecord createRecord(Uri uri, File dir, String fileName, Map<String, String> headers,
                                         UpDownloadListener listener) {
        UpDownloadRecord record = new UpDownloadRecord(uri.toString(), new File(dir, fileName), headers, listener);
        executor.execute(() -> download(record));
        return record;
    }

    /**
     * 取消下载；已下载的部分文件被删除。
     */
    public void removeRecord(UpDownloadRecord record) {
        // Only the call that sets the flag reports the cancel. The worker stops at its next check
        // and deletes the file itself, so the file may still exist when this method returns.
        if (record != null && record.cancel()) {
            record.getListener().onTaskCancel(record);
        }
    }

    private void download(UpDownloadRecord record) {
        UpDownloadListener listener = record.getListener();
        if (record.isCancelled()) {
            return;
        }
        listener.onTaskStart(record);
        Request.Builder request = new Request.Builder().url(record.getSourceUri());
        if (record.getHeaders() != null) {
            for (Map.Entry<String, String> header : record.getHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        File file = record.getFile();
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an UpDownloadException carrying the
            // status code; the catch below deletes the file and reports the failure.
            if (!response.isSuccessful() || body == null) {
                throw new UpDownloadException(response.code(), "HTTP " + response.code() + " " + response.message());
            }
            long total = body.contentLength();
            // OkHttp gives -1 when the length is unknown; the clamp keeps getSourceSize at 0 until
            // the real size is set after the last read.
            record.setSourceSize(Math.max(total, 0));
            File parent = file.getParentFile();
            // mkdirs returns false when the directory already exists, so this is an error only
            // when no directory is there afterwards.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Cannot create " + parent);
            }
            long read = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes before the write, so the buffer just read after a cancel is
                    // discarded rather than written.
                    if (record.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    record.setBlockSize(read);
                    // Whole percent of total in long arithmetic: for example, 4096 of 10000 bytes
                    // gives 409600 / 10000 = 40. When the size is unknown, progress stays 0.
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    // Reports only when the whole percent changes, so the listener gets one call
                    // per percent step rather than one per 8 KB buffer.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgressChanged(record, progress);
                    }
                }
            }
            // A cancelled download deletes its partial file and reports nothing more, because
            // removeRecord already sent onTaskCancel.
            if (record.isCancelled()) {
                file.delete();
                return;
            }
            // With an unknown length, the source size becomes the bytes actually read, so
            // onTaskSuccess sees a real size.
            if (total <= 0) {
                record.setSourceSize(read);
            }
            listener.onTaskSuccess(record);
        } catch (UpDownloadException e) {
            file.delete();
            listener.onTaskFailure(record, e);
        } catch (Exception e) {
            file.delete();
            if (!record.isCancelled()) {
                listener.onTaskFailure(record, new UpDownloadException(-1, String.valueOf(e.getMessage())));
            }
        }
    }
}
