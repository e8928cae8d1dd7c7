/*
 * Fetches the Google authorization code through the GetAccountCode use case, running it on an io
 * thread and delivering the result on the main thread to the view. It keeps a single Disposable,
 * so starting a request drops the previous one and cancelRequest drops the current one. Every
 * completed request ends with setResultToBack: the code on success, an empty string for a null
 * result, and an empty string after a failure message on error.
 */
package com.galdarix.uhome.seasia.google.authorize;

import android.app.Activity;

import com.galdarix.uhome.seasia.google.domain.model.GoogleAuth;
import com.galdarix.uhome.seasia.google.domain.usecase.GetAccountCode;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AuthPresenter implements AuthContract.Presenter {
    private Activity activity;
    private AuthContract.View mView;
    private Disposable authCodeDispose;

    public AuthPresenter(Activity activity,AuthContract.View view) {
        this.activity = activity;
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public boolean isLogin() {

        // If the user domain is not initialized, this counts as logged out and provideUserDomain
        // is never called.
        if (!UpUserDomainInjection.isInitialized()) {
            return false;
        }else {
            return UpUserLoginState.LOGGED_IN == UpUserDomainInjection.provideUserDomain().getLoginState();
        }

    }

    @Override
    public void getShareTokenFromServer() {
        // The dialog is shown before the old request is disposed. showLoadingDialog does not
        // create a second dialog if one is already open.
        mView.showLoadingDialog();
        if (authCodeDispose != null && !authCodeDispose.isDisposed()) {
            authCodeDispose.dispose();
        }
        // Passes "google" as the use case's argument.
        authCodeDispose = new GetAccountCode(activity).executeUseCase("google")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GoogleAuth>() {
                    @Override
                    public void accept(GoogleAuth googleAuth) throws Exception {
                        mView.dismissDialog();
                        // A null result still closes the screen, with an empty code.
                        if (googleAuth!=null){
                            mView.setResultToBack(googleAuth.getGoogleAuthCode());
                        }else {
                            mView.setResultToBack("");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the order is: failure message, then dismiss the dialog, then
                        // return the empty result.
                        mView.showFailMessage();
                        mView.dismissDialog();
                        mView.setResultToBack("");
                    }
                });
    }

    @Override
    public void cancelRequest() {
            if (authCodeDispose!=null&&!authCodeDispose.isDisposed()){
                authCodeDispose.dispose();
            }

    }

    @Override
    public void start() {

    }
}
