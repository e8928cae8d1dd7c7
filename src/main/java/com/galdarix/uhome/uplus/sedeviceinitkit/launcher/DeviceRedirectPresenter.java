/*
 * Turns a device id into a detail-page target and tells the view whether to jump there or show a
 * failure. start looks the device up, refreshing the device list if needed, and finds the parent
 * of an attached child device. It then picks the device to check using modelCheckType, which can
 * come from the source URI. Devices whose type id is in vdnPaths jump straight to a formatted
 * path. Other devices first wait, with a 15-second timeout, until the engine device reports
 * whether its config is supported. A resource package is then found locally or remotely, and an
 * mpaas URL is built from device fields with fallbacks from the source URI's query. View callbacks
 * run on the UI scheduler, and detachDevice cancels a pending support wait.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.launcher;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.sedeviceinitkit.Log;
import com.galdarix.uhome.uplus.seasia.main.presentation.device.utils.DeviceH5ResourceSupportState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceRedirectPresenter implements DeviceRedirectContract.Presenter {

    private static final String TAG = "DeviceRedirectPresenter";

    /**
     * Query parameter of the source URI whose non-empty value replaces modelCheckType in start.
     */
    private static final String MODEL_CHECK_KEY = "modelCheckType";
    /**
     * Value of the DI-Basic.deviceRole extra that marks a device attached to a parent; it is
     * compared with equals, so only the String "3" matches, not a number 3.
     */
    private static final String ATTACH_DEVICES = "3";

    private final DeviceRedirectContract.View view;
    private final UpScheduler scheduler;
    private final UpResourceManager resourceManager;
    private final UpDeviceManager upDeviceManager;
    /**
     * Set by start and read by combineUrl for fallback values and passed-through query parameters,
     * so combineUrl depends on start having run first.
     */
    private Uri sourceUri;

    /**
     * Holds the in-flight support-wait subscription so detachDevice can cancel it; both the
     * success and error consumers clear it when they finish.
     */
    private final AtomicReference<Disposable> deviceSupport;

    /**
     * Kept between start calls: a later start whose URI lacks the parameter reuses the previous
     * value rather than going back to "1".
     */
    private String modelCheckType = "1"; // 模型校验类型：为 "2" 且存在子设备时按子设备校验

    // 安全特性的安状态比较特殊，单独配置处理 key->deviceTypeId, value->targetH5Path
    private static final String VDN_H_CAMERA =
            "https://camera.example/app/camera/liveplay.html?devId=%s";
    /**
     * A device whose type id is a key here skips the engine-support wait and the resource search
     * and jumps to the formatted template.
     */
    private HashMap<String, String> vdnPaths;

    public DeviceRedirectPresenter(DeviceRedirectContract.View view,
                                   UpScheduler scheduler,
                                   UpResourceManager resourceManager,
                                   UpDeviceManager upDeviceManager) {
        this.view = view;
        this.deviceSupport = new AtomicReference<>();
        this.scheduler = scheduler;
        this.resourceManager = resourceManager;
        this.upDeviceManager = upDeviceManager;
        // Built eagerly here; isSafetySpecialDevice also rebuilds it if it is ever null.
        initVdnPaths();
    }

    private void initVdnPaths() {
        vdnPaths = new HashMap<>();
        // 路径中的 %s 会被替换为设备 id
        vdnPaths.put("201c80c70c50031c1201d3d482d1f0000000abebbd7944cf19ab2f3cf149ba40", VDN_H_CAMERA);
    }

    @Override
    public void start(String deviceId, boolean forceRefresh, Uri uri) {
        Log.logger().debug("DeviceRedirectPresenter start {}", deviceId);
        sourceUri = uri;
        // getQueryParameter gives null when the key is absent, and TextUtils.isEmpty treats null
        // and "" alike, so only a non-empty value overrides the type.
        String modelType = uri.getQueryParameter(MODEL_CHECK_KEY);
        if (!TextUtils.isEmpty(modelType)) {
            this.modelCheckType = modelType;
        }
        // Each outcome below hides this loading view again before it shows a failure or jumps.
        view.showLoadingView();

        // getDevice runs at once on the calling thread for the cached lookup; only the list
        // refresh is subscribed on io, and the results are handled on the ui scheduler.
        getDeviceInfoByDeviceId(deviceId, forceRefresh)
                .observeOn(scheduler.ui())
                .subscribeOn(scheduler.io())
                .subscribe(deviceInfo -> {
                    if (deviceInfo != null) {
                        Log.logger().info("DeviceRedirectPresenter getDeviceInfoByDeviceId success");
                        handleJumpTypeByInfo(deviceInfo);
                    } else {
                        Log.logger().info("DeviceRedirectPresenter getDeviceInfoByDeviceId fail");
                        view.hideLoadingView();
                        view.showOpenFailed();
                    }
                }, throwable -> {
                    Log.logger().error("DeviceRedirectPresenter getDeviceInfoByDeviceId error=" + throwable);
                    view.hideLoadingView();
                    view.showOpenFailed();
                });
    }

    @Override
    public void detachDevice() {
        // Disposing the pending Observable fires the emitter's cancellable from
        // startTimeoutThread. That stops the timer and detaches the listener from the engine
        // device and the watched sub devices.
        Disposable deviceSupportDisposable = deviceSupport.get();
        if (deviceSupportDisposable != null && !deviceSupportDisposable.isDisposed()) {
            deviceSupportDisposable.dispose();
            deviceSupport.set(null);
        }
    }

    /**
     * deviceMac is passed to getDevice as the device id.
     */
    private Observable<DeviceInfo> getDeviceInfoByDeviceId(String deviceMac, boolean forceRefresh) {
        DeviceInfo tempDeviceInfo;
        // Without forceRefresh the current device list is tried first, and a hit is returned
        // without any refresh.
        if (!forceRefresh) {
            tempDeviceInfo = getDevice(deviceMac);
        } else {
            tempDeviceInfo = null;
        }
        if (tempDeviceInfo != null) {
            Log.logger().debug("DeviceRedirectPresenter getDeviceInfoByDeviceId deviceId=" + deviceMac);
            return Observable.just(tempDeviceInfo);
        }
        // On a miss or a forced refresh, the list is refreshed and the same lookup is repeated
        // once; the refresh result itself is only logged.
        return upDeviceManager.updateDeviceList(true).flatMap(result -> {
            Log.logger().debug("DeviceRedirectPresenter getDeviceInfoByDeviceId updateDeviceList result=" + result);
            return Observable.just(getDevice(deviceMac));
        });
    }

    private void handleJumpTypeByInfo(DeviceInfo deviceInfo) {
        // A device without a type id cannot be matched to a special path or a resource, so the
        // flow ends here with the failure view.
        if (TextUtils.isEmpty(deviceInfo.typeId())) {
            Log.logger().info("jump detail fail deviceInfo is Null");
            view.hideLoadingView();
            view.showOpenFailed();
            return;
        }

        // Example: child C whose parent P is found gives parent P and child C; a standalone device
        // D, or a child whose parent lookup fails, gives parent D and no child.
        DeviceInfo tempDeviceInfo = getParentDeviceInfo(deviceInfo);
        Log.logger().debug("DeviceRedirectPresenter handleJumpTypeByInfo tempDeviceInfo=" + tempDeviceInfo);
        final DeviceInfo finalParentDeviceInfo = tempDeviceInfo == null ? deviceInfo : tempDeviceInfo;
        final DeviceInfo finalChildDeviceInfo = tempDeviceInfo == null ? null : deviceInfo;
        // With modelCheckType "2" and a child present, the child is checked. In every other case
        // the parent is used, which is the device itself when it has no parent.
        DeviceInfo checkModelInfo =
                getCheckModelValidityDeviceInfo(finalParentDeviceInfo, finalChildDeviceInfo);

        // 如果是安全特性的特殊状态设备，单独处理一下
        if (isSafetySpecialDevice(checkModelInfo)) {
            Log.logger().info("jump detail isSafetySpecialDevice deviceId:{}",
                    checkModelInfo.deviceId());
            // The view receives null when the matching template has no %s placeholder.
            String url = patchSafetySpecialDeviceVdnPath(checkModelInfo);
            view.hideLoadingView();
            view.jumpToDetailView(url);
        } else {
            // Waits on io for the engine device to report its config support, then handles the
            // resulting state on the ui scheduler.
            Disposable tempDeviceSupport = handleEngineDevice(checkModelInfo)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe(state -> {
                        view.hideLoadingView();
                        Log.logger().debug("DeviceRedirectPresenter handleJumpTypeByInfo handleEngineDevice state="
                                + state);
                        // Only SUPPORT continues to the resource lookup; NOT_SUPPORT and TIMEOUT
                        // both end with the failure view.
                        if (state == DeviceH5ResourceSupportState.SUPPORT) {
                            // Passes the parent/child pair rather than checkModelInfo, so the
                            // resource lookup and the URL apply modelCheckType again on their own.
                            patchDeviceResourceName(finalParentDeviceInfo, finalChildDeviceInfo);
                        } else {
                            view.showOpenFailed();
                        }
                        deviceSupport.set(null);
                    }, error -> {
                        Log.logger().error("DeviceRedirectPresenter handleJumpTypeByInfo handleEngineDevice error="
                                + error);
                        view.hideLoadingView();
                        view.showOpenFailed();
                        deviceSupport.set(null);
                    });
            // Stored so detachDevice can cancel the wait while it is still running.
            this.deviceSupport.set(tempDeviceSupport);
        }
    }

    private boolean isSafetySpecialDevice(DeviceInfo deviceInfo) {
        if (vdnPaths == null) {
            initVdnPaths();
        }
        // Matched on the checked device's type id, which may be the child's when modelCheckType is
        // "2".
        return vdnPaths.containsKey(deviceInfo.getTypeId());
    }

    private String patchSafetySpecialDeviceVdnPath(UpDeviceInfo deviceInfo) {
        if (vdnPaths != null && vdnPaths.containsKey(deviceInfo.typeId())) {
            String template = vdnPaths.get(deviceInfo.typeId());
            // A template without %s is not used, and the method returns null instead.
            if (template != null && template.contains("%s")) {
                return String.format(template, deviceInfo.deviceId());
            }
        }
        return null;
    }

    private DeviceInfo getParentDeviceInfo(DeviceInfo deviceInfo) {
        DeviceInfo parentDeviceInfo = null;
        // A device without extras is treated as standalone and gets no parent.
        Map<String, Object> hashExtras = deviceInfo.getExtras();
        if (hashExtras != null) {
            String parentId = deviceInfo.parentId();
            Log.logger().debug("DeviceRedirectPresenter getParentDeviceInfo parentId=" + parentId);
            // Both the attached role and a non-empty parent id are needed before a parent lookup
            // is tried.
            if (ATTACH_DEVICES.equals(hashExtras.get("DI-Basic.deviceRole")) &&
                    !TextUtils.isEmpty(parentId)) {
                // A failed parent lookup is logged and the device is then treated as standalone,
                // because null is returned.
                try {
                    parentDeviceInfo = getDevice(parentId);
                    Log.logger().debug("DeviceRedirectPresenter getParentDeviceInfo=" + parentDeviceInfo +
                            ",parentId=" + parentId);
                } catch (Exception exception) {
                    Log.logger().error("DeviceRedirectPresenter getParentDeviceInfo error=" + exception);
                }
            }
        }
        return parentDeviceInfo;
    }

    /**
     * Example: type "2" with child C and parent P gives C; type "2" with no child gives P; type
     * "1" or any other value gives P.
     */
    private DeviceInfo getCheckModelValidityDeviceInfo(DeviceInfo parentDeviceInfo,
                                                       DeviceInfo childDeviceInfo) {
        // 模型校验类型为 "2" 时优先使用子设备
        return "2".equals(modelCheckType) ?
                (childDeviceInfo != null ? childDeviceInfo : parentDeviceInfo) : parentDeviceInfo;
    }

    private DeviceInfo getDevice(String deviceId) {
        // Looks up through the injection singleton's manager rather than the constructor's
        // upDeviceManager, using a fixed protocol key; a device that is not found yields null.
        UpDevice device = UpDeviceInjection.getInstance().getManager().getDevice("haier-usdk", deviceId);
        return castDeviceInfo(device);
    }

    private DeviceInfo castDeviceInfo(UpDevice device) {
        if (device != null) {
            UpDeviceInfo deviceInfo = device.getInfo();
            if (deviceInfo instanceof DeviceInfo) {
                DeviceInfo tempDeviceInfo = (DeviceInfo) deviceInfo;
                // Links the UpDevice to its info so that getEngineDevice can get the device back
                // later through deviceInfo.getDevice().
                tempDeviceInfo.setDevice(device);
                return tempDeviceInfo;
            }
        }
        return null;
    }

    /**
     * Delegates unchanged to checkDeviceResource.
     */
    private void patchDeviceResourceName(DeviceInfo parentDeviceInfo, DeviceInfo childDeviceInfo) {
        checkDeviceResource(parentDeviceInfo, childDeviceInfo);
    }

    private void checkDeviceResource(DeviceInfo parentDeviceInfo, DeviceInfo childDeviceInfo) {
        // Picks the device with the same rule as handleJumpTypeByInfo, so the resource is found
        // for the device whose model was checked.
        DeviceInfo checkModelInfo = getCheckModelValidityDeviceInfo(parentDeviceInfo, childDeviceInfo);
        // The body of searchResourceByInfo, including the local search, runs right away on the
        // calling thread; subscribeOn only moves the subscription of the returned Observable to
        // io.
        this.searchResourceByInfo(checkModelInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(resourceInfoList -> Observable.<List<UpResourceInfo>>create(emitter -> {
                    emitter.onNext(resourceInfoList);
                    emitter.onComplete();
                }))
                .subscribe(resourceInfoList -> {
                    Log.logger().debug("DeviceRedirectPresenter checkDeviceResource end "
                            + "resourceInfoList=" + resourceInfoList);

                    // An empty or null list means no package was found, and the failure view is
                    // shown.
                    if (resourceInfoList != null && !resourceInfoList.isEmpty()) {
                        // Only the first resource's name is used as the host of the mpaas URL.
                        String resName = resourceInfoList.get(0).getName();
                        String url = combineUrl(parentDeviceInfo, childDeviceInfo, resName);

                        view.jumpToDetailView(url);
                    } else {
                        view.showOpenFailed();
                    }
                }, throwable -> {
                    Log.logger().error("DeviceRedirectPresenter checkDeviceResource error=" + throwable);
                    view.showOpenFailed();
                });
    }

    private Observable<List<UpResourceInfo>> searchResourceByInfo(DeviceInfo deviceInfo) {
        String model = deviceInfo.model();
        String typeId = deviceInfo.typeId();
        String prodNo = deviceInfo.prodNo();
        String typeCode = deviceInfo.typeCode();
        // The search key combines the MPAAS resource type with the device's model, type id,
        // product number and type code; any of these may be empty.
        UpResourceCondition.DeviceCondition condition =
                new UpResourceCondition.DeviceCondition(UpResourceType.MPAAS, model, typeId, prodNo, typeCode);

        // The local search is synchronous; only the remote request below is asynchronous.
        List<UpResourceInfo> searchDeviceResList = resourceManager.searchDeviceResList(condition);
        Log.logger().debug("searchH5Pkg searchDeviceResList={}", searchDeviceResList);
        UpResourceInfo filterResourceInfo = filterInstalledResource(searchDeviceResList);
        // An installed match is returned at once while an update and install are started in the
        // background, so opening the page does not wait for the download.
        if (filterResourceInfo != null) {
            updateAndInstallDeviceRes(condition, filterResourceInfo);
            List<UpResourceInfo> result = new ArrayList<>();
            result.add(filterResourceInfo);
            return Observable.just(result);
        }
        // With nothing installed, the remote request's callback is bridged into an Observable that
        // emits the result list once, or an error.
        return Observable.create(emitter -> {
            resourceManager.requestDeviceResList(condition, upResourceResult -> {
                Log.logger().debug("searchH5Pkg end, result = {}", upResourceResult.toString());
                // A callback that arrives after the subscriber has disposed emits nothing.
                if (!emitter.isDisposed()) {
                    if (!upResourceResult.isSuccessful()) {
                        String errorMsg = upResourceResult.toString();
                        Log.logger().error("searchH5Pkg fail, error = {} ", errorMsg);
                        emitter.onError(new RuntimeException(errorMsg));
                    } else {
                        Log.logger().info("searchH5Pkg success, result = {}", (Object) upResourceResult.getExtraData());
                        // The result's extra data is emitted as the list; checkDeviceResource
                        // handles a null or empty list as a failure.
                        emitter.onNext(upResourceResult.getExtraData());
                        emitter.onComplete();
                    }
                }
            }, false);
        });
    }

    private void updateAndInstallDeviceRes(UpResourceCondition.DeviceCondition deviceCondition,
                                           final UpResourceInfo resourceInfo) {
        // Without an installed resource there is nothing to update.
        if (resourceInfo == null) {
            return;
        }

        // From the candidates the resource manager offers, picks the one whose type and name both
        // match the installed resource; null means none matched.
        UpResourceSelector selector = lists -> {
            if (lists != null) {
                for (UpResourceInfo tempResourceInfo : lists) {
                    if (UpResourceHelper.equals(tempResourceInfo.getType(), resourceInfo.getType())
                            && UpResourceHelper.equals(tempResourceInfo.getName(), resourceInfo.getName())) {
                        return tempResourceInfo;
                    }
                }
            }
            return null;
        };
        // The outcome is only logged; prompt actions are ignored and progress is only logged, so
        // nothing here reaches the view.
        resourceManager.getDeviceResource(deviceCondition, selector, new UpResourceCallback() {
                    @Override
                    public void onResult(UpResourceResult<UpResourceInfo> result) {
                        Log.logger().info("getDeviceResource result={}", result);
                    }

                    @Override
                    public void onPrompt(UpResourcePrompter.PromptAction action) {

                    }
                }, (resource, stage, progress) ->
                        Log.logger().info("getDeviceResource progress={}", Integer.valueOf(progress))
        );
    }

    /**
     * Only the first search result is checked for an installed version; any later results are
     * ignored.
     */
    private UpResourceInfo filterInstalledResource(List<UpResourceInfo> resourceInfoList) {
        UpResourceInfo resourceInfo = null;
        if (resourceInfoList != null && !resourceInfoList.isEmpty()) {
            // When test data is enabled this returns null, which sends searchResourceByInfo to the
            // remote request.
            if (!UpResourceInjection.isTestDataEnabled()) {
                UpResourceInfo firstResourceInfo = resourceInfoList.get(0);
                if (firstResourceInfo != null) {
                    // A null result here also leads to the remote request in searchResourceByInfo.
                    resourceInfo = resourceManager.getLatestInstalledInfo(
                            UpResourceType.fromText(firstResourceInfo.getType()),
                            firstResourceInfo.getName());
                    Log.logger().info("searchH5Pkg resName={}, filterInstalledResource={}",
                            firstResourceInfo.getName(), resourceInfo);
                }
            }
        }
        return resourceInfo;
    }

    private String combineUrl(DeviceInfo parentDeviceInfo, DeviceInfo childDeviceInfo,
                              String resName) {
        // Same device choice as getCheckModelValidityDeviceInfo.
        DeviceInfo deviceInfo = "2".equals(modelCheckType) && childDeviceInfo != null ?
                childDeviceInfo : parentDeviceInfo;
        // The product number and model come from getProduct() here, while searchResourceByInfo
        // uses prodNo() and model().
        String prodNo = deviceInfo.getProduct().getProductNo();
        String deviceMac = deviceInfo.deviceId();
        Object deviceName = deviceInfo.getExtra("DI-Basic.displayName");
        String typeId = deviceInfo.typeId();
        String model = deviceInfo.getProduct().getModel();
        String deviceType = deviceInfo.typeCode();
        String deviceNetType = (String) deviceInfo.getExtra("DI-Basic.deviceNetType");
        // Each empty field falls back to the source URI parameter of the same name, else "".
        // Example: empty prodNo with ?prodNo=X gives X, and with no such parameter gives "".
        if (TextUtils.isEmpty(prodNo)) {
            prodNo = sourceUri.getQueryParameter("prodNo") == null ?
                    "" : sourceUri.getQueryParameter("prodNo");
        }

        if (TextUtils.isEmpty(deviceMac)) {
            deviceMac = sourceUri.getQueryParameter("devicemac") == null ?
                    "" : sourceUri.getQueryParameter("devicemac");
        }
        if (deviceName == null || TextUtils.isEmpty(deviceName.toString())) {
            deviceName = sourceUri.getQueryParameter("deviceName") == null ?
                    "" : sourceUri.getQueryParameter("deviceName");
        }
        if (TextUtils.isEmpty(typeId)) {
            typeId = sourceUri.getQueryParameter("typeid") == null ?
                    "" : sourceUri.getQueryParameter("typeid");
        }
        if (TextUtils.isEmpty(model)) {
            model = sourceUri.getQueryParameter("model") == null ?
                    "" : sourceUri.getQueryParameter("model");
        }
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = sourceUri.getQueryParameter("deviceType") == null ?
                    "" : sourceUri.getQueryParameter("deviceType");
        }
        if (TextUtils.isEmpty(deviceNetType)) {
            deviceNetType = sourceUri.getQueryParameter("deviceNetType") == null ?
                    "" : sourceUri.getQueryParameter("deviceNetType");
        }

        String encodeModel = model;
        try {
            // Encodes the UTF-8 bytes of the model as URL-safe Base64 on one line with padding
            // kept. Example: model "AB" gives "QUI=". If encoding throws, the raw model is kept.
            encodeModel = Base64.encodeToString(model.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Log.logger().error("combineUrl encodeModel error: {}", e);
        }

        // Reached when the model is empty, since "" encodes to ""; the source URI's encodeModel
        // then takes its place.
        if (TextUtils.isEmpty(encodeModel)) {
            encodeModel = sourceUri.getQueryParameter("encodeModel") == null ?
                    "" : sourceUri.getQueryParameter("encodeModel");
        }

        // Values are inserted as they are, without URL encoding; deviceName is formatted through
        // its toString.
        String url = String.format("mpaas://%s?devicemac=%s&deviceName=%s&model=%s&encodeModel=%s&typeid=%s"
                        + "&prodNo=%s&deviceType=%s&deviceNetType=%s",
                resName,
                deviceMac,
                deviceName,
                model,
                encodeModel,
                typeId,
                prodNo,
                deviceType,
                deviceNetType);

        // Sub-device parameters are added only with an actual child and type exactly "1"; with "2"
        // the child's own fields already fill the URL.
        if (childDeviceInfo != null && "1".equals(modelCheckType)) {
            String subDeviceId = childDeviceInfo.getDeviceId();
            String subTypeId = childDeviceInfo.getTypeId();
            url = url + "&subDeviceId=" + subDeviceId + "&subTypeId=" + subTypeId;
        }
        Log.logger().debug("combineUrl url=" + url);
        // Every source parameter not in IGNORE_QUERY_KEYS is appended after the built fields, so a
        // key already written above is appended a second time unless it is ignored.
        Set<String> paramStrings = sourceUri.getQueryParameterNames();
        if (paramStrings != null) {
            StringBuilder newBuilder = new StringBuilder(url);
            for (String s : paramStrings) {
                if (!IGNORE_QUERY_KEYS.contains(s)) {
                    String value = sourceUri.getQueryParameter(s);
                    newBuilder.append('&').append(s).append('=').append(value);
                }
            }
            url = newBuilder.toString();
        }
        // Always added as the last parameter, after any passed-through ones.
        url += "&isDeviceResource=1";
        return url;
    }

    /**
     * Must be called inside the Observable's subscribe after attachAllDevice, so that a
     * cancellation detaches the same listener from the same devices.
     */
    private void startTimeoutThread(ObservableEmitter<DeviceH5ResourceSupportState> emitter,
                                    final UpEngineDevice engineDevice,
                                    final List<UpDevice> subDevices,
                                    final UpDeviceListener listener) {
        // Fires once, 15 seconds after subscription. If the listener has already completed, the
        // emitter is disposed, so RxJava drops these emissions and the detach is skipped. Disposing
        // the emitter disposes the timer and detaches the listener.
        Disposable timer = Observable.timer(15, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(time -> {
                    if (!emitter.isDisposed()) {
                        detachAllDevice(engineDevice, subDevices, listener);
                    }
                    emitter.onNext(DeviceH5ResourceSupportState.TIMEOUT);
                    emitter.onComplete();
                });
        emitter.setCancellable(() -> {
            timer.dispose();
            detachAllDevice(engineDevice, subDevices, listener);
        });
    }

    /**
     * Produces SUPPORT, NOT_SUPPORT or TIMEOUT. A known config state and prepared sub devices give
     * an immediate answer; otherwise it waits for device reports.
     */
    private Observable<DeviceH5ResourceSupportState> handleEngineDevice(final DeviceInfo deviceInfo) {

        final String deviceId = deviceInfo.deviceId();
        Log.logger().debug("DeviceRedirectPresenter handleEngineDevice deviceId=" + deviceId);
        final UpEngineDevice engineDevice = getEngineDevice(deviceInfo);
        // A device that is not an engine device has no config state to wait for and counts as
        // supported.
        if (engineDevice == null) {
            return Observable.just(DeviceH5ResourceSupportState.SUPPORT);
        }
        // All attached children whose parentId extra equals this device's id; the list is empty
        // when there are none.
        List<UpDevice> subDevices = getSubDevice(deviceInfo);
        // -335544319: 不支持, -335544304: 支持, -335544320: 未知
        if (engineDevice.getConfigState() == -335544319) {
            Log.logger().debug("DeviceRedirectPresenter handleEngineDevice CONFIG_STATE_NOT_SUPPORT deviceId=" +
                    deviceId);
            return Observable.just(DeviceH5ResourceSupportState.NOT_SUPPORT);
        } else if (isDevicePrepare(subDevices) && engineDevice.getConfigState() == -335544304) {
            Log.logger().debug("DeviceRedirectPresenter handleEngineDevice CONFIG_STATE_SUPPORT deviceId=" +
                    deviceId);
            return Observable.just(DeviceH5ResourceSupportState.SUPPORT);
        }

        // Reached when the state is unknown, or supported while some sub devices are not prepared.
        // Preparation of the engine device is prioritised only if it is not already PREPARED.
        if (isNeedPriorityPrepareDevice(engineDevice)) {
            Log.logger().debug("DeviceRedirectPresenter handleEngineDevice priorityPrepareDevice deviceId=" +
                    deviceId);
            upDeviceManager.priorityPrepareDevice(engineDevice.protocol(), deviceId);
        }
        // Only sub devices that are not yet prepared are watched and later required to be PREPARED
        // before SUPPORT is emitted.
        final List<UpDevice> subReleasedDevs = new ArrayList<>();
        for (UpDevice upDevice : subDevices) {
            if (upDevice.getState() != UpDeviceState.PREPARED) {
                subReleasedDevs.add(upDevice);
                Log.logger().debug("DeviceRedirectPresenter handleEngineDevice priorityPrepareDevice sub deviceId=" +
                        upDevice.deviceId());
                upDeviceManager.priorityPrepareDevice(engineDevice.protocol(), upDevice.deviceId());
            }
        }
        // Nothing is attached until subscription; each subscriber gets its own listener and timer.
        return Observable.create(new ObservableOnSubscribe<DeviceH5ResourceSupportState>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceH5ResourceSupportState> emitter) throws Exception {
                UpDeviceListener upDeviceListener = new UpDeviceListener() {
                    @Override
                    public void onDeviceReport(int i, UpDevice upDevice) {
                        if (!emitter.isDisposed()) {
                            // An unknown state is ignored, and the wait goes on until a later
                            // report or the timeout.
                            if (engineDevice.getConfigState() != -335544320) {
                                boolean isSupport = engineDevice.getConfigState() == -335544304;
                                Log.logger().debug("DeviceRedirectPresenter " +
                                        "handleEngineDevice onDeviceReport isSupport=" + isSupport);
                                if (isSupport) {
                                    // With the config supported, completion waits until every
                                    // watched sub device is PREPARED. A report that finds one
                                    // still unprepared emits nothing.
                                    if (isDevicePrepare(subReleasedDevs)) {
                                        emitter.onNext(DeviceH5ResourceSupportState.SUPPORT);
                                        emitter.onComplete();
                                        // Detaches after completing so that later reports no
                                        // longer reach this listener.
                                        detachAllDevice(engineDevice, subReleasedDevs, this);
                                    }
                                } else {
                                    emitter.onNext(DeviceH5ResourceSupportState.NOT_SUPPORT);
                                    emitter.onComplete();
                                    detachAllDevice(engineDevice, subReleasedDevs, this);
                                }
                            } else {
                                Log.logger().debug("DeviceRedirectPresenter " +
                                        "handleEngineDevice onDeviceReport CONFIG_STATE_UNKNOWN deviceId=" +
                                        deviceId);
                            }
                        }
                    }
                };
                // The listener is attached before the timer is armed, so reports that arrive
                // during the wait are not lost.
                attachAllDevice(engineDevice, subReleasedDevs, upDeviceListener);
                startTimeoutThread(emitter, engineDevice, subReleasedDevs, upDeviceListener);
            }
        });
    }

    private UpEngineDevice getEngineDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            UpDevice upDevice = deviceInfo.getDevice();
            if (upDevice instanceof UpEngineDevice) {
                return (UpEngineDevice) upDevice;
            }
        }
        return null;
    }

    private List<UpDevice> getSubDevice(final DeviceInfo deviceInfo) {
        List<UpDevice> upDevices = upDeviceManager.getDeviceList();
        List<UpDevice> subDevices = new ArrayList<>();
        // A null or empty device list gives an empty sub-device list.
        if (upDevices != null && upDevices.size() > 0) {
            for (UpDevice upDevice : upDevices) {
                if (ATTACH_DEVICES.equals(upDevice.getInfo().getExtra("DI-Basic.deviceRole"))
                        && deviceInfo.deviceId().equals(upDevice.getInfo().getExtra("DI-Basic.parentId"))) {
                    Log.logger().debug("DeviceRedirectPresenter " +
                            "getSubDevice id: {}, device status: {}", upDevice.deviceId(), upDevice.getState());
                    subDevices.add(upDevice);
                }
            }
        }
        return subDevices;
    }

    /**
     * A device with no state does not get prioritised preparation.
     */
    private boolean isNeedPriorityPrepareDevice(UpEngineDevice device) {
        if (device != null && device.getState() != null) {
            return !device.getState().equals(UpDeviceState.PREPARED);
        }
        return false;
    }

    private void attachAllDevice(final UpEngineDevice engineDevice,
                                 final List<UpDevice> subDevices,
                                 final UpDeviceListener listener) {
        // The same listener goes on the engine device and every sub device, so a report from any
        // of them triggers a check of the engine's config state.
        engineDevice.attach(listener);
        if (subDevices != null) {
            for (UpDevice upDevice : subDevices) {
                upDevice.attach(listener);
            }
        }
    }

    private void detachAllDevice(final UpEngineDevice engineDevice,
                                 final List<UpDevice> subDevices,
                                 final UpDeviceListener listener) {
        // Mirrors attachAllDevice with the same listener and list; it may run more than once for
        // one wait, on completion and again on cancellation.
        engineDevice.detach(listener);
        if (subDevices != null) {
            for (UpDevice upDevice : subDevices) {
                upDevice.detach(listener);
            }
        }
    }

    /**
     * A null or empty list counts as prepared, so an engine device without sub devices depends
     * only on its own config state.
     */
    private boolean isDevicePrepare(final List<UpDevice> subDevices) {
        if (subDevices == null) {
            return true;
        }
        for (UpDevice upDevice : subDevices) {
            if (upDevice.getState() != UpDeviceState.PREPARED) {
                return false;
            }
        }
        return true;
    }

}
