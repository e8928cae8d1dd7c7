/*
 * Shows a download and install progress screen for one resource and reports the outcome. onCreate
 * reads the resource type, name and an optional URL-safe Base64 targetUrl from the page
 * parameters, takes any serverResourceVersion from the decoded URL, and, if the network is
 * available, hands them to UpResourceDownloadPresenter, which drives the View callbacks below. The
 * page closes by opening the target URL with the installed version, by returning a result bundle
 * through VirtualDomain, or by opening the version picker page, while the failure callbacks only
 * show toasts. UI updates pass through onMainThread, which drops them once the activity is
 * finishing.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galdarix.uhome.upbase.app.UpBaseActivity;
import com.galdarix.uhome.uplus.resource.ResDownloadGifDelegate;
import com.galdarix.uhome.uplus.resource.UpResDownloadGifType;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.presentation.R;
import com.galdarix.uhome.uplus.resource.presentation.UpResourceProgressBar;
import com.galdarix.uhome.uplus.resource.presentation.UpResourceToastMaker;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

/**
 * 下载资源的界面
 */
public class UpResourceDownloadActivity extends UpBaseActivity implements UpResourceDownloadContract.View {

    public static final String PARAM_RES_TYPE = "resInfoType";
    public static final String PARAM_RES_NAME = "resInfoName";
    public static final String PARAM_TARGET_URL = "targetUrl";
    /**
     * Keys of the result bundle built in setResultAndClose: error code name, extra info and the
     * serialized extra data.
     */
    public static final String RET_ARG_CODE = "result-error-code";
    public static final String RET_ARG_INFO = "result-extra-info";
    public static final String RET_ARG_DATA = "result-extra-data";

    /**
     * Filled with String.format, the resource type first and the name second, as the resInfoType
     * and resInfoName query values.
     */
    public static final String TEMPLATE = "http://app.example/uplusapp/UpResource/download.html?" + PARAM_RES_TYPE + "=%s&" + PARAM_RES_NAME + "=%s";

    private UpResourceProgressBar pbDownload;
    private TextView tvProgress;
    private TextView tvTitle;
    private ImageView ivHaierBrother;
    private ImageView ivGround;
    private UpResourceDownloadContract.Presenter presenter;
    private View loadLayout;

    private String type;
    private String name;
    /**
     * Version requested through the serverResourceVersion query of the decoded targetUrl; stays
     * null when there is no targetUrl or no such query.
     */
    private String resourceVersion;
    private long pageFlag;
    /**
     * Kept in its encoded form; it is decoded again in showTargetPage and forwarded unchanged to
     * the version picker.
     */
    private String targetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SE_ASIA and SE_ASIA_GRAY environments use the progress layout; all others use the
        // default download layout.
        if (isSeAsia()) {
            this.setContentView(R.layout.upresource_activity_download_progress);
        } else {
            this.setContentView(R.layout.upresource_activity_download);
        }
        // Touching outside does not finish the page; together with the empty onBackPressed, the
        // page is closed from code rather than by the user.
        this.setFinishOnTouchOutside(false);

        // Must follow setContentView because it reads the content view's first child; without that
        // child the window keeps its default size and gravity.
        setWindow();

        loadLayout = this.findViewById(R.id.upresource_ll_load_layout);
        tvTitle = this.findViewById(R.id.upresource_tv_download_title);
        pbDownload = this.findViewById(R.id.upresource_pb_download);
        pbDownload.setProgress(0);
        tvProgress = this.findViewById(R.id.upresource_tv_progress);
        tvProgress.setText("0%");
        ivHaierBrother = this.findViewById(R.id.upresource_iv_haier_brother);
        ivGround = this.findViewById(R.id.upresource_iv_ground);

        Intent intent = this.getIntent();
        pageFlag = VdnHelper.getPageFlag(intent);
        Bundle bundle = VdnHelper.getPageParameter(intent);

        if (bundle != null) {
            type = bundle.getString(PARAM_RES_TYPE);
            name = bundle.getString(PARAM_RES_NAME);
            targetUrl = bundle.getString(PARAM_TARGET_URL);
            if (UpResourceHelper.isNotBlank(targetUrl)) {
                byte[] decodeTargetUrl = Base64.decode(targetUrl, Base64.URL_SAFE);
                Uri uri = Uri.parse(new String(decodeTargetUrl));
                resourceVersion = uri.getQueryParameter("serverResourceVersion");
                UpResourceLog.logger().info("UpResourceDownloadActivity resourceVersion:" + resourceVersion);
            }
        }

        // The presenter is created with this view before it is started, so its callbacks can reach
        // the UI methods below.
        this.presenter = new UpResourceDownloadPresenter(this, UpResourceInjection.provideManager());

