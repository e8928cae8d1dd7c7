/*
 * Hosts the upgrade prompt. On creation it reads the version check result held by MainRepository
 * and either closes at once when there is none, or shows a forced or optional dialog through
 * VersionDialogs. The launching intent's "show_upgrade_page_name" extra is passed to the dialogs
 * as the tracing page name. While the activity is resumed, CommonUtil's block-alert flag is "1",
 * and onPause sets it back to "0".
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionModel;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

public class UpgradeActivity extends Activity {
    private VersionModel versionModel;
    private Intent intent;

    /**
     * The back key is ignored, so the only ways out are the dialog buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be stored before showVersionDialog runs, because both dialog helpers
        // read the page-name extra from it.
        intent = getIntent();
        showVersionDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtil.setShouldBlockAlert("1");
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonUtil.setShouldBlockAlert("0");
    }

    private void showVersionDialog() {
        versionModel = MainRepository.getInstance().getVersionCheck().getVersionModel();
        if (versionModel == null) {
            finish();
            return;
        }
        // A null model closes the activity with no dialog. Otherwise the forced flag alone decides
        // which dialog appears.
        if (versionModel.isForced()) {
            showForceUpgradeDialog();
        } else {
            long now = System.currentTimeMillis();
            // Only optional upgrades store the model together with the current time in the upgrade
            // cache. The forced path leaves the cache untouched.
            CommonUtil.updateUpgradeCache(versionModel, now);
            showUpgradeDialog();
        }
    }

    private void showForceUpgradeDialog() {
        if (versionModel != null) {
            // The forced button only opens the app market and never finishes this activity, so the
            // non-cancelable dialog is still showing when the user comes back.
            VersionDialogs.showForceUpgradeDialog(this,
                                                  versionModel.getDescription(),
                                                  intent.getStringExtra("show_upgrade_page_name"),
                                                  (v) -> CommonUtil.gotoAppMarket(this));
        }
    }

    private void showUpgradeDialog() {
        if (versionModel != null) {
            // The first listener handles "later" and simply closes the activity. The second opens
            // the app market and then closes it.
            VersionDialogs.showUpgradeDialog(this,
                                             versionModel.getDescription(),
                                             intent.getStringExtra("show_upgrade_page_name"),
                                             (v) -> finish(),
                                             (v) -> {
                                                 CommonUtil.gotoAppMarket(this);
                                                 finish();
                                             });
        }
    }

    /**
     * 附加Context，重写该Activity方法，设置App语言
     * @param newBase base
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
