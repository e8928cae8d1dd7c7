/*
 * Keeps one shared repository that fetches app-update and privacy-version data from a backend
 * chosen by server environment. checkAppUpdate retries the version request with a delay, turns a
 * successful response into a VersionModel held on the shared VersionCheck, and records a storage
 * flag for a newer version. getPrivacyVersionInfo caches the latest privacy result and clears it
 * when the response is not a success. Both calls go through one lazily built Retrofit API, so the
 * base URL in force at its first creation is used from then on.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.source;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionCheck;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionModel;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionResponse;
import com.galdarix.uhome.uplus.seasia.main.domain.net.MainServerApi;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfoResult;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MainRepository {
    /**
     * One VersionCheck shared with callers such as the About screen; checkAppUpdate changes it in
     * place and never replaces it, so references taken earlier see each update.
     */
    private final VersionCheck versionCheck = new VersionCheck();
    private MainServerApi versionCheckApi;
    private PrivacyVersionInfoResult privacyVersionInfoResult;

    public static MainRepository getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class Singleton {
        private static final MainRepository INSTANCE = new MainRepository();
    }

    private MainRepository() {
    }

    public VersionCheck getVersionCheck() {
        return this.versionCheck;
    }

    public PrivacyVersionInfoResult getPrivacyVersionInfoResult() {
        return privacyVersionInfoResult;
    }

    public void setPrivacyVersionInfoResult(PrivacyVersionInfoResult privacyVersionInfoResult) {
        this.privacyVersionInfoResult = privacyVersionInfoResult;
    }

    public Observable<VersionCheck> checkAppUpdate() {
        return getServerApi().checkVersion()
                .retryWhen(new RetryWithDelay(3, 500))
                .map(resp -> {
                    Log.logger().debug("checkAppUpdate: resp={}", resp);
                    // On a failed response this same object comes back unchanged and keeps any
                    // model from an earlier check.
                    VersionCheck versionCheck = getVersionCheck();
                    if (resp.isSuccess()) {
                        VersionModel versionModel = convertVersionData(resp.getData());
                        if (versionModel != null) {
                            versionCheck.setVersionModel(versionModel);
                        }
                        // Runs even when data was null, in which case the flag is computed from
                        // the model already held.
                        updateStorage(versionCheck);
                    }
                    return versionCheck;
                });
    }

    private void updateStorage(VersionCheck versionCheck) {
        if (versionCheck.hasNewVersion()) {
            String node = "app_new_version_enabled/" + versionCheck.getVersionModel().getVersion();
            // Writes 1 only when no non-negative value exists, so a 0 written by AboutActivity for
            // an already seen version is not set back to 1.
            if (UpStorageInjection.INSTANCE.getStorage().getIntValue(node, -1) < 0) {
                UpStorageInjection.INSTANCE.getStorage().putIntValue(node, 1);
            }
        }
    }

    private VersionModel convertVersionData(VersionResponse.Data data) {
        VersionModel model = null;
        if (data != null) {
            String version = data.getVersion();
            String versionName = data.getVersionName();
            String desc = data.getDesc();
            String url = data.getResUrl();
            // Only the string "1" makes a flag true; "0" or any other value gives false.
            boolean upgradable = UpBaseHelper.equals("1", data.getIsChoose());
            boolean needUpgrade = UpBaseHelper.equals("1", data.getIsForce());
            model = new VersionModel(version, versionName, desc, url, upgradable, needUpgrade);
        }
        return model;
    }

    /**
     * Synchronized so two first calls racing on different threads build just one API instance.
     */
    private synchronized MainServerApi getServerApi() {
        if (this.versionCheckApi == null) {
            this.versionCheckApi = UpCloud.getInstance().createRetrofitApi(
                    SeAsiaServer.class, getBaseUrl(), MainServerApi.class);
        }
        return this.versionCheckApi;
    }

    public String getBaseUrl() {
        String url;
        ServerEnv srvEnv = AppUtils.getServerEnv();
        Log.logger().info("getBaseUrl: srvEnv = " + srvEnv);
        // Calling equals on the constant means a null environment falls through to the default
        // host.
        if (ServerEnv.EV_YS.equals(srvEnv)) {
            url = "https://acceptance.backend.example/api/";
        } else {
            url = "https://backend.example/api/";
        }
        return url;
    }
    
    public Observable<PrivacyVersionInfoResult> getPrivacyVersionInfo() {
        return getServerApi().getPrivacyVersionInfo()
                .map(resp -> {
                    Log.logger().debug("getPrivacyVersionInfo: resp={}", resp);
                    if (resp.isSuccess()) {
                        // The field is overwritten on every call, so it holds only the latest
                        // outcome.
                        privacyVersionInfoResult = resp.getData();
                    } else {
                        privacyVersionInfoResult = null;
                    }
                    return privacyVersionInfoResult;
                });
    }

    /**
     * Retry counter lives on the instance and is never reset, so each checkAppUpdate call needs
     * its own RetryWithDelay.
     */
    public static class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
        private final int retryTimes;
        private final int retryDelay;
        private int retryCount;

        private RetryWithDelay(final int retryTimes, final int retryDelay) {
            this.retryTimes = retryTimes;
            this.retryDelay = retryDelay;
        }

        @Override
        public ObservableSource<?> apply(Observable<? extends Throwable> errorObservable) throws Exception {
            return errorObservable.flatMap((Function<Throwable, ObservableSource<?>>) error -> {
                // With retryTimes 3, errors seen while the count is 0, 1 and 2 resubscribe after
                // the delay; the fourth error passes on, giving at most four attempts.
                if (retryCount++ < retryTimes) {
                    Log.logger().warn("RetryWithDelay: error=" + error.getMessage(), error);
                    // The timer's emission triggers the resubscription. retryDelay is interpreted
                    // in milliseconds here.
                    return Observable.timer(retryDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            });
        }
    }

}
