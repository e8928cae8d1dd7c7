/*
 * Builds a multipart form POST from one or several local files and sends it. execute parses the
 * url and collects the files first, and if either fails it answers with an illegal argument before
 * any body is built. Each file becomes one part whose MIME type comes from the file delegate. The
 * body passes through wrap so a subclass can decorate it, and the result is moved onto the ui
 * scheduler before onResult.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.file;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.action.HttpPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "uploadFileForHTTP": posts "filePath" (or the "filePaths" array) as multipart form parts named
 * "name" (default "file") to "url" with "headers"; retData {data, headers, status}. A missing
 * url or an unreadable file gives 900003.
 */
public class UploadFileAction extends HttpPluginBaseAction {
    public static final String ACTION = "uploadFileForHTTP";

    public UploadFileAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(JSONObject arguments) throws Exception {
        // A null url argument becomes the text "null" through String.valueOf, which HttpUrl.parse
        // rejects, so it ends as an illegal argument.
        HttpUrl url = HttpUrl.parse(String.valueOf(JsonUtil.optString(arguments, "url")));
        List<File> files = files(arguments);
        if (url == null || files == null) {
            invokeIllegalArgument(arguments);
            return;
        }
        String name = arguments.optString("name", "file");
        FileDelegate fileDelegate = UpHttpPluginManager.getInstance().getFileDelegate();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            // Every part uses the same field name, so three paths give three parts all named, for
            // example, "file", each carrying its own file name.
            body.addFormDataPart(name, file.getName(),
                    RequestBody.create(MediaType.parse(fileDelegate.getMimeType(file)), file));
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(HttpPluginHelper.toHeaders(optJsonObject(arguments, "headers")))
                .post(wrap(body.build()))
                .build();
        // The callback arrives on OkHttp's thread, so the result is rescheduled onto the ui
        // scheduler before onResult is called.
        enqueueRequest(request, result -> UpHttpPluginManager.getInstance().getScheduler().ui()
                .scheduleDirect(() -> onResult(result)), null);
    }

    /**
     * The body as sent; UploadMediaFilesAction counts its bytes.
     */
    protected RequestBody wrap(RequestBody body) {
        return body;
    }

    /**
     * The readable files the arguments name, null when there is none or one cannot be read.
     */
    private static List<File> files(JSONObject arguments) {
        FileDelegate fileDelegate = UpHttpPluginManager.getInstance().getFileDelegate();
        List<String> paths = new ArrayList<>();
        // A filePaths array takes precedence; when both are given, filePath is ignored.
        JSONArray array = arguments.optJSONArray("filePaths");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.optString(i));
            }
        } else {
            paths.add(JsonUtil.optString(arguments, "filePath"));
        }
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = fileDelegate.getFile(path);
            // One unreadable path fails the whole upload rather than sending the rest: ["a.jpg",
            // "missing.jpg"] gives null.
            if (file == null) {
                return null;
            }
            files.add(file);
        }
        // An empty filePaths array leaves no files and also gives null.
        return files.isEmpty() ? null : files;
    }

    @Override
    public OkHttpClient getRequestHttpClient() {
        return getUploadOkHttpClient();
    }
}
