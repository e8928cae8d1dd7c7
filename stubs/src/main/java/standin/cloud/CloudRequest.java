/*
 * Part of the cloud stand-in (see CloudStandIn): one request as a path's handler sees it.
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one HttpExchange for a path's handler: the constructor reads the method, the Host header
 * without its port, the path, the query (split on & and =, URL-decoded, a repeated key keeping its
 * last value) and the whole body at once, so text, json, form, parts and the sign checks all work
 * from that stored byte array. The sign checks strip spaces, tabs and line breaks from the body,
 * append app id, key and the timestamp header (the SHA-256 one also putting path and raw query
 * first), and compare the hex digest, ignoring case, with the sign header.
 */
public final class CloudRequest {

    private final String method;
    private final String host;
    private final String path;
    private final String rawQuery;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final HttpExchange exchange;
    private final byte[] body;

    CloudRequest(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        path = exchange.getRequestURI().getPath();
        rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        body = exchange.getRequestBody().readAllBytes();
    }

    public String method() {
        return method;
    }

    /** The host the client asked for (Host header, without port). */
    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A request header (names are case-insensitive), or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (empty for an empty body). */
    public JSONObject json() {
        JSONObject object = body.length == 0 ? null : JSON.parseObject(text());
        return object == null ? new JSONObject() : object;
    }

    /** A field of an application/x-www-form-urlencoded body, or null. */
    public String form(String name) {
        for (String pair : text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The parts of a multipart/form-data body, by field name: file name (or field name) and bytes.
     */
    public Map<String, Map.Entry<String, byte[]>> parts() {
        Map<String, Map.Entry<String, byte[]>> parts = new LinkedHashMap<>();
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
            parts.put(name, Map.entry(fileName != null ? fileName : String.valueOf(name), data.toByteArray()));
            start = next;
        }
        return parts;
    }

    /**
     * Whether the sign header is sha256(path + body without blanks + appId + appKey + timestamp)
     * for the given key, the sign the project's clients put on their requests.
     */
    public boolean signedWith(String appId, String appKey) {
        String sign = header("sign");
        String signedPath = rawQuery == null ? path : path + "?" + rawQuery;
        String content = text().replaceAll("[ \t\r\n]", "");
        return sign != null && appKey != null
                && sign.equalsIgnoreCase(sha256(signedPath + content + appId + appKey + header("timestamp")));
    }

    /**
     * Whether the sign header is md5(body without blanks + appId + appKey + timestamp) for the given
     * key, the sign AppServerSignInterceptor puts on requests to the app servers but the OMS one.
     */
    public boolean appServerSignedWith(String appId, String appKey) {
        String sign = header("sign");
        String content = text().replaceAll("[ \t\r\n]", "");
        return sign != null && appKey != null && sign.equalsIgnoreCase(digest("MD5", content + appId + appKey + header("timestamp")));
    }

    static String sha256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
