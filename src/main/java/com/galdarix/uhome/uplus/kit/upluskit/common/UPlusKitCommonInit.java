/*
 * Connects the kit's push, logging, resource and page-trace services to the user domain when the
 * app starts. The init method stores the application and builds the notify helper, then runs the
 * setup steps in a fixed order. One user-domain listener passes each action string to three
 * handlers. Together they broadcast notifications through UPNotifyHelper, update or reset the user
 * id held by the log and resource settings, and register or unregister the device with PushCenter.
 * The page-trace provider reads user ids from the user domain each time it is queried.
 */
package com.galdarix.uhome.uplus.kit.upluskit.common;

import android.app.Application;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplog.core.UpLoggerManager;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.kit.upluskit.entity.UPPushConfig;
import com.galdarix.uhome.uplus.kit.upluskit.entity.UPResourceConfig;
import com.galdarix.uhome.uplus.kit.upluskit.helper.UPNotifyHelper;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.PushEventReceiver;
import com.galdarix.uhome.uplus.page.trace.PageTraceInjection;
import com.galdarix.uhome.uplus.page.trace.provider.PageTraceUserDataProvider;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.presentation.download.SpecifyResourceVersionPatcher;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.model.api.PushAbilityAction;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.HashSet;
import java.util.Set;

public class UPlusKitCommonInit implements UPlusKitInit<UPlusKitCommonInitParam> {

    public static final String INIT_KEY = "up_common_init";

    /**
     * Set at the start of init; the push receiver registration and the preset resource task both
     * depend on it.
     */
    private Application application;

    /**
     * Created in init; the user-domain listener callbacks use it, so it has to exist before the
     * listener is registered.
     */
    private UPNotifyHelper notifyHelper;

    @Override
    public void init(Application application, UPlusKitEnvironment environment, UPlusKitCommonInitParam param) {
        this.application = application;
        this.notifyHelper = new UPNotifyHelper(application);
        // The setup steps run in this order so that the application and notify helper are already
        // assigned before any step or the listener uses them.
        registerLogicPatch();
        initPushSetting();
        initLogSetting();
        initResourceSetting();
        initUserDomainSetting();
        initPageTraceSetting();
    }

    private void registerLogicPatch() {
        UPResourceConfig resourceConfig = UpConfigManager.getInstance().optConfigData("Resource", UPResourceConfig.class);
        // A missing Resource config counts the same as a disabled page-merge download, and in both
        // cases the version patcher is registered.
        boolean isEnable = resourceConfig != null && resourceConfig.isDownloadPageMerge();
        if (!isEnable) {
            VirtualDomain.getInstance().getSettings().registerLogicPatch(SpecifyResourceVersionPatcher.getInstance());
        }
    }

    /**
     * Listens for local new-message broadcasts through PushEventReceiver, and re-registers push
     * with the server on every language change, using the abilities read from config.
     */
    private void initPushSetting() {
        //注册广播
        LocalBroadcastManager.getInstance(application).registerReceiver(new PushEventReceiver(), new IntentFilter("com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE"));
        //设置语言切换监听
        Settings.getInstance().setLanguageChangeListener(language -> registerPushidToIotServer());
    }

    private void initPageTraceSetting() {
        // The provider is an instance field initializer, so it already exists when init runs this
        // step.
        PageTraceInjection.provideManager().setUserDataProvider(pageTraceUserDataProvider);
    }

    /**
     * Copies the current user's id into the log settings, or leaves it unchanged when nobody is
     * logged in, then lets the logger check for pending log files and crash uploads.
     */
    private void initLogSetting() {
        //set userId
        setUpLogUserId(fetchUserId());
        //check need to upload log flie
        UpLoggerInjection.provideManager().checkNeedToUploadLogFiles();
        //check need to upload log when uncaught exception
        UpLoggerInjection.checkExceptionForUpload();
    }

