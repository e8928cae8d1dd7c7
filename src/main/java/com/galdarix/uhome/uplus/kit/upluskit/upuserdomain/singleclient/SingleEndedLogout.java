/*
 * Refreshes the logged-in user's info when the network becomes reachable again or the app comes to
 * the foreground, at most once a minute. Observable.create registers two triggers: a network
 * callback through NetworkManager and a process lifecycle observer for ON_START. Each trigger
 * first checks isNetworkAvailable, then calls checkNetToEmit, which pings in the background and
 * emits only if the ping succeeds. Emissions pass throttleFirst and then run the login-state check
 * and refreshUserInfo on the computation scheduler.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SingleEndedLogout {

    private static final String TAG = "SingleEndedLogout";

    @SuppressWarnings("all")
    @SuppressLint("CheckResult")
    public void observeNetworkAndAppLifecycle() {

        // Every call to observeNetworkAndAppLifecycle adds another network callback and lifecycle
        // observer, and none is removed here. subscribeOn(mainThread) makes this create block,
        // including addObserver, run on the main thread. throttleFirst keeps the first emission
        // and drops the rest for one minute: with triggers at 0 s, 20 s, 50 s and 65 s, only 0 s
        // and 65 s reach doOnNext.
        Observable.create(emitter -> {

            NetworkManager.getInstance().addNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        Log.d(TAG, "networkCallback onAvailable");
                        checkNetToEmit(emitter);
                    }
                }
            });

            ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleEventObserver) (source1, event) -> {
                if (Lifecycle.Event.ON_START == event) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        Log.d(TAG, "Lifecycle receive onStart");
                        checkNetToEmit(emitter);
                    }
                }
            });
        }).throttleFirst(1, TimeUnit.MINUTES).observeOn(Schedulers.computation()).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(o -> {
            // 网络检测可达后执行检测
            UpUserLoginState loginState = UpUserDomainInjection.provideUserDomain().getLoginState();
            // Only LOGGED_IN leads to a refresh; LOGGING_IN and every other state are only logged.
            // The refresh result is also only logged.
            if (UpUserLoginState.LOGGED_IN.equals(loginState)) {
                Log.d(TAG, "observeNetworkAndAppLifecycle: start refreshUserInfo");
                User user = UpUserDomainInjection.provideUserDomain().getUser();
                if (user != null) {
                    user.refreshUserInfo(result -> {
                        Log.d(TAG, "observeNetworkAndAppLifecycle: " + result);
                    });
                } else {
                    Log.d(TAG, "observeNetworkAndAppLifecycle: user is null");
                }
            } else {
                Log.d(TAG, "observeNetworkAndAppLifecycle: app is not login");
            }
        }).subscribe();
    }

    final void checkNetToEmit(Emitter<Object> emitter) {

        // The ping runs on AsyncTask's shared pool so the network callback and the main thread are
        // not blocked. A failed ping or an exception returns without emitting, so that trigger is
        // lost.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                boolean available = UpPluginNetworkHelper.pingIpAddress();

                Log.d(TAG, "checkNetToEmit net available = " + available);

                if (!available) {
                    return;
                }

                // Only the arrival of the emission matters; a fresh Object is sent as the signal.
                emitter.onNext(new Object());
            } catch (Exception e) {
                Log.e(TAG, "checkNetToEmit check net error", e);
            }
        });
    }
}
