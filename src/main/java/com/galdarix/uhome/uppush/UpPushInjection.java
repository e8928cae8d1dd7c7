/*
 * Initializes the push module only once and exposes the resulting PushCenter. initialize rejects a
 * null Application, then onInit must win a compare-and-set on the initialized flag, so later calls
 * do nothing. The winning call installs settings delegates, builds the PushCenter from its
 * provider, data source, channel, sender and scheduler, registers the custom message interceptor,
 * initializes the manager, then sets up the badge delegate and MMKV storage. It then stores the
 * manager and tells ActivityLifecycle that push is ready.
 */
package com.galdarix.uhome.uppush;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.uppush.channel.PushChannel;
import com.galdarix.uhome.uppush.delegate.badage.impl.UpBadgeDelegate;
import com.galdarix.uhome.uppush.delegate.channel.impl.UpPushChannel;
import com.galdarix.uhome.uppush.delegate.datasource.impl.DataSourceHelper;
import com.galdarix.uhome.uppush.delegate.intercept.impl.CustomMessageInterceptor;
import com.galdarix.uhome.uppush.delegate.provider.impl.UpModelProvider;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.galdarix.uhome.uppush.delegate.user.impl.UpSpDelegate;
import com.galdarix.uhome.uppush.delegate.user.impl.UpUserDelegate;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UpPushInjection {

    private final AtomicReference<PushCenter> pushMgrRef;

    private final AtomicBoolean initialized;

    private UpPushInjection() {
        pushMgrRef = new AtomicReference<>();
        initialized = new AtomicBoolean(false);
    }

    // 延迟加载的单例持有者
    private static class Singleton {
        private static final UpPushInjection INSTANCE = new UpPushInjection();
    }

    public static <T extends PushChannel> void initialize(Application app, final ProductType productType, final NetType netType, boolean isMiit) {
        if (app == null) {
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }
        Singleton.INSTANCE.onInit(app, productType, netType,isMiit);
    }

    public static PushCenter provideManager() {
        // Null until the first onInit has stored the manager.
        return Singleton.INSTANCE.pushMgrRef.get();
    }

    public static boolean isInitialized() {
        return Singleton.INSTANCE.initialized.get();
    }

    private <T extends PushChannel> void onInit(Context context, ProductType productType, NetType netType,boolean isMiit) {
        // 通过CAS算法来判断当前状态，如果当前状态值等于预期值，则返回true并且更新state状态值为true
        if (initialized.compareAndSet(false, true)) {
            Settings.getInstance().setDelegate(new UpSpDelegate(context), new UpUserDelegate());
            PushCenter manager = PushCenter.createInstance(new UpModelProvider(),
                    DataSourceHelper.createDataSource(productType, netType),
                    UpPushChannel.create(),
                    new UpBroadcastSender(context), new UpAndroidScheduler());
            manager.addMessageInterceptor(CustomMessageInterceptor.getInstance());
            manager.init(isMiit);
            manager.setBadgeDelegate(new UpBadgeDelegate(context));
            // 初始化Mmkv
            CustomMessageInterceptor.getInstance().initMmkv(context);
            pushMgrRef.set(manager);

            // Called last, so deferred badge clearing and dispatch resumption run only after the
            // manager is stored and set up.
            ActivityLifecycle.getInstance().onPushInitComplete();
        }
    }
}
