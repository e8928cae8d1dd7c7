/*
 * Implements UPlusKit by keeping the application and environment given at construction. For each
 * module it creates a new initialiser object and calls its init with those two values plus the
 * parameter. The manager holds no other state, so calling a method twice simply runs that module's
 * initialiser again, with whatever effect that has. Logging through UPlusKitLog switches from the
 * SLF4J fallback to the UpLogger-backed logger only after initUpLog has run.
 */
package com.galdarix.uhome.uplus.kit.upluskit;

import android.app.Application;

import com.galdarix.uhome.uplus.kit.upluskit.common.UPlusKitCommonInit;
import com.galdarix.uhome.uplus.kit.upluskit.common.UPlusKitCommonInitParam;
import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceInit;
import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceParam;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudInit;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudParam;
import com.galdarix.uhome.uplus.kit.upluskit.uplog.UPlusKitUpLogInit;
import com.galdarix.uhome.uplus.kit.upluskit.uplog.UPlusKitUpLogParam;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.UPlusKitPushInit;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.UPlusKitPushParam;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceInit;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceParam;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.UPlusKitUpUserDomainInit;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.UPlusKitUpUserDomainParam;
import com.galdarix.uhome.uplus.kit.upluskit.upvdn.UPlusKitUpVdnInit;
import com.galdarix.uhome.uplus.kit.upluskit.upvdn.UPlusKitUpVdnParam;

/**
 * UPlusKit 的实现：每个模块交给它的 UPlusKitInit，附带应用与环境。
 */
public class UPlusKitManager implements UPlusKit {

    /**
     * Passed unchanged to every initialiser and fixed for the manager's lifetime.
     */
    private final Application application;
    private final UPlusKitEnvironment environment;

    public UPlusKitManager(Application application, UPlusKitEnvironment environment) {
        this.application = application;
        this.environment = environment;
        // Runs before initUpLog can have been called on this manager, so this line goes to the
        // SLF4J fallback unless UPlusKitLog was initialised earlier.
        UPlusKitLog.logger().info("UPlusKitManager environment={}", environment);
    }

    @Override
    public void initUpLog(UPlusKitUpLogParam param) {
        // Calls UPlusKitLog.initialize inside. After this, UPlusKitLog.logger() returns the
        // UpLogger-backed logger.
        new UPlusKitUpLogInit().init(application, environment, param);
    }

    @Override
    public void initUpCloud(UPlusKitUpCloudParam param) {
        // The initialiser catches an IllegalStateException from UpCloud setup and still rewrites
        // the shared ApiServer defaults, so this call can be repeated to push new values.
        new UPlusKitUpCloudInit().init(application, environment, param);
    }

    @Override
    public void initUpVdn(UPlusKitUpVdnParam param) {
        new UPlusKitUpVdnInit().init(application, environment, param);
    }

    @Override
    public void initPageTrace(UPlusKitPageTraceParam param) {
        // param must be non-null, because the initialiser calls param.getUploader() on it
        // directly.
        new UPlusKitPageTraceInit().init(application, environment, param);
    }

    @Override
    public void initUpUserDomain(UPlusKitUpUserDomainParam param) {
        new UPlusKitUpUserDomainInit().init(application, environment, param);
    }

    @Override
    public void initUpResource(UPlusKitResourceParam param) {
        new UPlusKitResourceInit().init(application, environment, param);
    }

    @Override
    public void initUpPush() {
        // Builds a new default push parameter on each call, so no caller settings reach the push
        // initialiser.
        new UPlusKitPushInit().init(application, environment, new UPlusKitPushParam());
    }

    @Override
    public void initCommon() {
        // UPlusKitCommonInitParam has no fields, so a fresh empty instance is all that is passed.
        new UPlusKitCommonInit().init(application, environment, new UPlusKitCommonInitParam());
    }
}
