/*
 * Holds the outcome of one HTTP reply. parseResponse copies the status code and message, and for
 * status 200 hands the body to parseResponseBody and the subclass's parse. A parse failure becomes
 * CODE_ERROR and a read failure becomes CODE_LOOP. Callers read getCode, getMessage, getError and
 * getData afterwards.
 */
package com.galdarix.library.sumhttp.plugin;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.ResponseBody;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.io.IOException;

public abstract class Response<T> {
    /**
     * 请求成功
     */
    public static final int CODE_OK = 200;
    /**
     * 读取响应体时发生IO异常
     */
    public static final int CODE_LOOP = 10000;
    /**
     * 网络连接超时
     */
    public static final int CODE_TIMEOUT = 10001;
    /**
     * 数据解析字段等不健壮
     */
    public static final int CODE_ERROR = 10002;
    /**
     * 请求均异常
     */
    public static final int CODE_ERROR_LOOP = 10003;

    private int code;
    private String message;
    /**
     * Rebuilt at each step of parseResponse so it matches the final outcome; setError and
     * setCompleted leave it unchanged.
     */
    private uSDKError error;
    protected T obj;

    public void setError(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public void setCompleted(T obj) {
        this.code = CODE_OK;
        this.obj = obj;
        this.message = "completed";
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public uSDKError getError() {
        return error;
    }

    public T getData() {
        return obj;
    }

    /**
     * 解析
     *
     * @param response 服务器返回的信息
     */
    public T parseResponse(com.galdarix.library.okhttp.Response response) {
        this.code = response.code();
        this.message = response.message();
        // Built from the HTTP status first and replaced below if reading or parsing the body
        // fails.
        this.error = uSDKError.newError(code, message);
        if (code == CODE_OK) {
            try {
                obj = parseResponseBody(response.body());
                return obj;
            } catch (HttpParseException e) {
                this.code = CODE_ERROR;
                this.message = e.getMessage();
                // getCode then reports CODE_ERROR, while getError carries the code from the
                // exception, so both values are kept.
                this.error = uSDKError.newError(e.getCode(), e.getMessage());
            } catch (IOException e) {
                this.code = CODE_LOOP;
                this.message = e.getMessage();
                // code already holds CODE_LOOP here, so the error carries 10000.
                this.error = uSDKError.newError(code, e.getMessage());
            }
        } else if (response.body() != null) {
            try {
                // The body of a non-200 reply is closed without being read, and any failure to
                // close is ignored.
                response.body().close();
            } catch (Exception ignored) {
            }
        }
        // Reached for a non-200 status and for any parse or read failure; for example, HTTP 404
        // leaves code 404, its reason message and null data.
        return null;
    }

    /**
     * 解析
     *
     * @param body ResponseBody
     * @return T
     * @throws HttpParseException 业务逻辑解析异常
     * @throws IOException        IO网络异常
     */
    protected T parseResponseBody(ResponseBody body) throws HttpParseException, IOException {
        if (body != null) {
            // The whole body is read as text before parse sees it; a null body gives null data
            // while the code stays 200.
            String resp = body.string();
            uSDKLogger.d("body:" + resp);
            return parse(resp);
        }
        return null;
    }

    /**
     * 解析
     *
     * @param content 服务器返回的数据
     * @throws HttpParseException 业务逻辑解析异常
     */
    public abstract T parse(String content) throws HttpParseException;

}
