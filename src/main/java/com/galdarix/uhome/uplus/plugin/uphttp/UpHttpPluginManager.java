/*
 * Process-wide holder for the HTTP plugin's swappable collaborators: scheduler, file, database,
 * OkHttp and DNS delegates. The nested holder class creates the single instance on the first
 * getInstance call. The constructor installs defaults for every delegate except DNS, which stays
 * null until init(Context) or optInit(Context) runs. The setters other than setScheduler are
 * package-private, so only code in this package can replace those delegates.
 */
package com.galdarix.uhome.uplus.plugin.uphttp;

import android.content.Context;

import com.galdarix.uhome.uplus.plugin.uphttp.action.file.FileDelegate;
import com.galdarix.uhome.uplus.plugin.uphttp.action.file.HttpFileDelegate;
import com.galdarix.uhome.uplus.plugin.uphttp.database.DatabaseDelegate;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheDao;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.DnsDelegate;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.OkHttpDelegate;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.OkHttpDelegateImpl;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.OkHttpDns;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpHttpPluginManager {
    /**
     * Separate run-once flags for init(Context) and optInit(Context). Calling both methods repeats
     * the logger and cache-database setup.
     */
    private AtomicBoolean hasInit;
    private AtomicBoolean hasOptInit;
    private HttpScheduler scheduler;
    private FileDelegate fileDelegate;
    private DatabaseDelegate databaseDelegate;
    private OkHttpDelegate okHttpDelegateImpl;
    private DnsDelegate dnsDelegate;

    private UpHttpPluginManager() {
        hasInit = new AtomicBoolean(false);
        hasOptInit = new AtomicBoolean(false);
        scheduler = new HttpPluginScheduler();
        fileDelegate = new HttpFileDelegate();
        databaseDelegate = new HttpCacheDao();
        okHttpDelegateImpl = new OkHttpDelegateImpl();
    }

    public static UpHttpPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    public HttpScheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(HttpScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public FileDelegate getFileDelegate() {
        return fileDelegate;
    }

    void setFileDelegate(FileDelegate delegate) {
        fileDelegate = delegate;
    }

    public DatabaseDelegate getDatabaseDelegate() {
        return databaseDelegate;
    }

    void setDatabaseDelegate(DatabaseDelegate delegate) {
        databaseDelegate = delegate;
    }

    public OkHttpDelegate getOkHttpDelegate() {
        return okHttpDelegateImpl;
    }

    void setOkHttpDelegate(OkHttpDelegate delegate) {
        okHttpDelegateImpl = delegate;
    }

    /**
     * Returns null until init(Context) or optInit(Context) has run.
     */
    public DnsDelegate getDnsDelegate() {
        return dnsDelegate;
    }

    void setDnsDelegate(DnsDelegate dns) {
        dnsDelegate = dns;
    }

    public void init(Context context) {
        // getAndSet(true) returns the previous value, so only the first caller on any thread
        // proceeds. Later callers return at once, even while that first setup is still running.
        if (hasInit.getAndSet(true)) {
            return;
        }
        HttpPluginLogger.initLog();
        HttpCacheDao.init(context);

        dnsDelegate = OkHttpDns.getInstance(context);
        init();
    }

    public void optInit(Context context) {
        // Uses its own flag, so after init(Context) this still runs its setup once, and the
        // reverse is also true.
        if (hasOptInit.getAndSet(true)) {
            return;
        }

        HttpPluginLogger.initLog();

        HttpCacheDao.init(context);
        dnsDelegate = OkHttpDns.getInstance(context);

    }

    public void init() {
    }

    private static final class Singleton {
        private static final UpHttpPluginManager INSTANCE = new UpHttpPluginManager();
    }
}
