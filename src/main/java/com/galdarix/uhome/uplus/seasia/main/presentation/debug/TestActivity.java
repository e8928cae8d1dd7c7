/*
 * Manual test screen for login, logout, device list refresh and link navigation through
 * VirtualDomain. Each button runs one call and reports the outcome through logs or a toast. The
 * screen pins font scale to the default in the same way as the debug screen.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.debug;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestActivity extends Activity {

    private Button btnUserCenter;
    private Button btnUserLogout;
    private Button btnDeviceList;
    private Button btnGotoPage;
    private EditText etLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_test_activity);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUserCenter = findViewById(R.id.btn_user_center);
        btnUserCenter.setOnClickListener(v -> {
            // Opens the login page only when no user is logged in; when a user is logged in, the
            // button does nothing.
            if (!AuthHelper.isLogin()) {
                VirtualDomain.getInstance().goToPage("mpaas://sealogin");
            }
        });

        btnUserLogout = findViewById(R.id.btn_user_logout);
        btnUserLogout.setOnClickListener((v) -> {
            // The logout result is only logged, at error level, and never shown to the user.
            UpUserDomainInjection.provideUserDomain().logOut(result -> {
                Log.logger().error("UpUserDomain logout : {}", result);
            });
        });

        btnDeviceList =findViewById(R.id.btn_device_list);
        btnDeviceList.setOnClickListener((v) -> {

            showToast("开始更新设备列表");
            // updateDeviceList(true) runs on the IO scheduler, and its result is delivered on the
            // main thread so the toasts can touch the UI.
            UpDeviceInjection.getInstance().getManager().updateDeviceList(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UpDeviceResult<List<UpDevice>> result) -> {
                    Log.logger().error("updateDeviceList : {}", result);
                    // Stays -1 when the refresh failed or returned a null list, so a failure shows
                    // as "-1"; a successful empty list shows 0.
                    int size = -1;
                    if(result.isSuccessful()){
                        List<UpDevice> uPDevices = result.getExtraData();
                        if(uPDevices != null){
                            size = uPDevices.size();
                        }
                    }
                    showToast("更新设备列表：" + size);
                }, error -> {
                    Log.logger().error(error.getMessage(), error);
                    // Stream errors show their message; a null message appears in the toast as the
                    // text "null" through string concatenation.
                    showToast("更新设备列表：" + error.getMessage());
                });
        });

        etLink = findViewById(R.id.et_link);
        btnGotoPage = findViewById(R.id.btn_go_to_page);
        btnGotoPage.setOnClickListener((v) -> {
            // The typed text goes to VirtualDomain as is, even when it is empty.
            String link = etLink.getText().toString();
            VirtualDomain.getInstance().goToPage(link);
        });

        findViewById(R.id.btn_test_about).setOnClickListener((view) -> {
            goToAbout();
        });
    }

    private void goToAbout(){
        // Fixed about-page link, opened through the same VirtualDomain navigation as typed links.
        String goLink = "http://app.example/about.html";
        VirtualDomain.getInstance().goToPage(goLink);
    }

    private void showToast(String msg) {
        new MToast(TestActivity.this, msg);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Same reset as in DebugActivity: any non-default font scale replaces the whole
        // configuration with defaults before the resources are returned.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//重置
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Attaches through the context returned by LocalManageUtil.setLocal, so this screen's
        // resources come from that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
