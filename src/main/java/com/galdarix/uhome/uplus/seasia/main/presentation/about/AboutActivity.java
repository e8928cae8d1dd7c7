/*
 * Shows the About screen: the app version with either a latest-version note or an enabled upgrade
 * button, plus a debug-page entry on the version text. On creation it first draws state from the
 * cached VersionCheck, then cleans the "app_new_version_enabled" storage nodes and starts a
 * background update check whose result redraws the same state on the main thread. The cleanup
 * keeps only the first node after sorting with CommonUtil.compareVersion and sets it to 0;
 * MainRepository later writes 1 for a version only if its node has no non-negative value.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionCheck;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.DebugUtils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.storage.UpOrderedType;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AboutActivity extends Activity implements View.OnTouchListener {
    private TextView txtUpgrade;
    private TextView txtAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        // initView has to run before localization and setHasNewVersionState, which use txtUpgrade
        // and txtAppVersion set there.
        initView();
        localization();
        setHasNewVersionState();
        updateVersion();
    }

    private void initView() {
        setContentView(R.layout.main_about_activity);
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> VirtualDomain.getInstance().goBack());
        // The touch listener only dims the icon and returns false, so the click listener still
        // navigates back.
        imgBack.setOnTouchListener(this);
        txtAppVersion = findViewById(R.id.txt_app_version);
        txtAppVersion.setOnClickListener(view -> DebugUtils.gotoDebugPage(this));
        txtUpgrade = findViewById(R.id.txt_upgrade);
        txtUpgrade.setOnClickListener(this::onClickUpdate);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void localization() {
        TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(CommonUtil.localization("about", getString(R.string.main_about_us_title)));
        txtUpgrade.setText(CommonUtil.localization("update_version", getString(R.string.main_update_version)));
    }

    private void setHasNewVersionState() {
        // Also called from the async update callback, which may arrive after the screen has
        // started closing.
        if (isFinishing()) {
            return;
        }
        VersionCheck versionCheck = MainRepository.getInstance().getVersionCheck();
        String version = "";
        version += CommonUtil.localization("version", getString(R.string.main_app_version));
        version += " ";
        version += AppUtils.getVersionName();
        if (versionCheck.hasNewVersion()) {
            txtUpgrade.setEnabled(true);
        } else {
            // Full-width parentheses wrap the localized note, giving for example "Version
            // 1.2.0（Latest version）".
            String latestVersion = "（";
            latestVersion += CommonUtil.localization("latest_version", getString(R.string.main_latest_version));
            latestVersion += "）";
            version += latestVersion;
            // Disabling the button keeps onClickUpdate from running while there is no newer
            // version.
            txtUpgrade.setEnabled(false);
        }
        txtAppVersion.setText(version);
    }

    private void updateVersion() {
        // Storage cleanup runs before the network check so MainRepository writes its flag only
        // after old nodes are gone.
        updateStorage();
        MainRepository.getInstance().checkAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkResult -> setHasNewVersionState(),
                        throwable -> Log.logger().error(throwable.getMessage(), throwable));
    }


    private void updateStorage() {
        String path = "app_new_version_enabled";
        List<UpIntegerNode> nodeList = UpStorageInjection.INSTANCE.getStorage().getIntSubNodes(path, UpOrderedType.ASC);
        if ((nodeList != null) && !nodeList.isEmpty()) {
            // Copied so sorting works on a list owned here rather than the one storage returned.
            ArrayList<UpIntegerNode> list = new ArrayList<>(nodeList);
            if (list.size() > 1) {
                Collections.sort(list, new Comparator<UpIntegerNode>() {
                    @Override
                    public int compare(UpIntegerNode node1, UpIntegerNode node2) {
                        if ((node1 != null) && (node2 != null)) {
                            // Names carry the full path, so cutting the path and the slash turns
                            // "app_new_version_enabled/2.1.0" into "2.1.0" for comparison.
                            String node1Ver = node1.getName().substring(path.length() + 1);
                            String node2Ver = node2.getName().substring(path.length() + 1);
                            return CommonUtil.compareVersion(node1Ver, node2Ver);
                        }
                        // A null node compares equal to anything, leaving its place unchanged.
                        return 0;
                    }
                });
            }
            // With nodes for two versions, the one that sorts first is set to 0 and the other node
            // is deleted.
            UpStorageInjection.INSTANCE.getStorage().putIntValue(list.get(0).getName(), 0);
            for (int i = 1, len = list.size(); i < len; i++) {
                String deleteNodeName = list.get(i).getName();
                UpStorageInjection.INSTANCE.getStorage().deleteNode(deleteNodeName);
            }
        }
    }

    private void onClickUpdate(View v) {
        // Opens the upgrade dialog only after a check has produced a model.
        if (MainRepository.getInstance().getVersionCheck().getVersionModel() != null) {
            CommonUtil.showUpgradeDialog(this, "AboutPage");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugUtils.resetCount();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Dims the view to half opacity while pressed and restores it on release or cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
        }
        return false;
    }
}
