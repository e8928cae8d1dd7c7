/*
 * Mutable record of one session's url, status, timestamp, count, token, user id and app id, plus a
 * reference count per message reference. incrementRef and decrementRef keep a count per key and
 * remove a key once it reaches zero, and getTrackedKeys copies the keys. These three are
 * synchronized, while hasNoRefs and isTracked read the map without synchronization. connect
 * forwards to CloudControlService's unsubscribeResource with this session's app id.
 */
package app.cloud;

import app.binding.CloudControlService;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话状态
 */
public class SessionState {
    /**
     * 会话网络地址
     */
    public String url;

    /**
     * 会话工作状态
     */
    public int status;

    /**
     * 会话的定时器
     */
    public long timestamp;

    /**
     * 会话被引用的次数
     */
    public int count;

    /**
     * 会话订阅的TOPIC集合
     */
    public final Map<String, Integer> refCounts = new HashMap<>();

    /**
     * 会话关联的TOKEN
     */
    public String token;

    /**
     * 会话关联的用户ID
     */
    public String userId;

    /**
     * 会话关联的认证ID
     */
    public String appId;

    public SessionState(){

    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    /**
     * A new key starts at 1; for example, three calls for "a" leave its count at 3 and return 3.
     */
    public synchronized int incrementRef(String messageReference) {
        Integer ref = refCounts.get(messageReference);
        int newCount = (ref == null) ? 1 : ref + 1;
        refCounts.put(messageReference, newCount);
        return newCount;
    }

    /**
     * Returns true when the key is no longer tracked, because it was absent or its count fell to
     * zero or below and it was removed. For example, with "a" at 2, the first call leaves 1 and
     * returns false, and the second removes "a" and returns true.
     */
    public synchronized boolean decrementRef(String messageReference) {
        Integer ref = refCounts.get(messageReference);
        if (ref == null) {
            return true;
        }

        int newCount = ref - 1;
        if (newCount <= 0) {
            refCounts.remove(messageReference);
            return true;
        }

        refCounts.put(messageReference, newCount);
        return false;
    }

    /**
     * Returns a copy, so callers can iterate over it while counts change.
     */
    public synchronized ArrayList<String> getTrackedKeys() {
        return new ArrayList<String>(refCounts.keySet());
    }

    public boolean hasNoRefs() {
        return refCounts.isEmpty();
    }

    public boolean isTracked(String messageReference) {
        return refCounts.containsKey(messageReference);
    }

    public void connect(String resource, ISimpleCallback callback) {
        // Passes the resource, the callback and this session's appId to unsubscribeResource.
        CloudControlService.getInstance().unsubscribeResource(appId, resource, callback);
    }

    /**
     * Status values; nothing in this class checks status against them.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_INACTIVE = 2;
}
