/*
 * Downloads a URL to a local file and reports the outcome through an UpBaseCallback. downLoadFile
 * passes the URL and path to download, which builds a GET request and enqueues it on a newly built
 * OkHttpClient. The response body is streamed into a new file, and its parent directories are
 * created when missing. Each outcome (bad URL, network failure, non-2xx reply, write error or
 * success) becomes an UpBaseResult from one of the create*Result helpers. invokeCallback then
 * posts it to the main thread, so the caller always receives it asynchronously.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.log.UpFbPluginLog;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider.FbDownLoadProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FDDownLoadProviderImpl implements FbDownLoadProvider {

    /**
     * Seconds. Used for both the connect and the read timeout, so a response body that stalls for
     * 15 seconds between reads also fails.
     */
    private long CONNECT_TIMEOUT = 15;
    private long WRITE_TIMEOUT = 90;

    @Override
    public void downLoadFile(Context context, String request, String filePath, UpBaseCallback<String> callback) {
        // The context is not forwarded; only the URL and target path reach download.
        download(request, filePath, callback);
    }

    /**
     * request pic and down
     */
    public void download(String imgUrl, String saveFilePath, UpBaseCallback<String> callback) {
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL, which maps to code 900003; any other exception maps to 999999. Errors raised
            // later inside the enqueued callbacks never reach these catches.
            Request request = new Request.Builder().url(imgUrl).get().build();
            this.enqueueDownloadRequest(request, saveFilePath, callback);
        } catch (IllegalArgumentException e) {
            UpFbPluginLog.logger().error(e.getMessage(), e);
            UpBaseResult<String> result = createIllegalArgumentResult(e.getMessage());
            invokeCallback(result, callback);
        } catch (Exception e) {
            UpFbPluginLog.logger().error(e.getMessage(), e);
            UpBaseResult<String> result = createUnknownResult(e.getMessage());
            invokeCallback(result, callback);
        }
    }

    /**
     * download by request
     */
    private void enqueueDownloadRequest(Request request, String saveFilePath, UpBaseCallback<String> callback) {
        // A fresh client with the timeouts below is built for every download. enqueue returns at
        // once, and onFailure or onResponse runs later on an OkHttp background thread.
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        //设置连接超时时间
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        //设置读取超时时间
        builder.readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        //设置写入超时时间
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        //Build by client
        client = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UpBaseResult<String> result = createFailureResult(e.getMessage());
                invokeCallback(result, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = null;
                FileOutputStream fos = null;
                File savedFile = null;
                try {
                    responseBody = response.body();
                    // A non-2xx status or a missing body reports the HTTP reason phrase as a
                    // 900000 failure and writes no file; the finally block still closes the
                    // response.
                    if (!response.isSuccessful() || responseBody == null) {
                        UpBaseResult<String> result = createFailureResult(response.message()) ;
                        invokeCallback(result, callback);
                        return;
                    }
                    // The IllegalArgumentException this may throw is caught below and reported as
                    // 900000, not 900003, because it happens inside the callback.
                    savedFile = createFileByPath(saveFilePath);
                    fos = new FileOutputStream(savedFile);
                    // OkHttp returns -1 when the server sends no length, so the message can read
                    // "Download FileSize: -1". The value is the declared length, not a count of
                    // bytes written.
                    long fileSize = responseBody.contentLength();
                    InputStream is = responseBody.byteStream();
                    byte[] buffer = new byte[1024 * 64];
                    int len = 0;
                    // Copies in 64 KiB chunks until read returns -1 at end of stream; a dropped
                    // connection or read timeout throws into the catch.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    //flush
                    fos.flush();
                    String showMsg = "Download FileSize: " + fileSize;
                    UpBaseResult<String> result = createSuccessResult(showMsg);
                    invokeCallback(result, callback);
                } catch (Exception e) {
                    UpFbPluginLog.logger().error(e.getMessage(), e);
                    // savedFile is set only after createFileByPath succeeds, so a partly written
                    // file is closed and deleted. A failure before that point leaves anything
                    // already at the path alone.
                    if (savedFile != null) {
                        UpBaseHelper.closeQuietly(fos);
                        savedFile.delete();
                    }
                    UpBaseResult<String> result = createFailureResult(e.getMessage());
                    invokeCallback(result, callback);
                } finally {
                    // Runs on every path, including the early return, to release the connection.
                    response.close();
                    UpBaseHelper.closeQuietly(fos);
                }
            }
        });
    }

    protected <ExtraData> void invokeCallback(final UpBaseResult<ExtraData> result, final UpBaseCallback<ExtraData> callback) {
        // Posting to the main looper runs the callback on the UI thread whatever thread produced
        // the result; with a null callback the result is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onResult(result);
                }
            }
        });

    }

    /**
     * 创建失败结果
     */
    private UpBaseResult<String> createFailureResult(String msg) {
        return new UpBaseResult<>(UpBaseCode.FAILURE, msg, "900000", "操作失败");
    }

    private UpBaseResult<String> createIllegalArgumentResult(String msg) {
        return new UpBaseResult<>(UpBaseCode.FAILURE, msg, "900003", "非法参数错误");
    }

    /**
     * 创建未知错误结果
     */
    protected UpBaseResult<String> createUnknownResult(String msg) {
        return new UpBaseResult<>(UpBaseCode.FAILURE, msg, "999999", "未知错误");
    }

    /**
     * 创建成功结果
     *
     * @param data 业务数据
     */
    protected <ExtraData> UpBaseResult<ExtraData> createSuccessResult(ExtraData data) {
        return new UpBaseResult<>(UpBaseCode.SUCCESS, data, "000000", "操作成功");
    }

    /**
     * create FilePath by filePath
     */
    private File createFileByPath(String filePath) {
        File file = new File(filePath);
        // An existing regular file is refused rather than overwritten. An existing directory at
        // the path passes this check and then fails when FileOutputStream opens it.
        if (file.exists() && file.isFile()) {
            throw new IllegalArgumentException("File['" + filePath + "'] exists.");
        }

        // For a bare name with no separator getParentFile returns null, so the next line throws
        // and onResponse reports a failure.
        File directory = file.getParentFile();
        if (directory.exists() && directory.isDirectory()) {
            return file;
        }
        // mkdirs creates every missing ancestor and returns false if any of them cannot be made.
        if (directory.mkdirs()) {
            return file;
        }
        throw new IllegalArgumentException("Cannot create dir['" + directory.getAbsolutePath() + "'] exists.");
    }

}
