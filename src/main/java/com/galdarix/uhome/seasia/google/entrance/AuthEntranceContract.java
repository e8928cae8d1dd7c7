/*
 * Pairs the entry screen with its presenter: the view navigates or returns an error, while the
 * presenter reports login state and inspects the launching intent.
 */
package com.galdarix.uhome.seasia.google.entrance;

import com.galdarix.uhome.seasia.google.base.BasePresenter;
import com.galdarix.uhome.seasia.google.base.BaseView;

public class AuthEntranceContract {

    interface View extends BaseView<Presenter> {

        void jumpToAuthPage();

        void goBackToGoogle();

    }

    interface Presenter extends BasePresenter {

        boolean isLogin();

        void dealIntentData();
    }
}
