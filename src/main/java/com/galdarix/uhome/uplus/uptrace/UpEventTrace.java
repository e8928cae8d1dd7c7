/*
 * Static facade that forwards tracing calls to one pluggable TraceChannel kept in a static field.
 * setTraceChannel must run before initializeTrace: initializeTrace starts UpTraceLog and the
 * channel once, then sets the initialized flag, and a channel set afterwards is never initialized
 * through this class. Every forwarding method except getSessionId does nothing, or returns null or
 * a failure result, until initialization. Each method also skips silently when no channel is set,
 * with getTraceChannel logging a warning.
 */
package com.galdarix.uhome.uplus.uptrace;

import android.app.Application;

import com.galdarix.uhome.uplus.uptrace.util.UpTraceLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpEventTrace {
    /**
     * Set to true only by initializeTrace and never cleared, so initialization runs at most once
     * per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Outcome of executeTrace; the facade itself only ever builds failure results, always with
     * code 900000, and passes channel results through unchanged.
     */
    public static class TraceResult {
        public boolean isSuccess;
        public String errorCode;
        public String errorInfo;

        public TraceResult() {
        }

        public TraceResult(boolean success, String errorCode, String errorInfo) {
            this.isSuccess = success;
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }

        @Override
        public String toString() {
            return "TraceResult{" +
                    "isSuccess=" + isSuccess +
                    ", errorCode='" + errorCode + '\'' +
                    ", errorInfo='" + errorInfo + '\'' +
                    '}';
        }
    }


    /**
     * Backend contract the facade delegates to; executeTrace is the only trace call that reports
     * an outcome back to the caller.
     */
    public interface TraceChannel {

        void initializeTrace(Application app);

        void disableDataCollect();

        void enableDataCollect();

        void setUserId(String userId);

        void clearUserId();

        String getSessionId();

        void trace(String evenName);

        void trace(String evenName, Map<String, Object> attrs);

        TraceResult executeTrace(String evenName, Map<String, Object> attrs);

        // A channel without device ids, locations or general properties (FirebaseChannel) keeps
        // these defaults.
        default String getDeviceId() {
            return null;
        }

        default void setLocation(double lng, double lat) {
        }

        default void setGeneralProps(Map<String, String> props) {
        }

    }

    /**
     * One channel, despite the plural name; null until setTraceChannel is called, and replaced
     * wholesale by each later call.
     */
    private static TraceChannel mTraceChannels;

    /**
     * Logs a warning each time it finds no channel; callers check the result for null before using
     * it, so a missing channel costs one warning per facade call.
     */
    private static TraceChannel getTraceChannel() {
        if (mTraceChannels == null) {
            UpTraceLog.logger().warn("mTraceChannels is null");
        }
        return mTraceChannels;
    }

    public static void setTraceChannel(TraceChannel traceChannel) {
        mTraceChannels = traceChannel;
    }

    /**
     * Logs on every call made before initialization, so each guarded facade method used too early
     * leaves a warning.
     */
    public static boolean isInitialized(){
        if(initialized.get()){
            return true;
        }else{
            UpTraceLog.logger().warn("UpEventTrace has not initialized");
            return false;
        }
    }

    public static void initializeTrace(Application app) {
        // On a first call isInitialized has already logged its not-initialized warning here, which
        // is the normal path.
        if(isInitialized()){
            UpTraceLog.logger().warn("UpEventTrace is initialized");
        }else {
            // If UpTraceLog or the channel throws, set(true) is never reached, so the flag stays
            // false and a later call tries again.
            UpTraceLog.initialize(app);
            if (getTraceChannel() != null) {
                getTraceChannel().initializeTrace(app);
            }
            initialized.set(true);
        }
    }

    public static void disableDataCollect() {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().disableDataCollect();
        }
    }

    public static void enableDataCollect() {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().enableDataCollect();
        }
    }

    public static void setUserId(String userId) {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().setUserId(userId);
        }
    }

    public static void clearUserId() {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().clearUserId();
        }
    }

    /**
     * Needs no initialization, unlike the rest; without a channel it returns a new random UUID, so
     * two such calls give different ids.
     */
    public static String getSessionId() {
        if (getTraceChannel() != null) {
            return getTraceChannel().getSessionId();
        }
        UpTraceLog.logger().warn("getSessionId  UUID.randomUUID()");
        return UUID.randomUUID().toString();
    }

    public static void trace(String evenName) {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().trace(evenName);
        }
    }

    public static void trace(String evenName, Map<String, Object> attrs) {
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().trace(evenName, attrs);
        }
    }

    /**
     * With no initialization or no channel the caller gets a TraceResult with isSuccess false
     * instead of a silent no-op; otherwise the channel's own result is returned.
     */
    public static TraceResult executeTrace(String evenName, Map<String, Object> attrs) {
        if(!isInitialized()){
            return new TraceResult(false,"900000","操作失败：UpEventTrace未初始化");
        }

        if (getTraceChannel() == null) {
            return new TraceResult(false, "900000","操作失败：TraceChannel为空");
        }

        return getTraceChannel().executeTrace(evenName, attrs);
    }

    /**
     * Null comes back in three cases: not initialized, no channel, or a channel that keeps the
     * default getDeviceId.
     */
    public static String getDeviceId(){
        if(!isInitialized()){
            return null;
        }

        if (getTraceChannel() != null) {
            return getTraceChannel().getDeviceId();
        }

        return null;
    }

    public static void setLocation(double lng, double lat){
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().setLocation(lng, lat);
        }
    }

    public static void setGeneralProps(Map<String,String> props){
        if(!isInitialized()){
            return;
        }

        if (getTraceChannel() != null) {
            getTraceChannel().setGeneralProps(props);
        }
    }
}
