/*
 * Developer settings screen that fills labels with build, server environment, user, push, crash
 * and WebView identifiers. Checkboxes and buttons toggle logging, gray-mode test data and H5 test
 * mode, clear or query locally installed resources, open typed links or fixed test packages, and
 * reach the test and crash screens. Settings are written straight into AppUtils, the logger,
 * AppProperties and storage. The full-log and test-data toggles end the process two seconds later
 * through existApp, while the debug toggle only asks for a restart. The screen also pins font
 * scale to the default.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarix.uhome.upbase.util.AppProperties;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplus.bind.asia.BindClientKt;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.CrashUniqueIdUtil;
import com.galdarix.uhome.uplus.seasia.utils.DebugUtils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DebugActivity extends Activity {

    /**
     * Resource package picked in the spinner. It stays null until the selection callback runs, and
     * the go button refuses to navigate while it is null or empty.
     */
    private String selectResName;
    /**
     * System property read by getFirebaseDebug. The Firebase checkbox is ticked only when its
     * value equals this app's package name.
     */
    private static final String FIREBASE_ANALYTICS_PROP = "debug.firebase.analytics.app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_debug_activity);
        initView();
    }

    /**
     * Wires every control once from onCreate. Each checkbox gets its current value before its
     * listener is attached, so the initial setChecked never fires that listener.
     */
    private void initView() {

        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        findViewById(R.id.uplus_main_btn_test).setOnClickListener(v -> {
            startActivity(new Intent(DebugActivity.this, TestActivity.class));
        });

        findViewById(R.id.uplus_main_btn_clear_resource).setOnClickListener(v -> {
            clearUpResource();
        });
        findViewById(R.id.bt_rxjava).setOnClickListener(v -> rxUndeliverableException());

        CheckBox mDebugCheckBox = findViewById(R.id.uplus_main_cb_debug);
        mDebugCheckBox.setChecked(AppUtils.isDebug());
        // Turning debug on or off updates console logging, DebugUtils and AppUtils, and stores
        // "ON" or "OFF" under debug/dev_mode_state. The process keeps running; the toast only asks
        // the user to restart.
        mDebugCheckBox.setOnCheckedChangeListener((button, checked) -> {
            UpLoggerInjection.enableConsoleLog(checked);
            DebugUtils.setLogDebug(DebugActivity.this, checked);
            AppUtils.setDebug(checked);
            String devMode = checked ? "ON" : "OFF";
            UpStorageInjection.INSTANCE.getStorage().putStringValue("debug/dev_mode_state", devMode);
            showRestartToast();
        });

        CheckBox mFullLogCheckBox = findViewById(R.id.uplus_main_cb_full_log);
        mFullLogCheckBox.setChecked(UpLoggerInjection.getFullLogsStatus());
        mFullLogCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Full logging is applied, then the toast is shown, then the app exits itself two
            // seconds later.
            UpLoggerInjection.enableFullLogs(isChecked);
            showRestartNowToast();
            existApp();
        });

        CheckBox mResourceTestCheckBox = findViewById(R.id.uplus_main_cb_resource_test_data);
        mResourceTestCheckBox.setChecked(AppUtils.isGrayMode());
        mResourceTestCheckBox.setOnCheckedChangeListener((button, checked) -> {
            // Gray mode is saved first. A failure from BindClientKt is printed and ignored, so the
            // toast and the exit still happen.
            AppUtils.setGrayMode(checked);
            try {
                BindClientKt.setTestDataEnable(checked);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showRestartNowToast();
            existApp();
        });

        CheckBox mH5TestModeCheckBox = findViewById(R.id.uplus_main_cb_test_mode);
        // H5 test mode is only stored in AppProperties, with no toast and no restart. It defaults
        // to off when the key is absent.
        mH5TestModeCheckBox.setChecked(AppProperties.getBoolean("h5-test-mode-enabled", false));
        mH5TestModeCheckBox.setOnCheckedChangeListener((button, checked) -> {
            AppProperties.putBoolean("h5-test-mode-enabled", checked);
        });

        setupFirebaseDebug();
        setupUrlTest();
        setupTestResource();
        setupResourceVersionQuery();

        TextView vVersion = findViewById(R.id.uplus_main_tv_version);
        vVersion.setText(getString(R.string.main_version_code, AppUtils.getVersionCode()));

        TextView vVersionName = findViewById(R.id.uplus_main_tv_version_name);
        vVersionName.setText(getString(R.string.main_version_name, AppUtils.getVersionName()));

        setupEnv();
        setupUserId();
        setupIdentify();
        setupZoneInfo();
        setupClientId();
        setupPushId();
        setupCrashUniqueId();
        setupWebViewVersion();

        findViewById(R.id.tv_test_crash).setOnClickListener(
            v -> startActivity(new Intent(this, CrashDebugActivity.class))
        );
    }

    /**
     * Maps the server environment to a label. SC, YS and LT each cover both their EV_ and SE_ASIA_
     * constants, EV_YZ has its own label, and any other value shows the unknown label.
     */
    private void setupEnv() {
        TextView vEnv = findViewById(R.id.uplus_main_tv_env);
        ServerEnv env = AppUtils.getServerEnv();
        switch (env) {
            case EV_SC:
            case SE_ASIA_SC: {
                vEnv.setText(R.string.main_env_sc);
                break;
            }
            case EV_YS:
            case SE_ASIA_YS: {
                vEnv.setText(R.string.main_env_ys);
                break;
            }
            case EV_LT:
            case SE_ASIA_LT: {
                vEnv.setText(R.string.main_env_lt);
                break;
            }
            case EV_YZ: {
                vEnv.setText(R.string.main_env_yz);
                break;
            }
            default: {
                vEnv.setText(R.string.main_env_unknown);
                break;
            }
        }
    }

    private void setupUserId() {
        TextView vUserId = findViewById(R.id.uplus_main_tv_user_id);
        String userId = "";
        // Any exception while reading auth data is printed and swallowed, leaving userId empty so
        // the label still renders. A null AuthData also gives an empty id.
        try {
            AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
            userId = authData == null ? "" : authData.getUcUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vUserId.setText(getString(R.string.main_user_id, userId));
    }

    private void setupIdentify() {
        TextView vIdentify = findViewById(R.id.uplus_main_tv_identify);
        // A logged-out user gets an empty label without the user domain being queried.
        if (!AuthHelper.isLogin()) {
            vIdentify.setText(getString(R.string.main_identify, ""));
            return;
        }
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        String identify = authData == null ? "" : authData.getIdentify();
        // Only the exact string "1" selects the first label. Any other value, including the empty
        // string used for a null AuthData, selects the second.
        identify = "1".equals(identify) ? "增量用户" : "存量用户";
        vIdentify.setText(getString(R.string.main_identify, identify));
    }

    private void setupZoneInfo() {
        TextView vZoneInfo = findViewById(R.id.uplus_main_tv_zone_info);
        if (!AuthHelper.isLogin()) {
            vZoneInfo.setText(getString(R.string.main_zone_info, ""));
            return;
        }
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        String zoneInfo = authData == null ? "" : authData.getZoneInfo();
        String country = CountryUtil.getCountryName(zoneInfo);
        // Falls back when CountryUtil finds no name: first to the raw zone string, then to the
        // unknown placeholder if that is empty too. For example, a zone "XY" with no known name is
        // shown as "XY (XY)", and a missing zone as the placeholder followed by "()".
        if (TextUtils.isEmpty(country)) {
            if (TextUtils.isEmpty(zoneInfo)) {
                country = "未知";
            } else {
                country = zoneInfo;
            }
        }
        vZoneInfo.setText(getString(R.string.main_zone_info, country + " (" + zoneInfo + ")"));
    }

    private void setupClientId() {
        TextView vClientId = findViewById(R.id.uplus_main_tv_client_id);
        vClientId.setText(getString(R.string.main_client_id, ClientId.getInstance().get()));
    }

    private void setupPushId() {
        TextView vPushId = findViewById(R.id.uplus_main_tv_push_id);
        // A null PushCenter instance shows an empty push id instead of failing.
        String pushId = PushCenter.getInstance() != null ? PushCenter.getInstance().getPushId() : "";
        vPushId.setText(getString(R.string.main_push_id, pushId));
    }

    private void setupCrashUniqueId() {
        TextView vCrashUniqueId = findViewById(R.id.uplus_main_tv_crash_unique_id);
        vCrashUniqueId.setText(getString(R.string.main_crash_unique_id, CrashUniqueIdUtil.getCrashUniqueId(this)));
    }

    private void setupWebViewVersion() {
        TextView vWebViewVersion = findViewById(R.id.uplus_main_tv_web_view_version);
        vWebViewVersion.setText(getString(R.string.main_web_view_version, CommonUtil.getWebViewVersion(this)));
    }

    private void clearUpResource() {
        // cleanLocalData reports through a callback; the result is logged and turned into a
        // success or failure toast.
        UpResourceInjection.provideManager().cleanLocalData(result -> {
            Log.logger().debug("clearUpResource: {}", result);
            new MToast(DebugActivity.this, result.isSuccessful() ? "清理成功" : "清理失败");
        });
    }

    private void showRestartToast() {
        new MToast(DebugActivity.this, R.string.main_tip_need_restart_app);
    }

    private void showRestartNowToast() {
        new MToast(DebugActivity.this, R.string.main_tip_restart_app_now);
    }

    private void existApp() {
        // A Handler created this way binds to the calling thread's looper, which here is the UI
        // thread of the click listener.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // After 2000 ms this destroys the activities tracked by ActivityLifecycle and then
                // calls System.exit(0). The delay keeps the preceding toast on screen for two
                // seconds.
                ActivityLifecycle.getInstance().destroyActivities();
                System.exit(0);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources first resets a non-default font scale before super handles the new
        // configuration.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1 resets the whole configuration to defaults, not just
        // fontScale. It then writes that back into these Resources, so the screen always renders
        // at the default scale.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//重置
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    private void setupFirebaseDebug(){
        CheckBox cbFirebaseDebug = findViewById(R.id.uplus_main_cb_firebase_debug);
        boolean isFirebaseDebug = getFirebaseDebug();
        cbFirebaseDebug.setChecked(isFirebaseDebug);
        // Disabled, so the box only displays the property state and cannot be toggled.
        cbFirebaseDebug.setEnabled(false);
    }

    private boolean getFirebaseDebug(){
        // An unset property yields the "" default, which never equals the package name, so the
        // result is false.
        String value = CommonUtil.getProp(FIREBASE_ANALYTICS_PROP,"");
        Log.logger().debug("getFirebaseDebug value="+value);
        return value.equals(this.getPackageName()) ;
    }

    private void setupUrlTest() {
        View btnGo = findViewById(R.id.btn_go_url);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etUrl = findViewById(R.id.et_url);
                String url = etUrl.getText().toString();
                // Empty input is ignored; any other text is passed unchanged to VirtualDomain.
                if(TextUtils.isEmpty(url)){
                    return;
                }
                VirtualDomain.getInstance().goToPage(url);
            }
        });
    }

    private void setupTestResource(){
        final Spinner spinner = findViewById(R.id.sp_resource_name);
        // Fixed resource package names; onItemSelected copies the chosen one into selectResName by
        // position.
        final String[] resName = new String[]{"uplusapiTestForAPP","uplusapiQualityTest","UPlusTestTool"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,resName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt("选择资源包名称");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectResName = resName[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btnGo = findViewById(R.id.btn_go_res);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(selectResName)){
                    new MToast(DebugActivity.this,"请选择资源包");
                    return;
                }
                VirtualDomain.getInstance().goToPage("mpaas://"+selectResName+"?transeformType=false");
            }
        });
    }

    private void setupResourceVersionQuery(){
        Button btnQuery = findViewById(R.id.btn_res_query);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etResName = findViewById(R.id.et_res_name);
                String resName = etResName.getText().toString();
                if(TextUtils.isEmpty(resName)){
                    new MToast(DebugActivity.this,"请输入资源包名称！");
                    return;
                }
                // Looks up the newest installed MPAAS package with the typed name. Null means it
                // is not installed and the label says so; otherwise its version is shown.
                UpResourceInfo info = UpResourceInjection.provideManager().getLatestInstalledInfo(UpResourceType.MPAAS,resName);
                TextView tvInfo = findViewById(R.id.tv_res_info);
                if(info==null){
                    tvInfo.setText(resName+"资源包版本：未安装！");
                }else{
                    tvInfo.setText(resName+"资源包版本："+info.getVersion());
                }
            }
        });
    }

    /**
     * Emits two errors from one create emitter. The first reaches onError and is printed. The
     * second arrives after the stream has terminated, so RxJava passes it to the global
     * RxJavaPlugins error handler instead of the observer.
     */
    private void rxUndeliverableException(){
        Observable
                .create((ObservableEmitter<Object> subscriber) -> {
                    subscriber.onError(new RuntimeException("1"));
                    subscriber.onError(new RuntimeException("2"));
                }).subscribe(new Observer<Object>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one returned by LocalManageUtil.setLocal before
        // the activity is attached. Resources and strings for this screen therefore come from that
        // context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
