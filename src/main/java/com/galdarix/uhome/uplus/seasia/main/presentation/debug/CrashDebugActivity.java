/*
 * Debug screen that deliberately crashes the app so crash capture can be exercised. Two buttons
 * hand off to the XCrash test calls for a Java crash and a native crash. A third button opens a
 * confirmation dialog whose positive button starts FakeOOM, which keeps creating sleeping threads
 * until the process can no longer start one.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import xcrash.XCrash;

public class CrashDebugActivity extends Activity {

    private static final String TAG = "CrashDebugActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_crash_debug_activity);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        findViewById(R.id.bt_test_java_crash).setOnClickListener(v -> {
            // TEST JAVA CRASH
            XCrash.testJavaCrash(true);
        });

        findViewById(R.id.bt_test_native_crash).setOnClickListener(v -> {
            // TEST NATIVE CRASH
            XCrash.testNativeCrash(true);
        });

        findViewById(R.id.bt_test_oom).setOnClickListener(v -> {
            threadOOM();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void threadOOM() {
        // A new FakeOOM is made on every press, so its one-shot guard only blocks a second start
        // from this same dialog. The cancel button has a null listener and simply dismisses the
        // dialog.
        FakeOOM fakeOOM = new FakeOOM();
        new AlertDialog.Builder(this)
                .setTitle("OOM 测试")
                .setMessage("OOM 测试会导致 App 崩溃, 崩溃后需要重启 App")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fakeOOM.threadOOM();
                    }
                })
                .show();
    }

    static class FakeOOM {

        private AtomicBoolean initialization = new AtomicBoolean(false);

        private FakeOOM() {}

        private void threadOOM() {

            // compareAndSet flips false to true only once, so only the first call on an instance
            // queues the thread loop; later calls return at once.
            if (!initialization.compareAndSet(false, true)) {
                return;
            }

            // The loop never returns, so it occupies the AsyncTask serial executor for the rest of
            // the process. At one thread per 5 ms it creates about 200 threads a second, and each
            // sleeps 24 hours, so none of them exit.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                for (int i = 0; ; i++) {
                    android.os.SystemClock.sleep(5L);
                    Thread thread = new Thread(() -> {
                        String msg = Thread.currentThread().getName() + " is started";
                        // Logs through LogDebugProxy.debug directly, so each thread's start goes
                        // through the same tag and filtering as proxied Log.d calls.
                        LogDebugProxy.debug(TAG, "threadOOM: " + msg);
                        android.os.SystemClock.sleep(24 * 3600 * 1000L);
                    });
                    thread.setName("FakeOOM-" + i);
                    thread.start();
                }
            });
        }
    }
}
