/*
 * Handles the updateAvatarForUser call. It takes a local file path from avatarPath, checks the
 * argument and the login state, confirms through the plugin's file delegate that the path names an
 * existing regular file, and then uploads it with the user's updateAvatar. On success, the
 * asynchronous result's extra data is returned to the caller.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.delegate.FileDelegate;

import java.io.File;

import org.json.JSONObject;

public class UpdateAvatarAction extends UpUserPluginAction {

    public static final String ACTION = "updateAvatarForUser";

    public UpdateAvatarAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        String path = JsonUtil.optString(args, "avatarPath");
        // Argument validation comes before the login check, so a blank path is reported as an
        // illegal argument even when logged out.
        if (UpBaseHelper.isBlank(path)) {
            throwableConsumer(getIllegalArgumentException());
            return;
        }
        UpUserDomain upUserDomain = UpPluginUserManager.getInstance().getUpUserDomain();
        if (upUserDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            throwableConsumer(getUserNotLoginException());
            return;
        }
        File localFile = new File(path);
        FileDelegate fileDelegate = UpPluginUserManager.getInstance().getDelegate();
        // Both tests must pass, so a missing path or a directory is rejected. The checks go
        // through the delegate held by UpPluginUserManager rather than through File itself.
        if (fileDelegate.exists(localFile) && fileDelegate.isFile(localFile)) {
            upUserDomain.getUser().updateAvatar(localFile, result -> {

                if (result.isSuccessful()) {
                    invokeSuccessResult(result.getExtraData());
                } else {
                    invokeFailureResult(result.getExtraCode(), result.getExtraInfo());
                }

            });
        } else {
            // A file that fails either check is reported with a fixed code and message, not with
            // the illegal-argument error.
            throwableConsumer(new UpException("1100011", "获取头像文件失败"));
        }

    }

}
