/*
 * Hosts the main Flutter page inside MultiEnginesContainer and lets Flutter pages veto the system
 * back button. provideFlutterEngine gathers login, family and settings values from storage into a
 * string map for the engine's start route. configureFlutterEngine opens a BasicMessageChannel on
 * which pages register or cancel interest in back presses. onBackPressed forwards a press to the
 * most recently registered page and falls back to the normal back action when that page does not
 * claim it. Lifecycle hooks also keep the status bar transparent with dark icons, pin the font
 * scale to 1.0 and forward activity results to ActivityResultManager.
 */
package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.model.FlutterModelData;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpFlutterMainActivity extends MultiEnginesContainer implements BasicMessageChannel.MessageHandler {
    private static final String INTERCEPT_SYSTEM_BACK = "interceptSystemBack";
    private static final String CANCEL_INTERCEPT_SYSTEM_BACK = "cancelInterceptSystemBack";
    public static final String TAG = "UpCommonMainActivity";
    /**
     * This is true from the start of onCreate until super.onDestroy returns, and it is shared by
     * all instances because it is static.
     */
    public static boolean isRunning;

    private BasicMessageChannel messageChannel;
    /**
     * Holds the names of pages that asked to intercept back presses, with the latest at index 0.
     * It is changed from onMessage and from the asynchronous reply in onBackPressed while
     * onBackPressed reads it.
     */
    private CopyOnWriteArrayList<String> interceptPageNameList = new CopyOnWriteArrayList<>();
    private FlutterModelData data;
    /**
     * This value is ORed into the decor view's system UI visibility flags in
     * setSystemChromeSystemUIOverlayStyle and navigationBarStatusKeepForMeizu.
     */
    public static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "UpCommonMainActivity create");
        // The flag is raised before super.onCreate, so code that runs during the base class's
        // creation already sees it as true.
        isRunning = true;
        super.onCreate(savedInstanceState);

        data = FlutterBoostInit.getData();
        checkOppoColorOs();
        transparentStatusBar();
    }

    /**
     * Only the LOGGED_IN state counts; any other login state returns false.
     */
    public static boolean isLogin() {
        return UpUserLoginState.LOGGED_IN == UpUserDomainInjection.provideUserDomain().getLoginState();
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // Every value is stored as a string. Booleans and ints go through String.valueOf, so true
        // becomes "true" and -1 becomes "-1".
        HashMap<String, String> dataMap = new HashMap<>();
        //语音控制开关
        boolean b = UpStorageInjection.INSTANCE.getStorage().getBooleanValue("voice_assistant_server_switch", false);
        //用户手动开启语音控制开关
        boolean b1 = UpStorageInjection.INSTANCE.getStorage().getBooleanValue("voice_assistant_user_switch", true);
        //设备联网模式
        int netType = UpStorageInjection.INSTANCE.getStorage().getIntValue("netType_9.0.0", 1);
        //哀悼模式
        int int2 = UpStorageInjection.INSTANCE.getStorage().getIntValue("uplus_mourning_mode_enable_status", 1);
        String string = UpStorageInjection.INSTANCE.getStorage().getStringValue("uplus_mourning_mode_status_string", "");
        //品牌
        String stringValue = UpStorageInjection.INSTANCE.getStorage().getStringValue("smart_home_app_brand", "haier");
        //国家码
        String country_code = UpStorageInjection.INSTANCE.getStorage().getStringValue("sea_country_code", "");
        //游客模式
        String isGuestMode = "isGuestMode";
        boolean b2 = UpStorageInjection.INSTANCE.getStorage().getBooleanValue(isGuestMode, false);
        boolean logined = isLogin();
        // With the default netType of 1, device_user is sent as "true"; any other stored number
        // gives "false".
        boolean is_device_page_remember = netType == 1;
        // The mourning flag is inverted from storage: a stored 0 sends "true", and the default 1
        // sends "false".
        boolean uplus_mourning_mode_enable_status = int2 == 0;
        String userId = "";
        String familyId = "";
        String familyName = "";
        // This stays -1 when the user is logged out or has no user object; a logged-in user
        // without a stored value gets 1.
        int quickOrDeviceTab = -1;
        String whole_house = "";
        String whcard_sort = "";
        String scene_list = "";
        String splash_page_data = "";
        String splash_page_picture = "";
        if (logined) {
            User user = UpUserDomainInjection.provideUserDomain().getUser();
            if (null != user) {
                userId = user.uHomeUserId();
                // Per-user keys end in the user id, and per-family keys below end in
                // familyId_userId. For user u1 in family f1, the sort key is "whcard_sort_f1_u1".
                quickOrDeviceTab = UpStorageInjection.INSTANCE.getStorage().getIntValue("quick_or_device_tab_" + userId, 1);
                splash_page_data = UpStorageInjection.INSTANCE.getStorage().getStringValue("flutter_main_splash_data_" + userId, "");
                splash_page_picture = UpStorageInjection.INSTANCE.getStorage().getStringValue("flutter_main_splash_picture_" + userId, "");
                Family family = UpUserDomainInjection.provideUserDomain().getUser().getCurrentFamily();
                if (null != family) {
                    familyId = family.familyId();
                    whcard_sort = UpStorageInjection.INSTANCE.getStorage().getStringValue("whcard_sort_" + familyId + "_" + userId, "");
                    scene_list = UpStorageInjection.INSTANCE.getStorage().getStringValue("scene_list_" + familyId + "_" + userId, "");
                    whole_house = UpStorageInjection.INSTANCE.getStorage().getStringValue("whole_house_" + familyId + "_" + userId, "");
                    FamilyInfo info = UpUserDomainInjection.provideUserDomain().getUser().getCurrentFamily().getInfo();
                    if (info != null) {
                        familyName = info.getFamilyName();
                    }
                }
            }
        }
        dataMap.put("whole_house", whole_house );
        dataMap.put("country_code", country_code);
        //用户id
        dataMap.put("userId", userId);
        //家庭id
        dataMap.put("familyId", familyId);
        //家庭名称
        dataMap.put("familyName", familyName);
        dataMap.put("quick_or_device_tab", String.valueOf(quickOrDeviceTab));
        dataMap.put("whcard_sort", whcard_sort);
        dataMap.put("scene_list", scene_list);
        //品牌
        dataMap.put("smart_home_app_brand", stringValue);
        //是否登录
        dataMap.put("is_logined", String.valueOf(logined));
        //其他
        dataMap.put("voice_assistant_server_switch", String.valueOf(b));
        dataMap.put("voice_assistant_user_switch", String.valueOf(b1));
        dataMap.put("device_user", String.valueOf(is_device_page_remember));
        dataMap.put("uplus_mourning_mode_enable_status", String.valueOf(uplus_mourning_mode_enable_status));
        dataMap.put("uplus_mourning_mode_status_string", string);
        dataMap.put("flutter_main_splash_data", splash_page_data);
        dataMap.put("isGuestMode", String.valueOf(b2));
        dataMap.put("flutter_main_splash_picture", splash_page_picture);

        return super.initUpCustomFlutterEngine(context, dataMap, "flutter://index.html");
    }

    @Override
    public void onResume() {
        super.onResume();
        setSystemChromeSystemUIOverlayStyle(this);
        navigationBarStatusKeepForMeizu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to ActivityResultManager, so that other components waiting on
        // startActivityForResult receive them.
        ActivityResultManager.getInstance().sendActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest launch intent
        // instead of the one that created the activity.
        setIntent(intent);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        //初始化platform与Dart之间的通信通道, 用Flutter -> Native之间的通信
        messageChannel = new BasicMessageChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "BasicMessageChannel.onBackPressed", StandardMessageCodec.INSTANCE);
        //设置一个消息回调，在这个回调中处理Flutter -> Native传递过来的信息
        messageChannel.setMessageHandler(this);
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        Log.d(TAG, "onMessage message=" + message);
        try {
            final Map<String, String> msg = (Map<String, String>) message;
            // A null message or a failed cast is answered with "error=..." instead of propagating.
            // An action matching neither constant is answered with null.
            if (msg == null) {
                throw new Exception("message is null!");
            }

            String action = msg.get("action");
            String pageName = msg.get("pageName");

            if (INTERCEPT_SYSTEM_BACK.equals(action)) {
                Log.d(TAG, "onMessage " + "add pageName=" + pageName);
                // Removing before inserting keeps each page name in the list once and moves it to
                // the front. If the list is [B, A], intercepting A gives [A, B].
                interceptPageNameList.remove(pageName);
                interceptPageNameList.add(0, pageName);
                reply.reply("intercept success");

            } else if (CANCEL_INTERCEPT_SYSTEM_BACK.equals(action)) {
                // Cancelling a page that is not in the list still gets the success reply.
                if (interceptPageNameList.contains(pageName)) {
                    Log.d(TAG, "onMessage " + "remove pageName=" + pageName);
                    interceptPageNameList.remove(pageName);
                }
                reply.reply("cancel intercept success");
            } else {
                reply.reply(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "onMessage error=" + e);
            reply.reply("error=" + e);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Only the front page is asked. For example, with [A, B], A is sent an onBackPressed
        // message and B is not contacted.
        if (!interceptPageNameList.isEmpty()) {
            String pageName = interceptPageNameList.get(0);
            Log.d(TAG, "onBackPressed " + "send to pageName=" + pageName);

            HashMap<String, String> value = new HashMap<>();
            value.put("action", "onBackPressed");
            value.put("pageName", pageName);
            //发送消息
            messageChannel.send(value, new BasicMessageChannel.Reply() {
                @Override
                public void reply(Object reply) {
                    // A reply starting with "intercept" means the page handled the press, so
                    // nothing more happens. A null reply or any other text removes that page from
                    // the list and runs the default back action.
                    if (reply == null || !reply.toString().startsWith("intercept")) {
                        interceptPageNameList.remove(pageName);
                        onBackExecute();
                    }
                }
            });

        } else {
            onBackExecute();
        }
    }

    /**
     * This hook reaches the platform back behaviour directly, bypassing the intercept check in
     * onBackPressed.
     */
    protected void onBackExecute() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // resets the font scale to the default
        getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // When the font scale differs from 1.0, the whole configuration is reset with
        // setToDefaults, not only the font scale.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void transparentStatusBar() {
        try {
            Window window = getWindow();
            if (window == null) {
                Log.d(TAG, "transparentStatusBar window is null return");
                return;
            }

            // Drawing the system bar background is what lets the transparent status bar color take
            // effect. The layout flags below let the Flutter content extend under the status bar
            // while keeping insets stable.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } catch (Exception e) {
            //异常不处理
            e.printStackTrace();
        }
    }

    private void checkOppoColorOs() {
        try {
            // The system property is read through FlutterUtil, and any exception is printed and
            // ignored.
            String os = FlutterUtil.getSystemProperty("ro.build.version.opporom", "");
            if (!TextUtils.isEmpty(os)) {
                os.toLowerCase().contains("v3.0");
            }
        } catch (Exception e) {
            //异常不处理
            e.printStackTrace();
        }

    }

    private void setSystemChromeSystemUIOverlayStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // The current flags are read first so that the additions below are ORed in without
            // clearing flags set earlier, such as the fullscreen layout flags from
            // transparentStatusBar.
            int flags = decorView.getSystemUiVisibility();//get the current flag

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT; //enable the changing of navigation icon tint flag
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            // The light status bar flag asks for dark status bar icons. It is set on every
            // onResume because the system or the Flutter side may reset it.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //enable the changing of status icon tint flag

            window.setNavigationBarColor(Color.TRANSPARENT);
            decorView.setSystemUiVisibility(flags); //set the flag again.

        } catch (Exception e) {
            //异常不处理
            e.printStackTrace();
        }
    }

    /**
     * Keeps the light navigation bar flag on Meizu devices running Android 10.
     */
    private void navigationBarStatusKeepForMeizu() {
        // This applies only when the manufacturer check matches and the SDK is exactly Android 10
        // (API 29).
        if (isMeizu() && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            Window window = this.getWindow();
            if (window == null) {
                return;
            }
            int optionsFlags = window.getDecorView().getSystemUiVisibility();
            optionsFlags |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT; //enable the changing of navigation icon tint flag
            window.getDecorView().setSystemUiVisibility(optionsFlags);
        }
    }

    private boolean isMeizu() {
        // The match ignores case and accepts any manufacturer string that contains "meizu".
        return Build.MANUFACTURER.toLowerCase().contains("meizu");
    }
}
