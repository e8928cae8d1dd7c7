/*
 * Chooses the entry screen's first step from the launching intent: a CLIENT_ID extra leads to the
 * auth page flow, otherwise the view returns an error. It also answers login checks from the user
 * domain.
 */
package com.galdarix.uhome.seasia.google.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;

/**
 * @description: 开始授权的入口
 */

public class AuthEntrancePresenter implements AuthEntranceContract.Presenter {

    private static final String TAG = "LoginAuthPresenter";

    private Activity activity;
    private AuthEntranceContract.View mView;

    private Intent intent;


    public AuthEntrancePresenter(Activity appContext, AuthEntranceContract.View view, Intent intent) {
        this.activity = appContext;
        this.mView = view;
        this.intent = intent;
        // Registers itself with the view, which is how the activity gets its presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public boolean isLogin() {
        // Before the user domain is initialized, the user is treated as logged out instead of
        // being queried.
        if (!UpUserDomainInjection.isInitialized()) {
            return false;
        }
        return UpUserLoginState.LOGGED_IN == UpUserDomainInjection.provideUserDomain().getLoginState();
    }

    @Override
    public void dealIntentData() {
        // Only the presence of CLIENT_ID is checked; its value is not read here.
        if (intent.hasExtra("CLIENT_ID")) {
            mView.jumpToAuthPage();
        } else {
            Log.d(TAG, "couldn't find extra CLIENT_ID");
            mView.goBackToGoogle();
        }
    }

}
