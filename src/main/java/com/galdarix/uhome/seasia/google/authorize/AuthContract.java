/*
 * Defines how the Google authorization screen and its presenter talk to each other. The view asks
 * the presenter for the login state, the code request and cancellation, and the presenter reports
 * back through the loading, failure and result calls.
 */
package com.galdarix.uhome.seasia.google.authorize;

import com.galdarix.uhome.seasia.google.base.BasePresenter;
import com.galdarix.uhome.seasia.google.base.BaseView;

public class AuthContract {
    interface Presenter extends BasePresenter{
        boolean isLogin();
        void getShareTokenFromServer();
        void cancelRequest();

    }

    interface View extends BaseView<Presenter> {
        void showFailMessage();
        void showLoadingDialog();
        void dismissDialog();
        void setResultToBack(String authCode);
    }
}
