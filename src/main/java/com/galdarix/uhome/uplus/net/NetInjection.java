package com.galdarix.uhome.uplus.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.seasia.google.base.RxUseCase;

import io.reactivex.Observable;

/**
 * Entry of the net component: keeps the application context and answers whether a network is
 * connected.
 */
public class NetInjection {

    private static Context context;

    public static void injectContext(Context context) {
        NetInjection.context = context.getApplicationContext();
    }

    /**
     * Emits true when the active network is connected; false without one or before injectContext.
     */
    public static RxUseCase<Void, Boolean> provideIsNetConnected() {
        return new RxUseCase<Void, Boolean>() {
            @Override
            protected Observable<Boolean> buildUseCaseObservable(Void requestValues) {
                return Observable.fromCallable(() -> {
                    if (context == null) {
                        return false;
                    }
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
                    return info != null && info.isConnected();
                });
            }
        };
    }
}
