/*
 * Routes page addresses to launchers and tracks the app's activities, so a result can reach a
 * goToPageForResult caller. navigate parses the address into a Page, runs the logic patches, looks
 * up a launcher in Settings and launches from the top activity or the application context. A
 * lifecycle callback, registered by getInstance once the application is known, keeps pageStack in
 * creation order and gives the pending listener to the next created activity. goBack and finishing
 * destroys remove records and deliver results. pageStack and pendingListener are only touched
 * under the instance lock.
 */
package com.galdarix.uhome.vdn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.vdn.autopatch.LogicPatch;
import com.galdarix.uhome.vdn.exception.PageLauncherExistException;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.navigator.Stage;
import com.galdarix.uhome.vdn.util.VdnHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 虚拟域名路由：按地址打开页面。
 * <p>
 * goToPage 先让地址经过已注册的逻辑补丁（可改写地址或接管跳转），再按 scheme 与地址主体
 * 找到注册的启动器打开页面：先找登记了该地址的启动器，再找处理整个 scheme 的启动器，
 * 最后是默认启动器。
 * <p>
 * goToPageForResult 的回调绑定到随后创建的 Activity；该页面关闭时（goBack 或自行 finish），
 * 以 setResult 设置的结果回调，未设置时为空 Bundle。
 */
public class VirtualDomain {
    private static final Logger LOGGER = LoggerFactory.getLogger("VirtualDomain");
    /**
     * Caps restarts in runLogicPatches so patches that keep sending the page back to VDNS cannot
     * loop forever; after ten rounds the page goes on with whatever address it has then.
     */
    private static final int MAX_PATCH_ROUNDS = 10;

    private static final VirtualDomain INSTANCE = new VirtualDomain();

    private final Settings settings = new Settings();
    /**
     * Records of created activities, oldest first; the last one is the current page.
     */
    private final List<PageRecord> pageStack = new ArrayList<>();
    /**
     * Set by every navigate, including plain goToPage with null, and taken and cleared by the next
     * created activity that is not a recreation; a second navigate before that creation overwrites
     * it.
     */
    private PageResultListener pendingListener;
    /**
     * Lets repeated getInstance calls register the lifecycle callback only once per application.
     */
    private Application registeredApplication;

    private VirtualDomain() {
    }

