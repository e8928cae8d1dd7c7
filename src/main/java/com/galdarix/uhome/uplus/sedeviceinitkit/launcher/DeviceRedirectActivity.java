/*
 * Shows a transient loading screen that opens a device page from a routed URL. onCreate reads the
 * device id and bind flag from the URL query and passes them, with the source Uri, to a
 * DeviceRedirectPresenter. The activity implements the contract's View callbacks for the presenter
 * to call: showing or hiding a loading dialog, reporting a failure, or jumping to a detail URL.
 * Back presses and outside touches are ignored, so the shown code closes the screen only through
 * finish in the failure and jump callbacks.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.launcher;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.sedeviceinitkit.Log;
import com.galdarix.uhome.uplus.sedeviceinitkit.R;
import com.galdarix.uhome.uplus.sedeviceinitkit.utils.CommonUtil;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

public class DeviceRedirectActivity extends Activity implements DeviceRedirectContract.View {

    private static final String QUERY_DEVICE_ID = "devicemac";
    private static final String QUERY_BIND_FLAG = "bindSuccess";
    private static final String VALUE_AFTER_BINDING = "1";
    private DeviceRedirectContract.Presenter presenter;
    private MProgressDialog progressDialog;
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.setStatusBarHide(this);
        setContentView(R.layout.device_kit_device_redirect_activity);
        // Touches outside the window do not close it, which matches the disabled back key.
        setFinishOnTouchOutside(false);
        // The page URL comes from the intent through VdnHelper; for example, a URL ending in
        // ?devicemac=AB12&bindSuccess=1 yields deviceId AB12 and bindFlag 1.
        sourceUri = Uri.parse(VdnHelper.getPageUrl(this.getIntent()));
        String deviceId = sourceUri.getQueryParameter(QUERY_DEVICE_ID);
        String bindFlag = sourceUri.getQueryParameter(QUERY_BIND_FLAG);
        Log.logger().info("deviceRedirect: deviceId='{}', bindFlag='{}'", deviceId, bindFlag);
        // Only the exact value 1 marks this launch as following a successful bind; a value such as
        // 0 gives false.
        final boolean bindSuccess = UpBaseHelper.equals(bindFlag, VALUE_AFTER_BINDING);
        presenter = new DeviceRedirectPresenter(this, CommonUtil.getScheduler(),
                UpResourceInjection.provideManager(), UpDeviceInjection.getInstance().getManager());
        presenter.start(deviceId, bindSuccess, sourceUri);
    }

    /**
     * Left empty so the user cannot back out while the redirect is pending.
     */
    @Override
    public void onBackPressed() {
        //禁止点击back键
    }

    @Override
    public void showLoadingView() {
        Log.logger().debug(" >> showLoadingView");
        // One dialog is reused while the field holds it. A new one is attached to the foreground
        // activity reported by ActivityLifecycle, or to this activity when none is known.
        if (progressDialog == null) {
            Activity currentActivity = ActivityLifecycle.getInstance().getCurrentActivity();
            if (currentActivity == null) {
                Log.logger().debug(" >> showLoadingView currentActivity is null");
                currentActivity = this;
            }
            Log.logger().debug(" >> showLoadingView create dialog");
            progressDialog = new MProgressDialog(currentActivity, false);
            progressDialog.show("");
        } else {
            if (!progressDialog.isShowing()) {
                Log.logger().debug(" >> showLoadingView show dialog");
                progressDialog.show("");
            }
        }
    }

    @Override
    public void hideLoadingView() {
        try {
            // detachDevice runs only when a dialog was actually showing, so a second
            // hideLoadingView call finds a null field and does not detach again.
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.logger().debug(" >> dismissLoadingDialog dismiss!");
                progressDialog.dismiss();
                presenter.detachDevice();
            }
        } catch (final Exception e) {
            Log.logger().error(" >> dismissLoadingDialog dismiss exception, err = ", e);
        } finally {
            // Clearing the field in finally, even after an exception, makes the next
            // showLoadingView build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void showOpenFailed() {
        // Uses the localized loading_fail text, with the bundled string resource passed as the
        // fallback.
        final String toast = CommonUtil.localizationCommon("loading_fail", getString(R.string.device_kit_device_load_failed));
        new MToast(this, toast);
        finish();
    }

    @Override
    public void jumpToDetailView(final String url) {
        Log.logger().debug(" >> jumpToDetailView url={}", url);
        // finish follows the jump, so this redirect screen does not stay behind the opened page.
        VirtualDomain.getInstance().goToPage(url);
        finish();
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context with LocalManageUtil before the activity uses it, so getString
        // and the layout resolve in the locale it sets.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