        // Without a network the presenter is never started; the page shows a toast and closes
        // without setting a result.
        if (!checkNet()) {
            this.showToast(R.string.upresource_text_no_net);
            this.finish();
        } else {
            this.presenter.prepareResource(UpResourceType.fromText(type), name, resourceVersion);
        }
    }

    private boolean isSeAsia() {
        UpResourceEnv upResourceEnv = UpResourceInjection.getInstance().getUpResourceEnv();
        return upResourceEnv == UpResourceEnv.SE_ASIA || upResourceEnv == UpResourceEnv.SE_ASIA_GRAY;
    }

    private boolean isDomestic() {
        UpResourceEnv upResourceEnv = UpResourceInjection.getInstance().getUpResourceEnv();
        return upResourceEnv == UpResourceEnv.CHINA || upResourceEnv == UpResourceEnv.CHINA_GRAY;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Any exception from the connection delegate is logged and treated as no network.
     */
    private boolean checkNet() {
        try {
            return UpResourceInjection.getInstance().getConnectionDelegate().isAvailable();
        } catch (Exception ex) {
            UpResourceLog.logger().warn("Network is not available:{}", ex.getMessage());

            return false;
        }
    }

    private void setWindow() {
        ViewGroup contentView = findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        if (rootView == null) {
            return;
        }

        // CHINA and CHINA_GRAY get a centred full-screen window; other environments get a
        // full-width window anchored to the bottom with wrapped height.
        if (isDomestic()) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void showTargetPage(UpResourceResult<UpResourceInfo> result) {
        // With a target URL, the decoded URL and the installed resource's version are passed to
        // the helper under serverResourceVersion, and the page navigates to the returned URL with
        // the original page flag; without one, the result is returned to the caller instead.
        if (UpResourceHelper.isNotBlank(targetUrl)) {
            byte[] decodeTargetUrl = Base64.decode(targetUrl, Base64.URL_SAFE);
            String decodeUrl = new String(decodeTargetUrl);
            String finalUrl = UpResourceDownloadHelper.appendOrReplaceQueryParameter(decodeUrl,
                    "serverResourceVersion",
                    result.getExtraData().getVersion());
            VirtualDomain.getInstance().goToPage(finalUrl, pageFlag);
            this.finish();
        } else {
            this.hideCurrentPage(result);
        }
    }

    @Override
    public void showRequestInfo() {
        // Request and install phases show the same loading animation.
        onMainThread(() -> showLoadingGif());
    }

    private void showLoadingGif() {
        loadLayout.setVisibility(View.VISIBLE);
        // The XIAO_YOU gif type from the delegate switches to one animation with its own title;
        // otherwise two animations, figure and ground, use the download title.
        if (isShowVirtualHumanGif()) {
            loadGif(ivHaierBrother, R.raw.xiaoyou);
            tvTitle.setText(R.string.upresource_text_xiao_you);
        } else {
            loadGif(ivHaierBrother, R.raw.upresource_haier_brother);
            loadGif(ivGround, R.raw.upresource_ground);
            tvTitle.setText(R.string.upresource_text_download_title);
        }
    }

    private boolean isShowVirtualHumanGif() {
        ResDownloadGifDelegate resDownloadGifDelegate = UpResourceInjection.getResDownloadGifDelegate();
        // No delegate means the default animations.
        if (resDownloadGifDelegate == null) {
            return false;
        }

        return resDownloadGifDelegate.getResDownloadGifType() == UpResDownloadGifType.XIAO_YOU_GIF;
    }

    @Override
    public void showInstallInfo() {
        onMainThread(() -> showLoadingGif());
    }

    @Override
    public void showProgress(int progress) {
        onMainThread(() -> {
            // A value of 42 shows '42%' and sets the bar to 42.
            tvProgress.setText(progress + "%");
            pbDownload.setProgress(progress);
        });
    }

    @Override
    public void showMissingInfo() {
        this.showToast(R.string.upresource_text_missing_info);
    }

    @Override
    public void showRequestFailed() {
        this.showToast(R.string.upresource_text_searching_info_failed);
    }

    @Override
    public void showStartTaskFailed() {
        this.showToast(R.string.upresource_text_create_task_failed);
    }

    @Override
    public void showTaskCanceled() {
        this.showToast(R.string.upresource_text_cancel_task);
    }

    @Override
    public void showInstallFailed(String errorMessage) {
        // A null or empty message falls back to the generic install-failure string.
        String failedMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.upresource_text_install_resource_failed) : errorMessage;
        this.showToast(failedMessage);
    }

    @Override
    public void hideCurrentPage(UpResourceResult<UpResourceInfo> result) {
        onMainThread(() -> setResultAndClose(result));
    }

    @Override
    public void goToSelectResourceVersionPage() {
        String url = "http://app.example/uplusapp/UpResource/specifyResourceVersion.html?";
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // targetUrl stays Base64-encoded here, matching the decode SpecifyResourceVersionActivity
        // applies to its targetUrl parameter.
        builder.appendQueryParameter(PARAM_TARGET_URL, targetUrl);
        String finalUrl = builder.toString();

        UpResourceLog.logger().info("normal resource goToSelectResourceVersionPage:" + finalUrl);

        VirtualDomain.getInstance().goToPage(finalUrl, pageFlag);
        this.finish();
    }

    private void setResultAndClose(UpResourceResult<UpResourceInfo> result) {
        Bundle retData = new Bundle();
        // A null result becomes an INVALID code with a fixed message and no extra data entry.
        if (result != null) {
            retData.putString(RET_ARG_CODE, result.getErrorCode().name());
            retData.putString(RET_ARG_INFO, result.getExtraInfo());
            retData.putSerializable(RET_ARG_DATA, result.getExtraData());
        } else {
            retData.putString(RET_ARG_CODE, UpResourceResult.ErrorCode.INVALID.name());
            retData.putString(RET_ARG_INFO, "查询或下载返回结果为空");
        }

        VirtualDomain.getInstance().setResult(retData);
        this.finish();
    }

    private void loadGif(ImageView view, int rawId) {
        // Loads are skipped once the activity is destroyed, and both gif loads depend on the
        // visibility of the figure view rather than the target view.
        if (!isDestroyed() && ivHaierBrother.getVisibility() ==  View.VISIBLE) {
            Glide.with(this).load(rawId).into(view);
        }
    }

    private void onMainThread(Runnable runnable) {
        // Callbacks arriving after finish() are dropped, so late presenter events do not touch a
        // closing page.
        if (isFinishing()) {
            return;
        }
        this.runOnUiThread(runnable);
    }

    private void showToast(int msgId) {
        UpResourceToastMaker.showToast(this, msgId);
    }

    private void showToast(String msg) {
        UpResourceToastMaker.showToast(this, msg);
    }

}