    public static VirtualDomain getInstance() {
        // Every call retries registration; attachLifecycle returns at once when already registered
        // or when no application is known yet.
        INSTANCE.attachLifecycle();
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * 打开页面时原始地址（补丁改写前或补丁指定的地址）；不是由 VDN 打开的页面为 null。
     */
    public static String getPageOriginUrl(Intent intent) {
        Bundle vdnBundle = VdnHelper.getVdnBundle(intent);
        return vdnBundle == null ? null : vdnBundle.getString(Page.KEY_PAGE_ORIGIN_URL);
    }

    public void goToPage(String url) {
        goToPage(url, 0L);
    }

    public void goToPage(String url, long flag) {
        navigate(url, flag, null);
    }

    public void goToPageForResult(String url, PageResultListener listener) {
        navigate(url, 0L, listener);
    }

    /**
     * 关闭当前页面；若当前页面是以 goToPageForResult 打开的，立即回调其结果。
     */
    public void goBack() {
        PageRecord record;
        // The record is removed under the lock, but finish and the listener run outside it.
        // Because the record is gone, the later onActivityDestroyed finds nothing and cannot
        // deliver a second time.
        synchronized (this) {
            record = topRecord();
            if (record == null) {
                LOGGER.warn("VirtualDomain goBack: no page to go back from");
                return;
            }
            pageStack.remove(record);
        }
        // Example: page B opened with goToPageForResult over A calls setResult(bundle) and then
        // goBack; B is removed and finished, and its listener gets that bundle.
        record.activity.finish();
        deliverResult(record);
    }

    public void goBackWithResult(Bundle bundle) {
        setResult(bundle);
        goBack();
    }

    /**
     * 设置当前页面关闭时回传的结果。
     */
    public synchronized void setResult(Bundle bundle) {
        // Only the top record takes the bundle; with an empty stack it is dropped.
        PageRecord record = topRecord();
        if (record != null) {
            record.result = bundle;
        }
    }

    private void navigate(String url, long flag, PageResultListener listener) {
        // A blank or whitespace-only address returns before pendingListener is set, so that result
        // listener is never called.
        if (url == null || url.trim().isEmpty()) {
            LOGGER.warn("VirtualDomain goToPage: empty url");
            return;
        }
        Page page;
        try {
            page = new Page(url, flag);
        } catch (Exception e) {
            LOGGER.warn("VirtualDomain goToPage: bad url {}", url);
            return;
        }
        // Patches change the page in place, so the launcher below is looked up by the rewritten
        // address.
        if (!runLogicPatches(page)) {
            LOGGER.info("VirtualDomain goToPage: {} taken over by a logic patch", url);
            return;
        }
        PageLauncher launcher = settings.findLauncher(page);
        if (launcher == null) {
            LOGGER.warn("VirtualDomain goToPage: no launcher for {}", page.getUri());
            return;
        }
        page.moveToStage(Stage.LAUNCH);
        Context context;
        synchronized (this) {
            PageRecord top = topRecord();
            // Launching from the top activity stacks the new page on it; without one, or while it
            // is finishing, the application context is used.
            context = top != null && !top.activity.isFinishing() ? top.activity : AppContext.getContext();
            // Stored before launchPage, so the listener binds to whichever activity is created
            // next, whether or not it is the launched page.
            pendingListener = listener;
        }
        LOGGER.info("VirtualDomain goToPage: {} -> {}", page, launcher.getClass().getName());
        launcher.launchPage(context, page);
    }

    /**
     * 依优先级执行补丁。补丁把页面移回 VDNS 阶段时，以新地址从头再执行（已执行过的补丁不再执行）。
     * 返回 false 表示某个补丁接管了跳转。
     */
    private boolean runLogicPatches(Page page) {
        // Kept across rounds, so each patch runs at most once per navigation.
        Set<LogicPatch> applied = new HashSet<>();
        for (int round = 0; round < MAX_PATCH_ROUNDS; round++) {
            boolean restart = false;
            for (LogicPatch patch : settings.getLogicPatches()) {
                if (applied.contains(patch) || !patch.isNeedPatch(page)) {
                    continue;
                }
                applied.add(patch);
                // The result of this first call is dropped; only the call after patch decides
                // whether to restart.
                page.takeStageMoved();
                boolean goOn = patch.patch(page);
                // Runs even when the patch takes over the navigation, before false is returned.
                patch.removeTrigger(page);
                if (!goOn) {
                    return false;
                }
                // Only a move back to VDNS restarts. The outer loop then rescans from the highest
                // priority patch against the new address, skipping those already applied.
                if (page.takeStageMoved() && page.getStage() == Stage.VDNS) {
                    restart = true;
                    break;
                }
            }
            // A round with no restart means every patch was checked against the final address.
            if (!restart) {
                return true;
            }
        }
        return true;
    }

    /**
     * Callers hold the instance lock.
     */
    private PageRecord topRecord() {
        return pageStack.isEmpty() ? null : pageStack.get(pageStack.size() - 1);
    }

    /**
     * Clearing the listener before the call means a record delivers at most once; a missing result
     * becomes an empty Bundle.
     */
    private void deliverResult(PageRecord record) {
        PageResultListener listener = record.listener;
        record.listener = null;
        if (listener != null) {
            listener.onPageResult(record.result != null ? record.result : new Bundle());
        }
    }

    private synchronized void attachLifecycle() {
        Application application = AppContext.getApplication();
        // With no application yet nothing is registered, and a later getInstance tries again.
        if (application == null || application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new PageLifecycle());
    }

    private static final class PageRecord {
        final Activity activity;
        PageResultListener listener;
        Bundle result;

        PageRecord(Activity activity) {
            this.activity = activity;
        }
    }

    private final class PageLifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Creation with saved state may be a configuration-change recreation. The new activity
            // then replaces the old record at the same position, keeping its listener and result,
            // and pendingListener stays for the next page.
            synchronized (VirtualDomain.this) {
                PageRecord record = new PageRecord(activity);
                int index = savedInstanceState == null ? -1 : findRecreated(activity);
                if (index >= 0) {
                    PageRecord old = pageStack.get(index);
                    record.listener = old.listener;
                    record.result = old.result;
                    pageStack.set(index, record);
                    return;
                }
                // Any other created activity, even one not opened through this class, becomes the
                // top and takes the pending listener.
                record.listener = pendingListener;
                pendingListener = null;
                pageStack.add(record);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            PageRecord found = null;
            synchronized (VirtualDomain.this) {
                for (PageRecord record : pageStack) {
                    if (record.activity == activity) {
                        found = record;
                        break;
                    }
                }
                // A destroy for a configuration change that is not finishing keeps the record, so
                // findRecreated can match it.
                if (found != null && !activity.isFinishing() && activity.isChangingConfigurations()) {
                    return;
                }
                if (found != null) {
                    pageStack.remove(found);
                }
            }
            // Only a finishing activity delivers, outside the lock; a destroy without finish
            // removes the record without calling its listener.
            if (found != null && activity.isFinishing()) {
                deliverResult(found);
            }
        }

        /**
         * Searches newest first for an older record of the same class that was destroyed for a
         * configuration change.
         */
        private int findRecreated(Activity activity) {
            for (int i = pageStack.size() - 1; i >= 0; i--) {
                Activity old = pageStack.get(i).activity;
                if (old.getClass() == activity.getClass() && old.isChangingConfigurations() && old.isDestroyed()) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * 路由设置：逻辑补丁与启动器。
     */
    public static class Settings {
        /**
         * Kept in descending priority order; the sort is stable, so equal priorities keep
         * registration order.
         */
        private final List<LogicPatch> logicPatches = new ArrayList<>();
        private final Map<String, PageLauncher> pathLaunchers = new HashMap<>();
        private final Map<String, PageLauncher> schemeLaunchers = new HashMap<>();
        private PageLauncher defaultLauncher;
        /**
         * Null means the default launcher handles every scheme.
         */
        private Set<String> defaultLauncherSchemes;
        private boolean defaultLauncherEnabled = true;

        /**
         * 同名补丁只保留最后注册的一个。
         */
        public synchronized void registerLogicPatch(LogicPatch patch) {
            if (patch == null) {
                return;
            }
            // Iterates backwards so removals do not shift indexes still to be visited.
            for (int i = logicPatches.size() - 1; i >= 0; i--) {
                if (logicPatches.get(i).getName().equals(patch.getName())) {
                    logicPatches.remove(i);
                }
            }
            logicPatches.add(patch);
            // Example: priorities registered as 10, 5, 20 end up ordered 20, 10, 5.
            logicPatches.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        }

        synchronized List<LogicPatch> getLogicPatches() {
            return new ArrayList<>(logicPatches);
        }

        /**
         * 登记启动器处理的地址；同一地址后登记的启动器取代先登记的。
         */
        public synchronized void appendPageLauncher(PageLauncher launcher) {
            if (launcher == null) {
                return;
            }
            Map<String, List<String>> paths = launcher.getHandledPaths();
            if (paths == null) {
                return;
            }
            for (Map.Entry<String, List<String>> entry : paths.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (String path : entry.getValue()) {
                    // A null or empty path claims the whole scheme (the map key); a non-empty path
                    // is stored by itself, whatever its scheme key.
                    if (path == null || path.isEmpty()) {
                        schemeLaunchers.put(entry.getKey(), launcher);
                    } else {
                        pathLaunchers.put(path, launcher);
                    }
                }
            }
        }

        /**
         * 去掉处理整个 scheme 的启动器，该 scheme 的页面改由默认启动器打开。
         */
        public synchronized void removeDefaultLauncherByScheme(String scheme) {
            // Only the scheme entry goes; pages of that scheme then fall through to the default
            // launcher when it is enabled and covers the scheme.
            schemeLaunchers.remove(scheme);
        }

        public synchronized void setDefaultLauncherEnabled(boolean enabled) {
            defaultLauncherEnabled = enabled;
        }

        /**
         * 默认启动器只能设置一次。它处理的 scheme 取自其 getHandledPaths；为 null 时处理所有 scheme。
         */
        public synchronized void setDefaultLauncher(PageLauncher launcher) throws PageLauncherExistException {
            // A second call throws even when it passes the same launcher.
            if (defaultLauncher != null) {
                throw new PageLauncherExistException("default launcher exists: " + defaultLauncher.getClass().getName());
            }
            defaultLauncher = launcher;
            Map<String, List<String>> paths = launcher.getHandledPaths();
            // The scheme set is copied, so later changes to the launcher's map are not seen.
            defaultLauncherSchemes = paths == null ? null : new HashSet<>(paths.keySet());
        }

        synchronized PageLauncher findLauncher(Page page) {
            // Lookup order is main part, then path part, then scheme, then default; the first
            // match wins.
            PageLauncher launcher = pathLaunchers.get(page.getUri().getMainPart());
            if (launcher == null) {
                launcher = pathLaunchers.get(page.getUri().getPathPart());
            }
            String scheme = page.getUri().getScheme();
            if (launcher == null && scheme != null) {
                launcher = schemeLaunchers.get(scheme);
            }
            if (launcher == null && defaultLauncherEnabled && defaultLauncher != null
                    && (defaultLauncherSchemes == null || defaultLauncherSchemes.contains(scheme))) {
                launcher = defaultLauncher;
            }
            return launcher;
        }
    }
}
