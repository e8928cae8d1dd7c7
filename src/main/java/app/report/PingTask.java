/*
 * Wraps PingClient behind a builder and a callback interface that work with uSDKPingResult. The
 * builder passes each setting straight to PingClient.Builder, and build() turns them into a
 * client. ping() then relays the client's progress, failure and success callbacks to the caller's
 * PingCallback.
 */
package app.report;

import com.galdarix.library.common.net.PingClient;
import com.galdarix.library.common.net.PingResult;
import com.galdarix.uhome.usdk.api.uSDKPingResult;

import java.util.ArrayList;
import java.util.List;

public class PingTask {

    private PingClient client;

    private PingTask(PingClient client) {
        this.client = client;
    }

    public static class PingTaskBuilder {
        private PingClient.Builder builder = new PingClient.Builder();

        public PingTaskBuilder() {

        }

        public PingTaskBuilder withUrls(List<String> urls) {
            builder.urls(urls);
            return this;
        }

        public PingTaskBuilder withTimeout(long timeout) {
            builder.outTime(timeout);
            return this;
        }

        public PingTaskBuilder withPingPackage(int size, int sum) {
            builder.pingPkg(size, sum);
            return this;
        }

        public PingTaskBuilder withProgress(boolean enableProgress) {
            builder.enableProgress(enableProgress);
            return this;
        }

        public PingTaskBuilder withInterval(long interval) {
            builder.interval(interval);
            return this;
        }

        /**
         * Each call builds a new client from the settings gathered so far.
         */
        public PingTask build() {
            return new PingTask(builder.build());
        }
    }

    public interface PingCallback {
        void onProgress(double progress);

        void onSuccess(List<uSDKPingResult> result);

        void onFail(String errorMessage);
    }

    /**
     * callback is used on every path without a null check, so it must not be null.
     */
    public void ping(PingCallback callback) {
        client.pingWithURLs(new PingClient.IPingCallback() {

            @Override
            public void onFail(String errorMessage) {
                callback.onFail(errorMessage);
            }

            @Override
            public void onProgress(double progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess(List<PingResult> result) {
                // A null list is reported as a failure with the message "no result" rather than as
                // an empty success.
                if (result == null) {
                    callback.onFail("no result");
                    return;
                }

                List<uSDKPingResult> pingResults = new ArrayList<>();
                // Each client result is wrapped one for one, so the caller's list has the same
                // size and order. An empty list passes through as an empty success.
                for (PingResult pingResult : result) {
                    uSDKPingResult uSDKPingResult = new uSDKPingResult(pingResult);
                    pingResults.add(uSDKPingResult);
                }

                callback.onSuccess(pingResults);
            }
        });
    }
}
