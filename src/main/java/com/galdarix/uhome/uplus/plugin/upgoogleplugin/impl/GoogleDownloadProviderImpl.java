/*
 * Fetches a remote resource over HTTP and saves it to a given path, reporting success or failure
 * to an UpBaseCallback. The public entry hands off to download, which builds the request and
 * enqueues it on a client configured with fixed timeouts. The response handler checks the status,
 * prepares the target file and its directories, and copies the body to disk. All results are built
 * by the create*Result helpers, each with its own code string, and are delivered on the main
 * thread through invokeCallback, so callers never receive them synchronously.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.log.UpGooglePluginLog;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider.GoogleDownloadProvider;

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

public class GoogleDownloadProviderImpl implements GoogleDownloadProvider {

    // 设置连接超时时间，15秒
    private static final long CONNECT_TIMEOUT = 15;

    // 设置传递Post请求时可以允许滞留的最大时间。写入超时，90秒
    private static final long WRITE_TIMEOUT = 90;

    @Override
    public void downLoadFile(Context context, String request, String saveURI, UpBaseCallback<String> callback) {
        // Only the URL and save path are forwarded; the context is not used further.
        download(request,saveURI,callback);
    }

    /**
     * request pic and down
     */
    public void download(String imgUrl, String saveFilePath, UpBaseCallback<String> callback) {
        try {
            // An invalid URL makes Request.Builder.url throw IllegalArgumentException, reported as
            // 900003; other synchronous errors become 999999. Anything thrown later on the network
            // thread is handled inside the callback instead.
            Request request = new Request.Builder().url(imgUrl).get().build();
            this.enqueueDownloadRequest(request, saveFilePath, callback);
        } catch (IllegalArgumentException e) {
            UpGooglePluginLog.logger().error(e.getMessage(), e);
            UpBaseResult<String> result = createIllegalArgumentResult(e.getMessage());
            invokeCallback(result, callback);
        } catch (Exception e) {
            UpGooglePluginLog.logger().error(e.getMessage(), e);
            UpBaseResult<String> result = createUnknownResult(e.getMessage());
            invokeCallback(result, callback);
        }
    }

    /**
     * download by request
     */
    private void enqueueDownloadRequest(Request request, String saveFilePath, UpBaseCallback<String> callback) {
        // A new client is built per call; the request runs on an OkHttp worker thread, and this
        // method returns before it completes.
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
                    // On a non-2xx status or a null body, the reason phrase is sent back as a
                    // 900000 failure and no file is created.
                    if (!response.isSuccessful() || responseBody == null) {
                        UpBaseResult<String> result = createFailureResult(response.message());
                        invokeCallback(result, callback);
                        return;
                    }
                    // Rejects an existing regular file or an uncreatable parent by throwing
                    // IllegalArgumentException. Here the catch turns it into 900000.
                    savedFile = createFileByPath(saveFilePath);
                    fos = new FileOutputStream(savedFile);
                    // The declared length from the headers, which is -1 when unknown; it goes into
                    // the success text unchanged.
                    long fileSize = responseBody.contentLength();
                    InputStream is = responseBody.byteStream();
                    byte[] buffer = new byte[1024 * 64];
                    int len = 0;
                    // Reads up to 64 KiB at a time and writes exactly len bytes, stopping when
                    // read returns -1 at end of stream.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    //flush
                    fos.flush();
                    String showMsg = "Download FileSize: " + fileSize;
                    UpBaseResult<String> result = createSuccessResult(showMsg);
                    invokeCallback(result, callback);
                } catch (Exception e) {
                    UpGooglePluginLog.logger().error(e.getMessage(), e);
                    // The file is deleted only once its stream was opened. If FileOutputStream
                    // itself failed, fos is still null, and nothing is deleted.
                    if (fos != null) {
                        UpBaseHelper.closeQuietly(fos);
                        savedFile.delete();
                    }
                    UpBaseResult<String> result = createFailureResult(e.getMessage());
                    invokeCallback(result, callback);
                } finally {
                    // Closes the response and the stream on every exit path, including the early
                    // return and after the catch.
                    response.close();
                    UpBaseHelper.closeQuietly(fos);
                }
            }
        });
    }

    protected <ExtraData> void invokeCallback(final UpBaseResult<ExtraData> result, final UpBaseCallback<ExtraData> callback) {
        // Results from any thread are marshalled to the UI thread; a null callback skips delivery.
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

        // Existing regular files are never overwritten. A directory at the path passes here but
        // fails when opened for writing.
        if (file.exists() && file.isFile()) {
            throw new IllegalArgumentException("File['" + filePath + "'] exists.");
        }

        // A path with no parent component gives null here, and the check below then throws, ending
        // in a failure result.
        File directory = file.getParentFile();
        if (directory.exists() && directory.isDirectory()) {
            return file;
        }
        // mkdirs builds the whole missing chain of directories; on false the method throws instead
        // of returning.
        if (directory.mkdirs()) {
            return file;
        }
        throw new IllegalArgumentException("Cannot create dir['" + directory.getAbsolutePath() + "'] exists.");
    }
}