    /**
     * Registers the listener before starting the token refresh, so a refresh that finishes quickly
     * still reaches the handlers; the refresh runs on the AsyncTask pool, off the caller's thread.
     */
    private void initUserDomainSetting() {
        //register userdomain listener
        registerUserDomainListener();
        //auto refresh token
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> UpUserDomainInjection.provideUserDomain().autoRefreshToken(null));
    }

    private void initResourceSetting() {
        // The resource user id is set synchronously, while extracting the preset package happens
        // on the thread pool and its result is only logged.
        setUpResourceUserId(fetchUserId());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            UpResourceInjection.presetResPkg(application, result -> UPlusKitLog.logger().info("presetResPkg result= {}", result));
        });
    }

    private void setUpLogUserId(String uhomeUserId) {
        // A null id changes nothing, so logout paths pass "0" explicitly to overwrite the previous
        // id.
        if (UpLoggerInjection.provideManager() != null && null != uhomeUserId) {
            UpLogSettings upBaseLogSettings = UpLoggerManager.getInstance().getUpLogSettings();
            if (upBaseLogSettings != null) {
                upBaseLogSettings.setUserId(uhomeUserId);
            }
        }
    }

    private void setUpResourceUserId(String uhomeUserId) {
        UpResourceManager.Settings resourceSettings = UpResourceInjection.provideSettings();
        if(resourceSettings != null) {
            // A null id is stored as an empty string, the same value the logout and invalid-token
            // paths set.
            resourceSettings.setUserId(uhomeUserId != null ? uhomeUserId : "");
        }
    }

    //获取登录用户的userId
    private String fetchUserId() {
        // Reads the id from the user's info object, whereas getUserIdForUserDomain reads the
        // ucUserId from the auth data; the token-refresh path uses the auth-data source.
        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (user == null || user.getInfo() == null) {
            return null;
        }
        return user.getInfo().getUserId();
    }

    private String getUserIdForUserDomain() {
        UpUserDomain userDomain = UpUserDomainInjection.provideUserDomain();
        if(userDomain == null) {
            return null;
        }
        AuthData data = UpUserDomainInjection.provideUserDomain().getAuthData();
        return data != null ? data.getUcUserId() : null;
    }

    private void registerUserDomainListener() {
        // Every action reaches all three handlers in order, and isSync is ignored. An action can
        // match in more than one handler: for example, onTokenInvalid resets ids in the first and
        // unregisters push in the third.
        UpUserDomainInjection.provideUserDomain().registerListener((action, isSync) -> {
            UPlusKitLog.logger().info("registerUserDomainListener receive action{}:", action);
            handleListenerPart1(action);
            handleListenerPart2(action);
            handleOtherListener(action);
        });
    }

    private void handleOtherListener(String action) {
        //如果token无效或登录在别的设备上,则注销PushCenter监听
        if (matchAction(action, "onTokenInvalid", "onTokenMismatchDevice")) {
            if (PushCenter.getInstance() != null) {
                PushCenter.getInstance().unRegister(null);
            }
        }
    }

    /**
     * Returns true at the first target equal to the action, so matchAction(action,
     * "onTokenInvalid", "onTokenMismatchDevice") is true for either string, and false when no
     * targets are given.
     */
    private boolean matchAction(String action, String... targets) {
        if (targets == null || targets.length == 0) {
            return false;
        }

        for (String target : targets) {
            if (UpBaseHelper.equals(action, target)) {
                return true;
            }
        }

        return false;
    }

    private void handleListenerPart1(String action) {
        // A switch on a String needs a non-null action; if it throws here, the later handlers for
        // that action do not run.
        switch (action) {
            case "onRefreshUserSuccess":
                notifyHelper.notifyMessage("UserInfoRefreshedCompat");
                break;
            case "onLogOut":
                // "0" and "" act as the logged-out user ids for logging and resources
                // respectively.
                setUpLogUserId("0");
                setUpResourceUserId("");
                notifyHelper.notifyMessage("UserLogout");
                break;
            case "onRefreshTokenSuccess":
                // After a token refresh, push is registered again with the configured abilities,
                // then the new ucUserId from the auth data is pushed into the log and resource
                // settings.
                registerPushidToIotServer();
                notifyHelper.notifyMessage("UserTokenRefreshed");
                String userId = getUserIdForUserDomain();
                setUpLogUserId(userId);
                setUpResourceUserId(userId);
                break;
            case "onTokenMismatchDevice":
            case "onTokenInvalid":
                setUpLogUserId("0");
                setUpResourceUserId("");
                break;
            case "onWillLogOut":
                if (PushCenter.getInstance() != null) {
                    PushCenter.getInstance().unRegister(null);
                }
                // Push is unregistered first, then the listener thread is held for a short pause
                // before logout continues.
                delaySomeTimeAfterOnWillLogOut();
                break;
            default:
                break;
        }
    }

    private void registerPushidToIotServer() {
        if (PushCenter.getInstance() != null) {
            PushCenter.getInstance().register(readAbilitiesFromConfig(), null);
        }
    }

    /**
     * Builds the set of push abilities from the Push config. It returns an empty set when the
     * config or its list is absent, skips blank entries, and logs and drops any name that is not
     * exactly an enum constant, since valueOf is case-sensitive. Duplicate names collapse into one
     * entry in the HashSet.
     */
    private Set<PushAbilityAction> readAbilitiesFromConfig() {
        Set<PushAbilityAction> result = new HashSet<>();
        UPPushConfig config = UpConfigManager.getInstance().optConfigData("Push", UPPushConfig.class);
        if(config == null || config.getRegisterAbilities() == null) {
            UPlusKitLog.logger().info("UPPush config, no push RegisterAbilities have configured");
            return result;
        }
        for(String ability : config.getRegisterAbilities()) {
            if(TextUtils.isEmpty(ability)) {
                continue;
            }
            PushAbilityAction enumAbility = null;
            try {
                enumAbility = PushAbilityAction.valueOf(ability);
            } catch (Exception e) {
                UPlusKitLog.logger().warn("UPPush config, push config {} convert error ", ability, e);
            }
            if(enumAbility != null) {
                result.add(enumAbility);
            }
        }
        UPlusKitLog.logger().info("UPPush config, app configured push RegisterAbilities is {}", result);
        return result;
    }

    private void delaySomeTimeAfterOnWillLogOut() {
        try {
            // Blocks the calling thread for 500 ms; if interrupted, the stack trace is printed and
            // the method returns early.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns data-refresh actions into named notifications; a room-list change is also sent to H5
     * with an empty payload.
     */
    private void handleListenerPart2(String action) {
        switch (action) {
            case "onRefreshDeviceListSuccess":
                notifyHelper.notifyMessage("UserDeviceListChange");
                break;
            case "onRefreshFamilyListSuccess":
                notifyHelper.notifyMessage("UserFamilyListChange");
                break;
            case "onCurrentFamilyChanged":
                notifyHelper.notifyMessage("UserCurrentFamilyChange");
                break;
            case "onRefreshFamilyDetailSuccess":
                notifyHelper.notifyMessage("FamilyDetailRefreshed");
                break;
            case "onCurrentFamilyRoomListChange":
                notifyHelper.notifyMessage("UserCurrentFamilyRoomListChange");
                notifyHelper.sendMessageToH5("UserCurrentFamilyRoomListChange", "");
                break;
            case "onRefreshCompleted":
                notifyHelper.notifyMessage("UserRefreshCompleted");
                break;
            default:
                break;
        }
    }

    /**
     * Supplies page tracing with ids that are read fresh on each call, so the values follow login
     * and logout without any extra wiring.
     */
    private PageTraceUserDataProvider pageTraceUserDataProvider = new PageTraceUserDataProvider() {
        @Override
        public String getUserId() {
            // Returns null before the user domain is initialized or when there is no auth data. A
            // NullPointerException during the read is caught, the login state is logged, and null
            // is returned.
            if(!UpUserDomainInjection.isInitialized()) {
                return null;
            }
            if(UpUserDomainInjection.provideUserDomain().getAuthData() == null) {
                return null;
            }
            try {
                return UpUserDomainInjection.provideUserDomain().getAuthData().getUHomeUserId();
            } catch (NullPointerException e) {
                UpUserLoginState state = UpUserDomainInjection.provideUserDomain().getLoginState();
                UPlusKitLog.logger().info(" getUserId NullPointerException  UpUserLoginState = {} ", state);
            }
            return null;
        }

        @Override
        public String getUserCenterId() {
            // Same guards as getUserId, but this reads the user-center id from the user's info
            // object instead of the auth data.
            if(!UpUserDomainInjection.isInitialized()) {
                return null;
            }
            if(UpUserDomainInjection.provideUserDomain().getUser() == null || UpUserDomainInjection.provideUserDomain().getUser().getInfo() == null) {
                return null;
            }
            try {
                return UpUserDomainInjection.provideUserDomain().getUser().getInfo().getUserId();
            } catch (NullPointerException e) {
                UpUserLoginState state = UpUserDomainInjection.provideUserDomain().getLoginState();
                UPlusKitLog.logger().info(" getUserCenterId NullPointerException loginState {} ", state);
            }
            return null;
        }

        @Override
        public String getAppChannelId() {
            return AppUtils.getAppChannel();
        }
    };
}
