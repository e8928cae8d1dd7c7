/*
 * Reacts to user-domain events to keep navigation, the stored identify and event tracing in step
 * with the login session. Session-ending events clear the stored identify, destroy open
 * activities, open the login page and clear the trace user id. A token refresh sets the trace user
 * id if it is not yet set and may open the home page. When the identify has changed, the refresh
 * also stops uSDK and then opens RestartActivity. A user refresh fills a missing identify or zone
 * info in the auth data from the user info.
 */
package com.galdarix.uhome.uplus.seasia.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.seasia.google.entrance.AuthEntranceActivity;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.activity.AlexaCallbackActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.restart.RestartActivity;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.sedeviceinitkit.DeviceInjection;
import com.galdarix.uhome.uplus.sedeviceinitkit.IUSDKEventCallBack;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserDomainListener implements UpUserDomainListener {

    private static final String TAG = "UserDomainListener";

    private final Context context;

    /**
     * Makes updateEventTraceUserId set the trace user id at most once, until clearEventTrace
     * resets the flag on a session-ending event.
     */
    private AtomicBoolean alreadySetUserId = new AtomicBoolean(false);

    public UserDomainListener(Context context) {
        this.context = context;
        // A session already logged in at construction gets its trace user id now, so the first
        // token refresh does not set it again.
        if (AuthHelper.isLogin()) {
            updateEventTraceUserId();
        }
    }

    private void destroyActivities() {
        ActivityLifecycle.getInstance().destroyActivities();
    }

    private void gotoLoginRegisterPage() {
        VirtualDomain.getInstance().goToPage("mpaas://sealogin");
    }

    @Override
    public void onReceived(String event, UpUserDomain userDomain) {
        Log.logger().info("UserDomainListener receive {}", event);
        switch (event) {
            case "onLogInElsewhere":
            case "onTokenInvalid":
            case "onTokenMismatchDevice":
            case "onLogOut":
                // Clearing the stored identify first means that, after the next login,
                // checkUpdateIdentify finds storage empty, stores the new identify and returns
                // without stopping uSDK.
                clearIdentifyStorage();
                destroyActivities();
                gotoLoginRegisterPage();
                clearEventTrace();
                break;
            case "onRefreshTokenSuccess":
                updateEventTraceUserId();
                tryGotoMainPage();
                checkUpdateIdentify();
                break;
            case "onRefreshUserSuccess":
                tryUpdateAuthData();
                break;
            default:
                break;

        }
    }

    private void tryUpdateAuthData() {
        Log.logger().debug("UserDomainListener tryUpdateAuthData begin");
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        // Nothing is updated without auth data, nor when the auth data already has both identify
        // and zone info; if either is empty, the values are taken from the user info.
        if (authData==null) {
            return;
        }

        String identify = authData.getIdentify();
        String zoneInfo = authData.getZoneInfo();
        if (!TextUtils.isEmpty(identify) && !TextUtils.isEmpty(zoneInfo)) {
            return;
        }

        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (user==null) {
            return;
        }

        UserInfo userInfo = user.getInfo();
        if (userInfo==null) {
            return;
        }

        String userInfoIdentify = userInfo.getIdentify();
        String userInfoZoneInfo = userInfo.getZoneInfo();
        // Only when user info has both values: every auth field is copied into fresh args, so only
        // identify and zone info change.
        if (!TextUtils.isEmpty(userInfoIdentify) && !TextUtils.isEmpty(userInfoZoneInfo)) {
            AuthDataArgs args = AuthDataArgs.create();
            args.setAccessToken(authData.getAccessToken());
            args.setExpirationInSeconds(authData.getExpirationInSeconds());
            args.setRefreshToken(authData.getRefreshToken());
            args.setScope(authData.getScope());
            args.setUcUserId(authData.getUcUserId());
            args.setTokenType(authData.getTokenType());
            args.setUHomeToken(authData.getUHomeToken());
            args.setUHomeUserId(authData.getUHomeUserId());
            args.setIdentify(userInfoIdentify);
            args.setZoneInfo(userInfoZoneInfo);
            boolean authResult = UpUserDomainInjection.provideUserDomain().setAuthData(args);
            Log.logger().debug("UserDomainListener tryUpdateAuthData end authResult=" + authResult);
        }
    }

    private void checkUpdateIdentify(){
        String crtZoneInfo = CountryUtil.getZoneInfo();
        if ("91".equals(crtZoneInfo)) {
            return;
        }

        // Example: storage "" with current identify "" stores "0" and returns; storage "0" with
        // current "5" stores "5", stops uSDK and opens the restart page; an empty or equal current
        // identify changes nothing.
        String storageIdentify = getIdentifyStorage();
        String authDataIdentify = CountryUtil.getIdentify();
        if (TextUtils.isEmpty(storageIdentify)) {
            if (TextUtils.isEmpty(authDataIdentify)) {
                authDataIdentify = "0";
            }
            setIdentifyStorage(authDataIdentify);
            return;
        }

        if (TextUtils.isEmpty(authDataIdentify) || storageIdentify.equals(authDataIdentify)) {
            return;
        }

        Log.logger().debug("UserDomainListener checkUpdateIdentify identify=" + storageIdentify + ",authDataIdentify=" + authDataIdentify);
        // Storing before stopping means a later refresh finds the values equal and does not stop
        // uSDK again.
        setIdentifyStorage(authDataIdentify);

        stopUSDK();
    }

    private void stopUSDK() {
        try {
            // The restart page opens from the callback whatever result b reports; if stopUSDK
            // throws, the error is logged and no restart happens.
            DeviceInjection.getInstance().stopUSDK(new IUSDKEventCallBack() {
                @Override
                public void onUSDKStop(boolean b) {
                    Log.logger().debug("UserDomainListener stopUSDK result=" + b);
                    gotoRestartPage();
                }
            });
        } catch (Exception e) {
            Log.logger().error("UserDomainListener stopUSDK error=" + e);
        }
    }

    private String getIdentifyStorage(){
        return UpStorageInjection.INSTANCE.getStorage().getStringValue("user_identify", "");
    }

    private void setIdentifyStorage(String identify){
        UpStorageInjection.INSTANCE.getStorage().putStringValue("user_identify", identify);
    }

    private void clearIdentifyStorage(){
        UpStorageInjection.INSTANCE.getStorage().putStringValue("user_identify", "");
    }

    private void gotoRestartPage() {
        Intent intent = new Intent(this.context, RestartActivity.class);
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void updateEventTraceUserId() {
        if (alreadySetUserId.get()) {
            Log.logger().debug("UserDomainListener updateEventTraceUserId alreadySetUserId return");
            return;
        }
        alreadySetUserId.set(true);
        UpEventTrace.setUserId(fetchUserId());
    }

    private void tryGotoMainPage() {
        // No home page is opened while the auth entrance or Alexa callback activity is live, or
        // when the main activity already exists; otherwise HomePageActivity starts in a new task.
        if(isActivityExist(AuthEntranceActivity.class) || isActivityExist(AlexaCallbackActivity.class)) {
            Log.logger().debug("UserDomainListener tryGotoMainPage google or alexa return");
            return;
        }

        if(ActivityLifecycle.getInstance().isMainActivityExist()) {
            return ;
        }

        Intent intent = new Intent(context, HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isActivityExist(Class type) {
        boolean isExist = false;

        // Reads the activity stack of the util ActivityLifecycle singleton registered in
        // SeasiaApplication.
        Stack<Activity> activityStack = ActivityLifecycle.getInstance().getActivityStack();

        int size = activityStack.size();
        for (int i=0; i<size; i++) {
           Activity activity = activityStack.get(i);
           if (activity==null) {
               continue;
           }

            // isInstance also matches subclasses; null entries are skipped, and finishing
            // activities count as absent.
            if (type.isInstance(activity) && !activity.isFinishing()) {
               isExist = true;
               break;
            }
        }

        return isExist;
    }

    private void clearEventTrace() {
        alreadySetUserId.set(false);
        UpEventTrace.clearUserId();
    }

    private String fetchUserId() {
        // Returns null when there is no auth data, and that null is what UpEventTrace.setUserId
        // then receives.
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        if (authData==null) {
            return null;
        }
        return authData.getUcUserId();
    }
}
