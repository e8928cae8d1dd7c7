/*
 * Returns the user's current family as a JSON model shaped for the calling platform. execute
 * refuses with a not-logged-in error unless the user is logged in. It then builds the answer
 * inside an RxJava Observable that is subscribed on the plugin's io scheduler and observed on its
 * ui scheduler. The lookup therefore runs on the io scheduler and onResult is delivered on the ui
 * scheduler. getFamilyMode turns the family into a Flutter or H5 model and serialises it with
 * Gson.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upfamily.UpFamilyPluginManager;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterFamilyModel;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5FamilyModel;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.json.JSONObject;

public class GetCurrentFamilyAction extends FamilyPluginBaseAction {
    public static final String ACTION = "getCurrentFamilyForFamily";

    public GetCurrentFamilyAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {
        if (userDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            invokeUserNotLogin();
            return;
        }

        // Each branch emits exactly one value and then completes. The refresh callback ignores its
        // own result, so even after a failed refresh it emits whatever getCurrentFamily returns at
        // that point; if that is null, the reply is an empty object.
        Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            Family family = userDomain.getUser().getCurrentFamily();
            if (family == null) {
                // No current family cached yet: refresh the list, then read it again
                userDomain.getUser().refreshFamilyList(new UpBaseCallback<List<Family>>() {
                    @Override
                    public void onResult(UpBaseResult<List<Family>> result) {
                        emitter.onNext(getFamilyMode(userDomain.getUser().getCurrentFamily()));
                        emitter.onComplete();
                    }
                });
            } else {
                emitter.onNext(getFamilyMode(family));
                emitter.onComplete();
            }
        }).subscribeOn(UpFamilyPluginManager.getInstance().getScheduler().io())
                .observeOn(UpFamilyPluginManager.getInstance().getScheduler().ui())
                .subscribe(ret -> onResult(createSuccessResult(ret)), e -> {
                    // Anything thrown inside the Observable arrives here, is logged, and is
                    // reported as an unknown error instead of a result.
                    FamilyPluginLogger.logger().error("action:{},exception:{}", ACTION, e);
                    invokeUnknownError();
                });
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * A null family gives an empty object. Flutter gets a FlutterFamilyModel and every other
     * platform gets an H5FamilyModel; the model is serialised and parsed back into a JSONObject.
     * If conversion or parsing throws, the error is printed and the empty response is returned.
     */
    private JSONObject getFamilyMode(Family family) {
        JSONObject response = new JSONObject();
        if (null == family) {
            return response;
        }
        String familyModelStr = "";
        try {
            if (getPluginPlatform() == PluginPlatform.Flutter) {
                FlutterFamilyModel familyModel = FamilyPluginHelper.convertFlutterFamilyModel(family);
                familyModelStr = gson.toJson(familyModel);
            } else {
                H5FamilyModel familyModel = FamilyPluginHelper.convertH5FamilyModel(family);
                familyModelStr = gson.toJson(familyModel);
            }
            response = new JSONObject(familyModelStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
