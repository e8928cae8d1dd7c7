/*
 * Part of the cloud stand-in (see CloudStandIn): the answer to one request.
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CloudReply {

    /** retCode of a success in the servers' envelope. */
    public static final String SUCCESS = "00000";

    private final int status;
    private final String contentType;
    private final byte[] body;

    private CloudReply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** The envelope {retCode: "00000", retInfo, data} with the given data (none when null). */
    public static CloudReply ok(Object data) {
        return ok("data", data);
    }

    /** The success envelope with the payload under another name (e.g. "payload"). */
    public static CloudReply ok(String name, Object payload) {
        Map<String, Object> envelope = envelope(SUCCESS, "success");
        if (payload != null) {
            envelope.put(name, payload);
        }
        return json(envelope);
    }

    /** An envelope that reports a failure with HTTP 200. */
    public static CloudReply fail(String retCode, String retInfo) {
        return json(envelope(retCode, retInfo));
    }

    /** An HTTP error whose envelope carries the status as retCode. */
    public static CloudReply status(int status, String retInfo) {
        return new CloudReply(status, "application/json;charset=UTF-8",
                JSON.toJSONString(envelope(String.valueOf(status), retInfo)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An HTTP error with the body the user centre (an OAuth server) answers with: {error,
     * errorDescription}, e.g. 401 invalid_token for a token it doesn't accept.
     */
    public static CloudReply error(int status, String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("errorDescription", description);
        return new CloudReply(status, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Any object as a JSON body. */
    public static CloudReply json(Object value) {
        return new CloudReply(200, "application/json;charset=UTF-8",
                JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A file. */
    public static CloudReply bytes(byte[] data, String contentType) {
        return new CloudReply(200, contentType, data);
    }

    private static Map<String, Object> envelope(String retCode, String retInfo) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("retCode", retCode);
        envelope.put("retInfo", retInfo);
        return envelope;
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
