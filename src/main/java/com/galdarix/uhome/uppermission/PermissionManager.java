/*
 * Serves as the single process-wide entry point for checking and requesting Android runtime
 * permissions and for opening or querying system settings. The holder instance initializes itself
 * on first use. It loads the text config for module "Permissions" and marks itself ready only when
 * that config is non-null, then feeds the same config to the single and multi doc managers.
 * Request methods share one path: wrap the caller's callback in a PermissionCallBackProxy, reject
 * early with a numbered PermissionError, and convert the EnumSet into a PermissionRequest. They
 * then either call RxPermissions directly when custom alerts are off, or hand off to
 * SingleLocationPermission or MultiPermission on the UI thread. Context-based requests are parked
 * in requestActionMap and launched through PermissionActivity, with the map key sent as an intent
 * extra.
 */
package com.galdarix.uhome.uppermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uppermission.activity.PermissionActivity;
import com.galdarix.uhome.uppermission.activity.RequestPermissionAction;
import com.galdarix.uhome.uppermission.callback.SinglePermissionCallBack;
import com.galdarix.uhome.uppermission.config.Limit48hManager;
import com.galdarix.uhome.uppermission.config.MultiDocManager;
import com.galdarix.uhome.uppermission.config.PermissionDocConfig;
import com.galdarix.uhome.uppermission.config.SingleDocManager;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.executor.CheckPermission;
import com.galdarix.uhome.uppermission.executor.MultiPermission;
import com.galdarix.uhome.uppermission.executor.OpenSystemPermission;
import com.galdarix.uhome.uppermission.executor.QuerySystemPermission;
import com.galdarix.uhome.uppermission.executor.SingleLocationPermission;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.request.PermissionRequest;
import com.galdarix.uhome.uppermission.util.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {

    public static final String CONFIG_DEFAULT_LANG = "zh";

    /**
     * 配置json 模块名
     */
    private static final String CONFIG_MODULE_NAME = "Permissions";

    /**
     * Intent extra key under which jumpToPermissionActivity stores the action id; removeAction
     * expects that same id string.
     */
    public static final String REQUEST_ACTION_ID = "requestActionId";

    /**
     * 应用 context
     */
    private Context appContext;
    /**
     * PermissionDocConfig 文案配置
     */
    private PermissionDocConfig permissionDocConfig;
    /**
     * 按 actionId 记录待处理的请求
     */
    private final Map<String, RequestPermissionAction> requestActionMap = new ConcurrentHashMap<>();

    /**
     * Written only inside the synchronized initialize, but read without the lock by every request
     * method, hence volatile. It stays false when the config load returns null, so every request
     * fails with 10001 or an error Observable until a later initialize succeeds.
     */
    private volatile boolean isInit;

    /**
     * The first getInstance call already attempts initialization with AppContext's context; an
     * explicit initialize call later only does work if that first attempt left isInit false.
     */
    private PermissionManager() {
        this.initialize(AppContext.getContext());
    }

    /**
     * Holder idiom: the instance is built on the first call, and JVM class initialization
     * guarantees it is built once.
     */
    public static PermissionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 初始化
     *
     * @param context 初始化context
     */
    public synchronized void initialize(Context context) {
        if (!isInit) {
            // The application context is kept rather than the passed one, so a passed Activity is
            // not retained by this singleton.
            this.appContext = context.getApplicationContext();
            UpPermissionLog.initialize();
            initConfigData();
            // Limit48h data has already been loaded by initConfigData at this point, even when
            // this check fails and the manager stays uninitialized.
            if(null != permissionDocConfig) {
                isInit = true;
                this.initSinglePermissionDoc();
                this.initMultiPermissionDoc();
            } else {
                UpPermissionLog.logger().error("PermissionManager init permission doc config error");
            }
        } else {
            UpPermissionLog.logger().debug("PermissionManager already initialized");
        }
    }

    private void initConfigData() {
        // May yield null; initialize checks for that before marking the manager ready.
        permissionDocConfig = UpConfigManager.getInstance().optConfigData(CONFIG_MODULE_NAME, PermissionDocConfig.class);
        Limit48hManager.getInstance().initLimitData();
    }

    private void initSinglePermissionDoc() {
        SingleDocManager.getInstance().initialize(permissionDocConfig);
    }

    private void initMultiPermissionDoc() {
        MultiDocManager.getInstance().initialize(permissionDocConfig);
    }

    /**
     * 判断当前是否已经初始化完毕
     *
     * @return true有初始化完毕 false没有初始化
     */
    public boolean isInitialized() {
        return isInit;
    }

    /**
     * 设置权限是否48hlimit map
     *
     * @param map limitMap
     */
    public void setLimit48hMap(ArrayMap<Permission, String> map) {
        Limit48hManager.getInstance().setLimit48hMap(map);
    }

    /**
     * 检测权限是否授权
     *
     * @param context          context
     * @param permissions      要检测的权限
     * @param permissionResult 检测权限的结果回调
     */
    public void checkPermission(Context context, EnumSet<Permission> permissions, PermissionCallBack permissionResult) {
        PermissionCallBackProxy permissionCallBackProxy = new PermissionCallBackProxy(context, permissions, permissionResult);
        // appContext is assigned before the config null check in initialize, so the caller's
        // context is used only when appContext itself is null; this method does not require
        // isInit.
        Context realContext = appContext != null ? appContext : context;
        new CheckPermission(realContext).execute(permissions, permissionCallBackProxy);
    }

    /**
     * Defaults useAlert to true.
     */
    public Observable<Boolean> requestObserverPermission(final Activity activity, EnumSet<Permission> permissions) {
        return this.requestObserverPermission(activity, permissions, true);
    }

    /**
     * 请求权限
     *
     * @param activity 申请权限的 activity
     * @param useAlert 是否使用自定义Alert
     * @param permissions 需要申请的权限集合
     * @return Observable<Boolean>
     */
    public Observable<Boolean> requestObserverPermission(final Activity activity, EnumSet<Permission> permissions, boolean useAlert) {
        // The logger is initialized first so the debug line has somewhere to go; failure is
        // returned as an error Observable rather than thrown.
        if (!isInit) {
            UpPermissionLog.initialize();
            UpPermissionLog.logger().debug("requestPermission PermissionManager not initialized onError");
            return Observable.error(new Throwable("please initialize PermissionManager first"));
        }

        if (PermissionUtil.isActivityDestroyed(activity)) {
            UpPermissionLog.logger().error("requestObserverPermission failed: activity is not valid, class: {}",
                    activity != null ? activity.getClass().getSimpleName() : "null");
            return Observable.error(new Throwable("Activity is not in valid state for permission request"));
        }

        UpPermissionLog.logger().debug("requestObserverPermission start");
        // On this branch useAlert is not consulted, because true is always passed to the
        // conversion.
        if (!permissionDocConfig.isShowCustomAlert()) {
            return noCustomDialogRequest(activity, PermissionUtil.convertPermissionRequest(activity, permissions, true));
        }
        // Cold Observable: nothing runs until subscription, which happens on the main thread.
        // onResult emits exactly one value and completes, and onError turns the PermissionError
        // into a Throwable via toString.
        return Observable.<Boolean>create(emitter ->
                requestPermission(activity, permissions, new PermissionCallBack() {
                    @Override
                    public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                        UpPermissionLog.logger().debug("requestObserverPermission isAllowed = {}, allowed = {}, disAllowed = {}",
                                isAllowed, allowed, disAllowed);
                        emitter.onNext(isAllowed);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(PermissionError error) {
                        UpPermissionLog.logger().debug("requestObserverPermission error {}", error);
                        emitter.onError(new Throwable(error.toString()));
                    }
                }, useAlert)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests only the not-yet-granted list through RxPermissions. When that list is empty, it
     * emits true only if the no-need list is empty too. For example, everything granted with
     * no-need [] gives true, while no-need [X] gives false.
     */
    private Observable<Boolean> noCustomDialogRequest(Activity activity, PermissionRequest request) {
        UpPermissionLog.logger().debug("noCustomDialogRequest start");
        List<String> requestList = request.getDisAllowed();
        UpPermissionLog.logger().debug("noCustomDialogRequest requestList = {}", requestList);
        if (requestList != null && !requestList.isEmpty()) {
            // Re-checked because RxPermissions needs a live Activity; here a dead Activity yields
            // false instead of an error.
            if (PermissionUtil.isActivityDestroyed(activity)) {
                UpPermissionLog.logger().error("noCustomDialogRequest failed: activity is not valid");
                return Observable.just(false);
            }
            return new RxPermissions(activity).request(requestList.toArray(new String[0]));
        }
        UpPermissionLog.logger().debug("noCustomDialogRequest requestList is empty, noNeedList is {}",
                request.getNoNeedRequestList());
        return Observable.just(request.getNoNeedRequestList().isEmpty());
    }

    /**
     * Adapts the Observable result to the callback API and updates 48-hour limit records from the
     * outcome, with both subscription and results on the main thread.
     */
    private void noCustomDialogRequest(Activity activity, PermissionRequest request, PermissionCallBack callBack) {
        noCustomDialogRequest(activity, request)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isGranted -> {
                    UpPermissionLog.logger().debug("noCustomDialogRequest result is {}", isGranted);
                    // No-need permissions are always reported as disallowed on the success path.
                    List<String> disAllowList = request.getNoNeedRequestList();
                    // On grant, previously allowed plus newly requested permissions count as
                    // allowed, and their limit records are cleared. For example, allowed [A],
                    // disAllowed [B] and no-need [] give onResult(true, [A, B], []).
                    if (isGranted) {
                        List<String> allowList = new ArrayList<>(request.getAllowed());
                        allowList.addAll(request.getDisAllowed());
                        Limit48hManager.getInstance().clearLimitRecord(allowList);
                        UpPermissionLog.logger().debug("noCustomDialogRequest allowed is {}", allowList);
                        callBack.onResult(disAllowList.isEmpty(), allowList, disAllowList);
                    } else {
                        List<String> allowList = new ArrayList<>();
                        List<String> disList = new ArrayList<>();
                        PermissionUtil.splitPermission(activity, request.getRequestSet(), allowList, disList);
                        Limit48hManager.getInstance().clearLimitRecord(allowList);
                        Limit48hManager.getInstance().updateLimitTime(disList);
                        UpPermissionLog.logger().debug("noCustomDialogRequest allowed is {}, dis is {}", allowList, disList);
                        callBack.onResult(false, allowList, disList);
                    }
                }, e -> {
                    UpPermissionLog.logger().error("noCustomDialogRequest error", e);
                    // This mutates the request's own disallowed list by appending the no-need
                    // entries before reporting failure.
                    request.getDisAllowed().addAll(request.getNoNeedRequestList());
                    callBack.onResult(false, request.getAllowed(), request.getDisAllowed());
                });
    }

    /**
     * 请求权限
     *
     * @param activity    activity
     * @param permissions 需要请求的权限
     * @param callBack    请求结果回调
     */
    public void requestPermission(Activity activity, EnumSet<Permission> permissions, PermissionCallBack callBack) {
        // Defaults useAlert to true.
        this.requestPermission(activity, permissions, callBack, true);
    }

    public void requestPermission(final Activity activity,
                                  EnumSet<Permission> permissions,
                                  PermissionCallBack callBack,
                                  boolean useAlert) {
        // The proxy is created before any check so that early errors also go through it.
        PermissionCallBackProxy callBackProxy = new PermissionCallBackProxy(activity, permissions, callBack);
        if (!isInit) {
            UpPermissionLog.initialize();
            UpPermissionLog.logger().debug("requestPermission PermissionManager not initialized onError");
            // Error codes in this method are 10001 for not initialized, 10005 for a dead Activity
            // and 10006 for media plus storage; checkConfigured adds 10000.
            callBackProxy.onError(new PermissionError(10001, "请先初始化PermissionDocConfig"));
            return;
        }

        if (PermissionUtil.isActivityDestroyed(activity)) {
            UpPermissionLog.logger().error("requestPermission failed: activity is not valid, class: {}",
                    activity != null ? activity.getClass().getSimpleName() : "null");
            callBackProxy.onError(new PermissionError(10005,
                    "Activity is not in valid state for permission request"));
            return;
        }

        // 不能同时申请媒体和存储
        if (permissions.contains(Permission.MEDIA) &&
                (permissions.contains(Permission.STORAGE) || permissions.contains(Permission.STORAGE_R))) {
            UpPermissionLog.logger().debug("requestPermission can not request media and storage permission both");
            callBackProxy.onError(new PermissionError(10006, "不能同时申请媒体和存储卡权限"));
            return;
        }
        UpPermissionLog.logger().debug("requestPermission start");
        PermissionRequest permissionRequest = PermissionUtil.convertPermissionRequest(activity, permissions, useAlert);
        UpPermissionLog.logger().debug("requestPermission convert request allowed = {}, disAllowed = {}, noAsk = {}, " +
                        "group = {}, disAllowGroup = {}, noNeed = {}",
                permissionRequest.getAllowed(), permissionRequest.getDisAllowed(), permissionRequest.getNoAskList(),
                permissionRequest.getRequestGroupList(), permissionRequest.getDisAllowGroup(),
                permissionRequest.getNoNeedRequestList());
        // This list belongs to the request and is appended to below.
        List<String> disAllowList = permissionRequest.getDisAllowed();
        // Nothing needs asking, so no-need entries are reported as disallowed and the result is
        // allowed only if there are none. For example, allowed [CAMERA] with no-need [] gives
        // onResult(true, [CAMERA], []).
        if (disAllowList.isEmpty()) {
            UpPermissionLog.logger().debug("requestPermission no disAllowed onResult allowed = {}",
                    permissionRequest.getAllowed());
            disAllowList.addAll(permissionRequest.getNoNeedRequestList());
            callBackProxy.onResult(disAllowList.isEmpty(), permissionRequest.getAllowed(), disAllowList);
            return;
        }
        // On failure checkConfigured has already sent error 10000 through the proxy.
        if (!checkConfigured(callBackProxy, permissionRequest)) {
            return;
        }
        boolean isShowCustomAlert = permissionDocConfig.isShowCustomAlert();
        UpPermissionLog.logger().debug("requestPermission isShowCustomDialog={}", isShowCustomAlert);
        if (!isShowCustomAlert) {
            noCustomDialogRequest(activity, permissionRequest, callBackProxy);
        } else {
            // Runs on the UI thread because the custom executors show UI. A single request goes to
            // SingleLocationPermission and anything else goes to MultiPermission.
            activity.runOnUiThread(() -> {
                if (permissionRequest.isSingleRequest()) {
                    new SingleLocationPermission(activity, permissionRequest, callBackProxy).execute();
                } else {
                    new MultiPermission(activity).execute(permissionRequest, callBackProxy);
                }
            });
        }
    }

    /**
     * Skips all checks when custom alerts are off. For a multi request, the first unconfigured
     * group entry stops the loop and reports error 10000 once. For a single request, only the
     * first group entry is checked, so the group list must hold at least one entry.
     */
    private boolean checkConfigured(PermissionCallBack callBack, PermissionRequest request) {
        if (!permissionDocConfig.isShowCustomAlert()) {
            return true;
        }
        List<Permission> groupList = request.getRequestGroupList();
        if (!request.isSingleRequest()) {
            for (Permission p : groupList) {
                boolean isConfig = MultiDocManager.getInstance().isPermissionConfigured(p);
                if (!isConfig) {
                    UpPermissionLog.logger().debug("permission manager multi checkConfigured permission = {}, isConfig = {}",
                            p.name(), isConfig);
                    callBack.onError(new PermissionError(10000, "此权限没有相关配置文案"));
                    return false;
                }
            }
        } else {
            Permission p = groupList.get(0);
            boolean isConfig = SingleDocManager.getInstance().isPermissionConfigured(p);
            UpPermissionLog.logger().debug("permission manager single checkConfigured permission = {}, isConfig = {}",
                    p.name(), isConfig);
            if (!isConfig) {
                callBack.onError(new PermissionError(10000, "此权限没有相关配置文案"));
                return false;
            }
        }
        return true;
    }

    /**
     * 开启 系统权限 API
     *
     * @param activity       activity
     * @param permissionName 要开启的系统权限
     * @param callBack       SinglePermissionCallBack
     */
    public void openSystemPermission(Activity activity, String permissionName, SinglePermissionCallBack callBack) {
        if (!isInit) {
            UpPermissionLog.initialize();
            UpPermissionLog.logger().debug("openSystemPermission PermissionManager not initialized onError");
            callBack.onError(new PermissionError(10001, "请先初始化PermissionDocConfig"));
            return;
        }
        // A null or empty name is reported with the same code and message as the uninitialized
        // case.
        if (null == permissionName || permissionName.isEmpty()) {
            UpPermissionLog.logger().debug("openSystemPermission PermissionManager permission not allow  null");
            callBack.onError(new PermissionError(10001, "请先初始化PermissionDocConfig"));
            return;
        }
        // Results reach callBack through the OpenSystemPermission singleton, which is also the
        // object SystemOptions forwards its activity result to.
        OpenSystemPermission.getInstance().execute(activity, permissionName, callBack);
    }


    /**
     * 查看 系统权限 API
     *
     * @param activity   activity
     * @param permissions 要判断的权限的数组
     * @param callBack   PermissionCallBack
     */
    public void querySystemPermission(Activity activity, ArrayList<String> permissions, PermissionCallBack callBack) {
        if (!isInit) {
            UpPermissionLog.initialize();
            UpPermissionLog.logger().debug("openSystemPermission PermissionManager not initialized onError");
            callBack.onError(new PermissionError(10001, "请先初始化PermissionDocConfig"));
            return;
        }
        // Apart from isInit, no Activity or list validation happens here; it is left to
        // QuerySystemPermission.
        new QuerySystemPermission().execute(activity, permissions, callBack);
    }


    /**
     * 请求权限(通过Context)
     *
     * @param context     context
     * @param permissions 需要请求的权限
     * @param callBack    请求结果回调
     */
    public void requestPermissionWithContext(final Context context, EnumSet<Permission> permissions, PermissionCallBack callBack) {
        // Defaults useAlert to true.
        this.requestPermissionWithContext(context, permissions, callBack, true);
    }

    public void requestPermissionWithContext(final Context context,
                                             EnumSet<Permission> permissions,
                                             PermissionCallBack callBack,
                                             boolean useAlert) {
        // There is no Activity check here, because the work is moved into PermissionActivity,
        // which this method starts itself.
        PermissionCallBackProxy callBackProxy = new PermissionCallBackProxy(context, permissions, callBack);
        if (!isInit) {
            UpPermissionLog.initialize();
            UpPermissionLog.logger().debug("requestPermissionWithContext PermissionManager not initialized onError");
            callBackProxy.onError(new PermissionError(10001, "请先初始化PermissionDocConfig"));
            return;
        }

        UpPermissionLog.logger().debug("requestPermissionWithContext start");
        RequestPermissionAction action = new RequestPermissionAction(permissions, callBackProxy, useAlert);
        // The key is the action's hashCode as a string; the entry stays in the map until
        // removeAction is called with that id.
        requestActionMap.put(String.valueOf(action.hashCode()), action);
        jumpToPermissionActivity(context, action);
    }

    /**
     * ConcurrentHashMap.remove returns null for an unknown or already removed id, so each action
     * can be taken out at most once.
     */
    public RequestPermissionAction removeAction(String actionId) {
        return requestActionMap.remove(actionId);
    }

    private void jumpToPermissionActivity(Context context, RequestPermissionAction action) {
        Intent intent = new Intent(context, PermissionActivity.class);
        // Computed from the same object as the map key, so the extra matches the key stored in
        // requestActionMap.
        intent.putExtra(REQUEST_ACTION_ID, String.valueOf(action.hashCode()));
        // Needed because the context may be a non-Activity context, which cannot start an activity
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class SingletonHolder {
        private static final PermissionManager instance = new PermissionManager();
    }
}
