package com.galdarix.uhome.uplus.seasia.main.presentation.home;

import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.uplus.flutter.plugin.vdn.UpFlutterMainActivity;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

/**
 * The home page: the main Flutter container, named by the "MainPage" config
 * (customMainPageName) so that the main page's URLs open it, in the app's language.
 */
public class HomePageActivity extends UpFlutterMainActivity {

    /**
     * Opens the home page in a new task, closing the screens above it, e.g. after a language
     * change.
     */
    public static void reStart(Context context) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
