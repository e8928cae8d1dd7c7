package com.galdarix.uhome.uplus.seasia.main.presentation.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.flutter.plugin.vdn.UpFlutterMainActivity;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfo;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.main.presentation.privacy.PrivacyUpdateActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home page: the main Flutter container, named by the "MainPage" config
 * (customMainPageName) so that the main page's URLs open it, in the app's language.
 * When it opens it checks for a newer app version and for changed agreements.
 */
public class HomePageActivity extends UpFlutterMainActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppUpdate();
        checkPrivacyUpdate();
    }

    /**
     * A newer version is offered at most as often as CommonUtil.canShowUpgradeDialog allows (a
     * forced one always).
     */
    private void checkAppUpdate() {
        disposables.add(MainRepository.getInstance().checkAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(check -> {
                    if (check.hasNewVersion() && CommonUtil.canShowUpgradeDialog(check.getVersionModel())) {
                        CommonUtil.showUpgradeDialog(this, "HomePage");
                    }
                }, throwable -> Log.logger().error(throwable.getMessage(), throwable)));
    }

    /**
     * An agreement whose version on the cloud is not the agreed one is agreed again in
     * PrivacyUpdateActivity, which reads the result MainRepository keeps.
     */
    private void checkPrivacyUpdate() {
        disposables.add(MainRepository.getInstance().getPrivacyVersionInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (changed(info.getPrivacyAgreement(), CommonUtil.getPrivacyAgreementVersion())
                            || changed(info.getUserAgreement(), CommonUtil.getUserAgreementVersion())) {
                        startActivity(new Intent(this, PrivacyUpdateActivity.class));
                    }
                }, throwable -> Log.logger().error(throwable.getMessage(), throwable)));
    }

    private static boolean changed(PrivacyVersionInfo agreement, String agreedVersion) {
        return agreement != null && !TextUtils.isEmpty(agreement.getVersion())
                && !agreement.getVersion().equals(agreedVersion);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
