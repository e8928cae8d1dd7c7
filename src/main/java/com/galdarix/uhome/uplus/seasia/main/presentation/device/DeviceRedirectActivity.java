/*
 * Screen that turns a device link into a device detail page. onCreate reads devicemac and
 * bindSuccess from the page URL in the intent and starts a DeviceRedirectPresenter. That presenter
 * then drives this view through the contract's loading, failure and jump callbacks, and both exits
 * finish the activity. hideLoadingView reaches the presenter through the field that setPresenter
 * fills.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.device;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.StatusBarUtils;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

public class DeviceRedirectActivity extends Activity implements DeviceRedirectContract.View {

    private static final String QUERY_BIND_FLAG = "bindSuccess";
    private static final String QUERY_DEVICE_ID = "devicemac";
    private static final String VALUE_AFTER_BINDING = "1";

    /**
     * Set only by setPresenter; onCreate builds its presenter in a local variable and does not
     * assign this field.
     */
    private DeviceRedirectContract.Presenter presenter;

    private MProgressDialog progressDialog;
    private Uri sourceUri;

    @Override
    public void setPresenter(DeviceRedirectContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarHide( DeviceRedirectActivity.this);
        setContentView(R.layout.main_device_redirect_activity);
        setFinishOnTouchOutside(false);

        String url = VdnHelper.getPageUrl(getIntent());
        sourceUri = Uri.parse(url);
        String deviceId = sourceUri.getQueryParameter(QUERY_DEVICE_ID);
        String bindFlag = sourceUri.getQueryParameter(QUERY_BIND_FLAG);
        Log.logger().info("deviceRedirect: deviceId='{}', bindFlag='{}'", deviceId, bindFlag);
        // True only for an exact "1", e.g. bindSuccess=1; a missing parameter or any other value
        // gives false.
        boolean afterBinding = UpBaseHelper.equals(bindFlag, VALUE_AFTER_BINDING);
        // 创建presenter
        DeviceRedirectContract.Presenter presenter = new DeviceRedirectPresenter(this,
                CommonUtil.getScheduler(), UpResourceInjection.provideManager(), UpDeviceInjection.getInstance().getManager());
        presenter.start(deviceId, afterBinding, sourceUri);
    }

    @Override
    public void showLoadingView() {
        Log.logger().debug(" >> showLoadingView");
        if (progressDialog == null) {
            // The dialog is attached to the foreground activity when there is one, falling back to
            // this activity.
            Activity showActivity = ActivityLifecycle.getInstance().getCurrentActivity();
            if (showActivity ==  null) {
                Log.logger().debug(" >> showLoadingView currentActivity is null");
                showActivity = this;
            }
            Log.logger().debug(" >> showLoadingView create dialog");
            progressDialog = new MProgressDialog(showActivity, false);
            String loading = getString(R.string.main_loading);
            loading = CommonUtil.localizationCommon("loading",loading);
            progressDialog.show(loading);
            return;
        }

        // An existing but dismissed dialog is shown again rather than a second one being created.
        if (!progressDialog.isShowing()) {
            Log.logger().debug(" >> showLoadingView show dialog");
            String loading = getString(R.string.main_loading);
            loading = CommonUtil.localizationCommon("loading",loading);
            progressDialog.show(loading);
        }
    }

    @Override
    public void hideLoadingView() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.logger().debug(" >> dismissLoadingDialog dismiss!");
                progressDialog.dismiss();
                // Detaching happens only when a showing dialog is dismissed; an exception here,
                // including one from detachDevice, is logged and not rethrown.
                presenter.detachDevice();
            }
        } catch (Exception e) {
            Log.logger().error(" >> dismissLoadingDialog dismiss exception, err = ", e);
        } finally {
            // Cleared in every case, so the next showLoadingView builds a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void showOpenFailed() {
        String loading_fail = getString(R.string.main_device_load_failed);
        loading_fail = CommonUtil.localizationCommon("loading_fail",loading_fail);
        new MToast(this, loading_fail);
        finish();
    }

    @Override
    public void jumpToDetailView(String url) {
        Log.logger().debug(" >> jumpToDetailView url={}", url);
        VirtualDomain.getInstance().goToPage(url);
        // Finishing after navigation keeps this redirect screen out of the way when the user
        // returns from the detail page.
        finish();
    }

    /**
     * Left empty, so back presses are ignored and the screen closes only through showOpenFailed or
     * jumpToDetailView.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 多语后解决方案
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocalManageUtil before the activity uses it, so getString
        // calls in this class resolve against that locale.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
