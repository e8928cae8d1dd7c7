/*
 * Bridges Flutter's "device" method channel to the native device layer. onMethodCall routes each
 * named call to a handler that reads its arguments through ModelUtil, calls UpDevicePlugin,
 * UpLogicEnginePlugin or a uSDK status or listener action, and answers the Dart Result from the
 * asynchronous callback as success or error. Change notifications travel the other way as maps
 * sent on "upflutter_device_channel", each tagged under messageName so the receiver can tell the
 * kinds apart. The two plugin wrappers are created lazily and then shared by all handlers. In
 * guest mode, a storage listener waits for the device-manager init key to read INIT, then
 * subscribes to device-list changes and retries the current-family subscription if it failed
 * earlier because the manager was missing.
 */
package com.galdarix.uhome.uplus.flutter.plugin.device;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpJsonResultCallback;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginSubscriberManager;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.UpDevicePlugin;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.UpLogicEnginePlugin;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.DeviceIdMapResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.ListResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.BatchDeviceListChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.CurrentFamilyDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.UpDeviceChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceCheckFotaInfo;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.usdk.action.AddUpdatePathLinkStateListenerAction;
import com.galdarix.uhome.uplus.plugin.usdk.action.GetBleStatusAction;
import com.galdarix.uhome.uplus.plugin.usdk.action.GetLocalStatusAction;
import com.galdarix.uhome.uplus.plugin.usdk.action.GetRemoteStatusAction;
import com.galdarix.uhome.uplus.plugin.usdk.action.RemoveUpdatePathLinkStateListenerAction;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One instance serves as the method-call handler and the basic-message handler, and holds the
 * channels, the lazily built wrappers and the subscription state that every handler reuses.
 */
public class DevicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, BasicMessageChannel.MessageHandler {

    /**
     * Method channel named "device"; its handler is set on attach and cleared in
     * onDetachedFromEngine.
     */
    private MethodChannel channel;
    /**
     * Shared device wrapper. initUpDevicePlugin leaves it null while UpDeviceInjection has no
     * manager, but each per-call handler builds it with whatever getManager returns at that
     * moment, and later calls reuse that instance.
     */
    private UpDevicePlugin upDevicePlugin;
    /**
     * Built on first use by operate, operateWithTrace, batchOperate or getCautionList;
     * initUpDevicePlugin does not create it.
     */
    private UpLogicEnginePlugin upLogicEnginePlugin;
    /**
     * Outgoing notification channel. It stays null for an instance made through registerWith, so
     * every sender in this class checks it before calling send.
     */
    private BasicMessageChannel basicMessageChannel;

    /**
     * States of the current-family subscription: 0 before any attempt, 1 when the device manager
     * was missing at the attempt, 2 once the subscribe request reached the plugin.
     */
    private final int FAMILY_DEVICE_LIST_LISTENER_INIT_NOT_CALLED = 0;
    private final int FAMILY_DEVICE_LIST_LISTENER_INIT_FAILED = 1;
    private final int FAMILY_DEVICE_LIST_LISTENER_INIT_SUCCESS = 2;

    /**
     * Written by subscribeFamilyDeviceListChange and read by storageDataListener; only the FAILED
     * value makes the storage listener retry the subscription.
     */
    private final AtomicInteger currentFamilyDeviceListListenerInit =  new AtomicInteger(FAMILY_DEVICE_LIST_LISTENER_INIT_NOT_CALLED);

    /**
     * Every outgoing message map built in this class puts its kind under this key, with any
     * payload under a second key.
     */
    public static final String TO_FLUTTER_MESSAGE_NAME = "messageName";
    /**
     * BatchDeviceChange is used for family subscriptions and BatchDeviceByDeviceIdsChange for
     * device-id subscriptions; both carry converted attribute maps under batchDeviceInfo.
     */
    public static final String FLUTTER_MSG_BATCH_DEVICE_CHANGE = "BatchDeviceChange";
    public static final String FLUTTER_MSG_BATCH_BY_DEVICE_ID_CHANGE = "BatchDeviceByDeviceIdsChange";

    /**
     * The device-list change message carries only this name and no list data; the family message
     * below carries the device-info map.
     */
    public static final String FLUTTER_MSG_BATCH_DEVICELIST_CHANGE = "BatchDeviceListChangeMsgName";
    public static final String FLUTTER_MSG_SUBSCRIBE_CURRENT_FAMILY_DEVICE_LIST_CHANGE = "CurrentFamilyDeviceListChange";

    /**
     * Payload keys: batchDeviceInfo holds attribute maps converted by ModelUtil.attrModelMapToMap,
     * currentFamilyDeviceList holds the map from ModelUtil.devInfoMapToMap.
     */
    public static final String TO_FLUTTER_MSG_DATA_BATCH_DEVICE_INFO = "batchDeviceInfo";
    public static final String TO_FLUTTER_MSG_CURRENT_FAMILY_DEVICE_LIST_INFO = "currentFamilyDeviceList";

    /**
     * Method names accepted from Dart; onMethodCall compares call.method against each of them in
     * turn and answers notImplemented for any other name.
     */
    private static final String METHOD_GET_DEVICE_ATTRIBUTE_MAP = "getDeviceAttributeMap";
    private static final String METHOD_GET_DEVICE_INFO_MAP = "getDeviceInfoMap";
    private static final String METHOD_GET_DEVICE_INFO_BY_ID = "getDeviceInfoById";
    private static final String METHOD_GET_DEVICE_ATTRIBUTE_BY_ID = "getDeviceAttributeById";
    private static final String METHOD_EXECUTE_OPERATION = "executeOperation";
    private static final String METHOD_UPDATE_DEVICE_LIST = "updateDeviceList";
    private static final String METHOD_SUBSCRIBE_DEVICE_CHANGE_BY_FAMILY_ID = "subscribeDeviceChangeByFamilyId";
    private static final String METHOD_UNSUBSCRIBE_DEVICE_CHANGE_BY_FAMILY_ID = "unsubscribeDeviceChangeByFamilyId";
    private static final String METHOD_SUBSCRIBE_DEVICE_CHANGE_BY_DEVICE_ID = "subscribeDeviceChangeByDeviceIds";
    private static final String METHOD_UNSUBSCRIBE_DEVICE_CHANGE_BY_DEVICE_ID = "unsubscribeDeviceChangeByDeviceIds";
    private static final String METHOD_GET_CAUTION_LIST = "getCautionList";
    private static final String METHOD_OPERATE = "operate";
    private static final String METHOD_BATCH_OPERATE = "batchOperate";
    private static final String METHOD_SUBSCRIBE_DEVICE_LIST_CHANGE = "subscribeDeviceListChange";
    public static final String METHOD_SUBSCRIBE_CURRENT_FAMILY_DEVICE_LIST_CHANGE = "subscribeCurrentFamilyDeviceListChange";

    private static final String METHOD_GET_ALL_DEVICE_INFOS = "getAllDeviceInfos";

    /**
     * These five names are served through the uSDK action classes rather than through
     * UpDevicePlugin.
     */
    private static final String METHOD_GET_LOCAL_STATUS = "getUsdkDeviceLocalStatus";
    private static final String METHOD_GET_BLE_STATUS = "getUsdkDeviceBleStatus";
    private static final String METHOD_GET_REMOTE_STATUS = "getUsdkDeviceRemoteStatus";
    private static final String METHOD_ADD_USDK_CHANNEL_LISTENER = "addUSDKDeviceChannelChangeListener";
    private static final String METHOD_REMOVE_USDK_CHANNEL_LISTENER = "removeUSDKDeviceChannelChangeListener";
    private static final String METHOD_WAKE_UP = "wakeUp";
    private static final String METHOD_CHECK_BOARD_FOTA_INFO = "checkBoardFotaInfo";

    /**
     * The channel-change message carries the converted action JSON under USDKDeviceChannelInfo;
     * the event name is written into the JSON given to both the add and the remove listener
     * actions.
     */
    public static final String FLUTTER_MSG_USDK_CHANNEL_CHANGE = "USDKDeviceChannelChange";
    public static final String FLUTTER_MSG_USDK_CHANNEL_INFO = "USDKDeviceChannelInfo";
    public static final String FLUTTER_USDK_CHANNEL_EVENT_NAME = "onUsdkDeviceChannelStatusChange";
    private static final String METHOD_OPERATE_WITH_TRACE = "operateWithTraceId";

    /**
     * Argument keys read from call.arguments through ModelUtil; deviceId and eventName also serve
     * as keys in the JSON passed to the uSDK actions.
     */
    public static final String FAMILY_ID = "familyId";
    public static final String IMMEDIATE = "immediate";
    public static final String DEVICE_ID = "deviceId";
    public static final String COMMAND = "command";
    public static final String SUB_DEVICE_ID = "subDeviceId";
    public static final String GROUP_NAME = "groupName";
    public static final String COMMANDS = "commands";
    public static final String DEVICE_IDS = "deviceIds";
    public static final String CANCEL_TIMER = "cancelTimer";
    public static final String TRACE_TYPE = "traceType";
    public static final String TRACE_SUBSYSNAME = "subSysName";
    public static final String TRACE_VALUE = "value";
    public static final String EVENT_NAME = "eventName";

    /**
     * Storage keys: the guest-mode flag decides whether the init key is watched, and the init
     * key's memory value "INIT" starts the deferred subscriptions.
     */
    public static final String KEY_IS_GUEST_MODE = "isGuestMode";
    public static final String KEY_IS_UP_DEVICE_MANGER_INIT = "UP_DEVICE_MANGER_INIT";

    /**
     * The same instance is handed to each AddUpdatePathLinkStateListenerAction, so all listener
     * additions from this plugin share one subscriber manager.
     */
    UpPluginSubscriberManager subscriberManager = new UpPluginSubscriberManager();

    /**
     * Main-looper handler used to move uSDK channel status callbacks onto the main thread before
     * they are sent to Dart.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        DevicePluginLog.initialize();
        channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "device");
        channel.setMethodCallHandler(this);
        // StandardMessageCodec carries plain maps, lists, strings, numbers and booleans, which is
        // why every outgoing message is assembled as a HashMap of converted values.
        basicMessageChannel = new BasicMessageChannel<Object>(binding.getBinaryMessenger(), "upflutter_device_channel", StandardMessageCodec.INSTANCE);
        basicMessageChannel.setMessageHandler(this);

        // Does nothing when the device manager is not ready yet; onMethodCall calls it again
        // before each dispatch.
        initUpDevicePlugin();
        registerGuestModeListener();
    }

    // Registration through the legacy Registrar API; only the method channel is set up here.
    public static void registerWith(Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "device");
        // The new instance never gets a basic message channel or a storage listener, so its
        // notification senders skip sending.
        channel.setMethodCallHandler(new DevicePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        DevicePluginLog.logger().info("onMethodCall call.method = {}, result = {}", call.method, result);
        // Runs before every dispatch so a manager that became available after attach is picked up;
        // it is a no-op once the wrapper exists or while the manager is still null.
        initUpDevicePlugin();
        // The count is taken before dispatch, so names that end in notImplemented are counted as
        // well.
        PluginActionManager.getInstance().countFlutterPluginTimes(call.method);
        // A chain of string comparisons where the first match wins; a new method needs both a name
        // constant and a branch here.
        if(METHOD_GET_DEVICE_INFO_MAP.equals(call.method)) {
            getDeviceInfoMap(call, result);
        } else if(METHOD_GET_DEVICE_ATTRIBUTE_BY_ID.equals(call.method)) {
            getDeviceAttributeById(call, result);
        } else if(METHOD_GET_DEVICE_ATTRIBUTE_MAP.equals(call.method)) {
            getDeviceAttributeMap(call, result);
        } else if(METHOD_EXECUTE_OPERATION.equals(call.method)) {
            executeOperation(call, result);
        } else if(METHOD_UPDATE_DEVICE_LIST.equals(call.method)) {
            updateDeviceList(call, result);
        } else if(METHOD_SUBSCRIBE_DEVICE_CHANGE_BY_FAMILY_ID.equals(call.method)) {
            subscribeDeviceChangeByFamilyId(call, result);
        } else if(METHOD_UNSUBSCRIBE_DEVICE_CHANGE_BY_FAMILY_ID.equals(call.method)) {
            unSubscribeDeviceChangeByFamilyId(call, result);
        } else if (METHOD_SUBSCRIBE_DEVICE_CHANGE_BY_DEVICE_ID.equals(call.method)) {
            subscribeDeviceChangeByDeviceId(call, result);
        } else if (METHOD_UNSUBSCRIBE_DEVICE_CHANGE_BY_DEVICE_ID.equals(call.method)) {
            unsubscribeDeviceChangeByDeviceId(call, result);
        } else if (METHOD_GET_CAUTION_LIST.equals(call.method)) {
            getCautionList(call, result);
        } else if (METHOD_OPERATE.equals(call.method)) {
            operate(call, result);
        } else if (METHOD_OPERATE_WITH_TRACE.equals(call.method)) {
            operateWithTrace(call, result);
        } else if (METHOD_BATCH_OPERATE.equals(call.method)) {
            batchOperate(call, result);
        } else if (METHOD_GET_DEVICE_INFO_BY_ID.equals(call.method)) {
            getDeviceInfoById(call, result);
        } else if (METHOD_SUBSCRIBE_DEVICE_LIST_CHANGE.equals(call.method)) {
            subscribeDeviceListChange(call, result);
        } else if (METHOD_SUBSCRIBE_CURRENT_FAMILY_DEVICE_LIST_CHANGE.equals(call.method)) {
            subscribeFamilyDeviceListChange(call, result);
        } else if (METHOD_GET_ALL_DEVICE_INFOS.equals(call.method)) {
            getAllDeviceInfos(call, result);
        } else if (METHOD_ADD_USDK_CHANNEL_LISTENER.equals(call.method)) {
            addUSDKDeviceChannelListener(call, result);
        } else if (METHOD_REMOVE_USDK_CHANNEL_LISTENER.equals(call.method)) {
            removeUSDKDeviceChannelListener(call, result);
        }  else if (METHOD_GET_LOCAL_STATUS.equals(call.method)) {
            getLocalStatus(call, result);
        } else if (METHOD_GET_REMOTE_STATUS.equals(call.method)) {
            getRemoteStatus(call, result);
        } else if (METHOD_GET_BLE_STATUS.equals(call.method)) {
            getBleStatus(call, result);
        } else if (METHOD_WAKE_UP.equals(call.method)) {
            wakeUp(call, result);
        } else if (METHOD_CHECK_BOARD_FOTA_INFO.equals(call.method)) {
            checkBoardFotaInfo(call, result);
        } else {
            // Flutter reports notImplemented to the Dart caller as a MissingPluginException.
            result.notImplemented();
        }
    }

    /**
     * Sends a command list to one device through the logic engine; the Dart future completes with
     * null on success, or fails with the engine's retCode and retInfo as error code and message
     * and no details.
     */
    private void operate( MethodCall call, final Result result) {

        // deviceId is read as a string and the COMMANDS entry is turned into Command objects by
        // ModelUtil before the engine is called.
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        List<Command> commands = ModelUtil.getCommandList(call.arguments, COMMANDS);

        DevicePluginLog.logger().info("operate with deviceId = {}, commands = {}",
                deviceId,
                commands);
        // The engine wrapper is built from the current device manager on first use and reused by
        // later operate, batch and caution calls.
        if (upLogicEnginePlugin == null) {
            upLogicEnginePlugin = new UpLogicEnginePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upLogicEnginePlugin.operate(deviceId, commands, new UpDeviceResultCallback<String>() {
            @Override
            public void onResult(UpDevicePluginResult<String> operateResult) {
                DevicePluginLog.logger().info("upLogicEnginePlugin.operate deviceId = {},result = {}",
                        deviceId,
                        ModelUtil.resultToString(operateResult));
                // The callback closes over result, so the reply is sent whenever the engine
                // reports, possibly after this method has returned.
                if (operateResult.isSuccessful()) {
                    result.success(null);
                } else {
                    result.error(operateResult.getRetCode(),
                            operateResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * Same flow as operate, but success returns ModelUtil.resultToMap of the engine result and
     * failure passes retData as error details, so the caller receives the result's data in both
     * outcomes.
     */
    private void operateWithTrace(final MethodCall call, final Result result) {

        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        List<Command> commands = ModelUtil.getCommandList(call.arguments, COMMANDS);

        DevicePluginLog.logger().info("operateWithTrace with deviceId = {}, commands = {}",
                deviceId,
                commands);
        if (upLogicEnginePlugin == null) {
            upLogicEnginePlugin = new UpLogicEnginePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upLogicEnginePlugin.operateWithTrace(deviceId, commands, new UpDeviceResultCallback<String>() {
            @Override
            public void onResult(UpDevicePluginResult<String> operateResult) {
                DevicePluginLog.logger().info("upLogicEnginePlugin.operateWithTrace deviceId = {},result = {}",
                        deviceId,
                        ModelUtil.resultToString(operateResult));
                if (operateResult.isSuccessful()) {
                    result.success(ModelUtil.resultToMap(operateResult));
                } else {
                    result.error(operateResult.getRetCode(),
                            operateResult.getRetInfo(),
                            operateResult.getRetData());
                }
            }
        });

    }

    /**
     * Treats the whole argument map as device id to command list and sends every pair in one
     * engine call. Example: {"d1": [c1, c2], "d2": "x"} yields only d1 with two commands, because
     * an entry whose value is not a list, or whose key is not a string, is dropped.
     */
    private void batchOperate(final MethodCall call, final Result result) {
        final HashMap<String, List<Command>> deviceCommandMap = new HashMap<String, List<Command>>();
        // Unchecked cast: the arguments must be a map for the loop below to run.
        Map<String, Object> map = (Map<String, Object>) call.arguments;
        Set<String> objectKeySet = map.keySet();
        for (Object key : objectKeySet) {
            if (key instanceof String) {
                String deviceId = (String) key;
                Object object = map.get(deviceId);
                if (object instanceof List) {
                    List<Object> objectList = (List<Object>) object;
                    // ModelUtil.convertCommands turns each raw list element into a Command before
                    // the pair is stored.
                    List<Command> commandList = ModelUtil.convertCommands((List) objectList);
                    deviceCommandMap.put(deviceId, commandList);
                }
            }
        }
        if (upLogicEnginePlugin == null) {
            upLogicEnginePlugin = new UpLogicEnginePlugin(UpDeviceInjection.getInstance().getManager());
        }
        DevicePluginLog.logger().info("upLogicEnginePlugin.batchOperate start deviceCommandMap ={}", deviceCommandMap);
        upLogicEnginePlugin.batchOperate(deviceCommandMap, new UpDeviceResultCallback<String>() {
            @Override
            public void onResult(UpDevicePluginResult<String> operateResult) {
                DevicePluginLog.logger().info("upLogicEnginePlugin.batchOperate end deviceCommandMap = {},result = {}",
                        deviceCommandMap,
                        ModelUtil.resultToString(operateResult));
                // The batch is reported as a whole: success replies null, and per-device outcomes
                // are not passed back to Dart.
                if (operateResult.isSuccessful()) {
                    result.success(null);
                } else {
                    result.error(operateResult.getRetCode(),
                            operateResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * Fetches one device's caution list from the logic engine; the list is converted to a map by
     * ModelUtil and returned on success, and the same conversion is passed as error details on
     * failure.
     */
    private void getCautionList( MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        DevicePluginLog.logger().info("getDeviceAttributeById with deviceId = {}", deviceId);
        if (upLogicEnginePlugin == null) {
            upLogicEnginePlugin = new UpLogicEnginePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upLogicEnginePlugin.getCautionList(deviceId, new ListResultCallback<Caution>() {
            @Override
            public void onResult(UpDevicePluginResult<List<Caution>> listResult) {
                DevicePluginLog.logger().info("upLogicEnginePlugin.getCautionList result = {}",
                        ModelUtil.resultToString(listResult));
                if (listResult.isSuccessful()) {
                    Map<String, Object> map = ModelUtil.convertCautionListResultToMap(listResult);
                    result.success(map);
                } else {
                    Map<String, Object> map = ModelUtil.convertCautionListResultToMap(listResult);
                    result.error(listResult.getRetCode(),
                            listResult.getRetInfo(),
                            map);
                }
            }
        });
    }

    /**
     * Ends the family-level attribute subscription; the per-device Boolean map from the plugin is
     * logged, but only success or failure goes back to Dart.
     */
    private void unSubscribeDeviceChangeByFamilyId( MethodCall call, final Result result) {
        String familyId = ModelUtil.getStringFromCallArguments(call.arguments, FAMILY_ID);
        DevicePluginLog.logger().info("unSubscribeDeviceChangeByFamilyId with familyId = {}", familyId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.unsubscribeDeviceChangeByFamilyId(familyId, new DeviceIdMapResultCallback<Boolean>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, Boolean>> mapResult) {
                DevicePluginLog.logger().info("upDevicePlugin.unsubscribeDeviceChangeByFamilyId result = {}",
                        ModelUtil.resultToString(mapResult));
                if (mapResult.isSuccessful()) {
                    result.success(null);
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * Registers a change listener for every device of a family. The listener pushes each later
     * change as a BatchDeviceChange message, and the initial attribute snapshot from the result
     * callback is pushed the same way before the call completes with null.
     */
    private void subscribeDeviceChangeByFamilyId( MethodCall call, final Result result) {
        final String familyId = ModelUtil.getStringFromCallArguments(call.arguments, FAMILY_ID);
        DevicePluginLog.logger().info("subscribeDeviceChangeByFamilyId with familyId = {}", familyId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.subscribeDeviceChangeByFamilyId(familyId, new UpDeviceChangedListener() {
            @Override
            public void onDeviceChanged(Map<String, DeviceAttributeModel> map) {
                DevicePluginLog.logger().info("upDevicePlugin.subscribeDeviceChangeByFamilyId onDeviceChanged map.size = {}",
                        map.size());
                // Runs on every change after subscribing, independent of the Result, which is
                // answered once in the callback below.
                sendMessageToFlutter(map);
            }
        }, new DeviceIdMapResultCallback<DeviceAttributeModel>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, DeviceAttributeModel>> mapResult) {
                DevicePluginLog.logger().info("upDevicePlugin.subscribeDeviceChangeByFamilyId result = {}",
                        ModelUtil.attrModelMapToMap(mapResult.getRetData()));
                if (mapResult.isSuccessful()) {
                    // The starting attributes travel as a notification message rather than in the
                    // reply, so updates and the snapshot reach Dart through one path.
                    sendMessageToFlutter(mapResult.getRetData());
                    result.success(null);
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * Like the family variant but for an explicit id list, and its messages use the by-device-id
     * name. A missing or empty list completes with null at once, without touching the plugin.
     */
    private void subscribeDeviceChangeByDeviceId( MethodCall call, final Result result) {
        List<String> deviceIds = ModelUtil.getArrayFromCallArguments(call.arguments, DEVICE_IDS);
        DevicePluginLog.logger().info("subscribeDeviceChangeByDeviceId");
        if (deviceIds == null || deviceIds.isEmpty()) {
            DevicePluginLog.logger().info("subscribeDeviceChangeByDeviceId deviceIdArray == null");
            result.success(null);
            return;
        }
        DevicePluginLog.logger().info("subscribeDeviceChangeByDeviceId deviceIdArray = {}", deviceIds.toString());
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.subscribeDeviceChangeByDeviceId(deviceIds, new UpDeviceChangedListener() {
            @Override
            public void onDeviceChanged(Map<String, DeviceAttributeModel> map) {
                DevicePluginLog.logger().info("upDevicePlugin.subscribeDeviceChangeByDeviceId onDeviceChanged map = {}",
                        ModelUtil.attrModelMapToMap(map));
                sendMessageByDeviceIdToFlutter(map);
            }
        }, new DeviceIdMapResultCallback<DeviceAttributeModel>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, DeviceAttributeModel>> mapResult) {
                DevicePluginLog.logger().info("upDevicePlugin.subscribeDeviceChangeByDeviceId result = {}",
                        ModelUtil.attrModelMapToMap(mapResult.getRetData()));
                if (mapResult.isSuccessful()) {
                    // The initial snapshot for the listed devices is sent as a message, then the
                    // call completes with null.
                    sendMessageByDeviceIdToFlutter(mapResult.getRetData());
                    result.success(null);
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * A missing or empty id list completes with null immediately and makes no plugin call,
     * mirroring subscribeDeviceChangeByDeviceId.
     */
    private void unsubscribeDeviceChangeByDeviceId( MethodCall call, final Result result) {
        List<String>  deviceIds = ModelUtil.getArrayFromCallArguments(call.arguments, DEVICE_IDS);
        if (deviceIds == null || deviceIds.isEmpty()) {
            DevicePluginLog.logger().info("subscribeDeviceChangeByDeviceId deviceIdArray == null");
            result.success(null);
            return;
        }
        DevicePluginLog.logger().info("unsubscribeDeviceChangeByDeviceId deviceIdArray = {}", deviceIds.toString());
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.unsubscribeDeviceChangeByDeviceId(deviceIds, new DeviceIdMapResultCallback<Boolean>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, Boolean>> mapResult) {
                DevicePluginLog.logger().info("upDevicePlugin.unsubscribeDeviceChangeByDeviceId result = {}",
                        ModelUtil.resultToString(mapResult));
                if (mapResult.isSuccessful()) {
                    result.success(null);
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            null);
                }
            }
        });

    }

    /**
     * Asks the plugin to refresh the device list, right away or not depending on the immediate
     * flag; the refreshed list is only logged, and the Dart reply on success is null.
     */
    private void updateDeviceList(MethodCall call, final Result result) {
        boolean isImmediate = ModelUtil.getBooleanFromCallArguments(call.arguments, IMMEDIATE);
        DevicePluginLog.logger().info("updateDeviceList with immediate = {}", isImmediate);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.updateDeviceList(isImmediate,
                new ListResultCallback<DeviceInfoModel>() {
                    @Override
                    public void onResult(UpDevicePluginResult<List<DeviceInfoModel>> listResult) {
                        DevicePluginLog.logger().info("upDevicePlugin.updateDeviceList result = {}",
                                ModelUtil.resultToString(listResult));
                        if (listResult.isSuccessful()) {
                            result.success(null);
                        } else {
                            result.error(listResult.getRetCode(),
                                    listResult.getRetInfo(),
                                    null);
                        }
                    }
                });

    }

    /**
     * Runs an operation through UpDevicePlugin with a sub-device id and group name as well.
     * Commands are read under the singular COMMAND key here, while operate and operateWithTrace
     * read COMMANDS.
     */
    private void executeOperation(MethodCall call, final Result result) {
        String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        List<Command> commands = ModelUtil.getCommandList(call.arguments,COMMAND);
        String subDevId = ModelUtil.getStringFromCallArguments(call.arguments, SUB_DEVICE_ID);
        String groupName = ModelUtil.getStringFromCallArguments(call.arguments,GROUP_NAME);
        DevicePluginLog.logger().info("executeOperation with deviceId = {}, commands = {}, subDevId = {}, groupName = {}",
                deviceId,
                commands,
                subDevId,
                groupName);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.executeOperation(deviceId,
                commands,
                subDevId,
                groupName,
                new UpDeviceResultCallback<String>() {
                    @Override
                    public void onResult(UpDevicePluginResult<String> stringResult) {
                        DevicePluginLog.logger().info("upDevicePlugin.executeOperation result = {}",
                                ModelUtil.resultToString(stringResult));
                        if (stringResult.isSuccessful()) {
                            result.success(null);
                        } else {
                            result.error(stringResult.getRetCode(),
                                    stringResult.getRetInfo(),
                                    null);
                        }
                    }
                }
        );

    }

    /**
     * Returns one device's attributes as a converted map; on failure the same conversion is passed
     * as error details alongside retCode and retInfo.
     */
    private void getDeviceAttributeById( MethodCall call, final Result result) {
        String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        DevicePluginLog.logger().info("getDeviceAttributeById with deviceId = {}", deviceId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.getDeviceAttributeById(deviceId, new UpDeviceResultCallback<DeviceAttributeModel>() {
            @Override
            public void onResult(UpDevicePluginResult<DeviceAttributeModel> dataModelResult) {
                DevicePluginLog.logger().info("upDevicePlugin.getDeviceAttributeById result = {}",
                        ModelUtil.resultToString(dataModelResult));
                if (dataModelResult.isSuccessful()) {
                    Map<String, Object> map = ModelUtil.convertAttrModelResultToMap(dataModelResult);
                    result.success(map);
                } else {
                    Map<String, Object> map = ModelUtil.convertAttrModelResultToMap(dataModelResult);
                    result.error(dataModelResult.getRetCode(),
                            dataModelResult.getRetInfo(),
                            map);
                }
            }
        });
    }

    /**
     * Returns attributes for all devices of a family, keyed by device id after conversion by
     * ModelUtil, with the same conversion as error details on failure.
     */
    private void getDeviceAttributeMap(MethodCall call, final Result result) {
        String familyId = ModelUtil.getStringFromCallArguments(call.arguments, FAMILY_ID);
        DevicePluginLog.logger().info("getDeviceAttributeMap with familyId = {}", familyId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.getDeviceAttributeMap(familyId, new DeviceIdMapResultCallback<DeviceAttributeModel>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, DeviceAttributeModel>> mapResult) {
                DevicePluginLog.logger().info("upDevicePlugin.getDeviceAttributeMap result = {}",
                        ModelUtil.resultToString(mapResult));
                if (mapResult.isSuccessful()) {
                    result.success(ModelUtil.convertAttrModelMapResultToMap(mapResult));
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            ModelUtil.convertAttrModelMapResultToMap(mapResult));
                }
            }
        });
    }

    /**
     * Returns device info for a family; like getAllDeviceInfos it converts with
     * convertDevInfoMapResultToMap for both the success value and the error details.
     */
    private void getDeviceInfoMap( MethodCall call, final Result result) {
        String familyId = ModelUtil.getStringFromCallArguments(call.arguments, FAMILY_ID);
        DevicePluginLog.logger().info("getDeviceInfoMap with familyId = {}", familyId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.getDeviceInfoMap(familyId, new DeviceIdMapResultCallback<DeviceInfoModel>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, DeviceInfoModel>> mapResult) {
                DevicePluginLog.logger().info("getDeviceInfoMap upDevicePluginResult = {}",
                        ModelUtil.resultToString(mapResult));
                if (mapResult == null) {
                    DevicePluginLog.logger().error("getDeviceInfoMap upDevicePluginResult is null");
                    return;
                }
                if (mapResult.isSuccessful()) {
                    result.success(ModelUtil.convertDevInfoMapResultToMap(mapResult));
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            ModelUtil.convertDevInfoMapResultToMap(mapResult));
                }
            }
        });
    }

    /**
     * Wraps converted attributes as {messageName: BatchDeviceChange, batchDeviceInfo: {...}};
     * nothing is sent while the basic channel does not exist.
     */
    private void sendMessageToFlutter(Map<String, DeviceAttributeModel> map) {
        Map<String, Object> msgToFlutter = new HashMap<>();
        msgToFlutter.put(TO_FLUTTER_MESSAGE_NAME, FLUTTER_MSG_BATCH_DEVICE_CHANGE);
        msgToFlutter.put(TO_FLUTTER_MSG_DATA_BATCH_DEVICE_INFO, ModelUtil.attrModelMapToMap(map));
        if (basicMessageChannel != null) {
            basicMessageChannel.send(msgToFlutter);
        }
    }

    /**
     * Same shape as sendMessageToFlutter but named BatchDeviceByDeviceIdsChange, so device-id
     * subscriptions can be told apart from family ones; the whole message is logged before
     * sending.
     */
    private void sendMessageByDeviceIdToFlutter(Map<String, DeviceAttributeModel> map) {
        Map<String, Object> msgToFlutter = new HashMap<>();
        msgToFlutter.put(TO_FLUTTER_MESSAGE_NAME, FLUTTER_MSG_BATCH_BY_DEVICE_ID_CHANGE);
        msgToFlutter.put(TO_FLUTTER_MSG_DATA_BATCH_DEVICE_INFO, ModelUtil.attrModelMapToMap(map));
        DevicePluginLog.logger().info("upDevicePlugin.sendMessageByDeviceIdToFlutter msgToFlutter= {}",
                msgToFlutter.toString());
        if (basicMessageChannel != null) {
            basicMessageChannel.send(msgToFlutter);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * Messages from Dart on the basic channel are only logged and answered with null.
     */
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        DevicePluginLog.logger().info("up-device plugin info = {}",message);
        reply.reply(null);
    }

    /**
     * Returns one device's info, converted by convertDevInfoResultToMap for both the success value
     * and the error details.
     */
    private void getDeviceInfoById( MethodCall call, final Result result) {
        String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        DevicePluginLog.logger().info("getDeviceInfoById with deviceId = {}", deviceId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.getDeviceInfoById(deviceId, new UpDeviceResultCallback<DeviceInfoModel>() {
            @Override
            public void onResult(UpDevicePluginResult<DeviceInfoModel> dataModelResult) {
                DevicePluginLog.logger().info("getDeviceInfoById upDevicePluginResult = {}",
                        ModelUtil.resultToString(dataModelResult));
                if (dataModelResult == null) {
                    DevicePluginLog.logger().error("getDeviceInfoById upDevicePluginResult is null");
                    return;
                }
                if (dataModelResult.isSuccessful()) {
                    result.success(ModelUtil.convertDevInfoResultToMap(dataModelResult));
                } else {
                    result.error(dataModelResult.getRetCode(),
                            dataModelResult.getRetInfo(),
                            ModelUtil.convertDevInfoResultToMap(dataModelResult));
                }
            }
        });
    }

    /**
     * Asks the plugin to wake one device. On success Dart receives a map with retData, retCode and
     * retInfo; on failure the call errors with retCode and retInfo and no details.
     */
    private void wakeUp(MethodCall call, final Result result) {
        String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        DevicePluginLog.logger().info("wakeUp with deviceId = {}", deviceId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.wakeUp(deviceId, new UpDeviceResultCallback<String>() {
            @Override
            public void onResult(UpDevicePluginResult<String> stringResult) {
                if (stringResult == null) {
                    DevicePluginLog.logger().error("wakeUp upDevicePluginResult is null");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("retData", stringResult.getRetData());
                map.put("retCode", stringResult.getRetCode());
                map.put("retInfo", stringResult.getRetInfo());
                if (stringResult.isSuccessful()) {
                    result.success(map);
                } else {
                    result.error(stringResult.getRetCode(),
                            stringResult.getRetInfo(),
                            null);
                }
            }
        });
    }

    /**
     * Asks the plugin for firmware-update information on one device and flattens
     * DeviceCheckFotaInfo into plain values the message codec can carry.
     */
    private void checkBoardFotaInfo(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        DevicePluginLog.logger().info("checkBoardFotaInfo with deviceId = {}", deviceId);
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.checkBoardFotaInfo(deviceId, new UpDeviceResultCallback<DeviceCheckFotaInfo>() {
            @Override
            public void onResult(UpDevicePluginResult<DeviceCheckFotaInfo> checkFotaInfoResult) {
                if (checkFotaInfoResult == null) {
                    DevicePluginLog.logger().error("wakeUp upDevicePluginResult is null");
                    return;
                }
                // fotaMap stays empty when retData is null, so a successful reply can carry
                // retData {} rather than null.
                Map<String, Object> fotaMap = new HashMap<>();
                DeviceCheckFotaInfo fotaInfo = checkFotaInfoResult.getRetData();
                if (fotaInfo != null) {
                    fotaMap.put("isNeedFOTA", fotaInfo.isNeedFOTA());
                    fotaMap.put("currentVersion", fotaInfo.getCurrentVersion());
                    fotaMap.put("newestVersion", fotaInfo.getNewestVersion());
                    fotaMap.put("newestVersionDescription", fotaInfo.getNewestVersionDescription());
                    fotaMap.put("model", fotaInfo.getModel());
                    fotaMap.put("timeoutInterval", fotaInfo.getTimeoutInterval());
                }
                // The reply envelope has the same three keys as wakeUp: retData, retCode and
                // retInfo.
                Map<String, Object> map = new HashMap<>();
                map.put("retData", fotaMap);
                map.put("retCode", checkFotaInfoResult.getRetCode());
                map.put("retInfo", checkFotaInfoResult.getRetInfo());
                if (checkFotaInfoResult.isSuccessful()) {
                    result.success(map);
                } else {
                    result.error(checkFotaInfoResult.getRetCode(),
                            checkFotaInfoResult.getRetInfo(),
                            null);
                }
            }
        });
    }

    /**
     * Builds the shared UpDevicePlugin only when a device manager exists. It runs on attach and
     * before every method call, so once the manager is ready the wrapper is normally created here
     * first.
     */
    private void initUpDevicePlugin() {
        if (UpDeviceInjection.getInstance().getManager() == null) {
            DevicePluginLog.logger().error("initUpDevicePlugin UpDeviceManager is null");
            return;
        }
        if (upDevicePlugin == null) {
            DevicePluginLog.logger().info("initUpDevicePlugin create UpDevicePlugin");
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
    }
    /**
     * Replies null right away; the subscription inside is skipped while no manager exists, and a
     * watched INIT storage event calls it again later.
     */
    private void subscribeDeviceListChange(MethodCall call, final Result result) {
        subscribeDeviceListChange();
        result.success(null);
    }

    /**
     * Installs a BatchDeviceListChangedListener on the plugin only while that field is null, so
     * repeated calls keep the first listener, then asks the plugin to subscribe. Returns without
     * effect while the device manager is missing.
     */
    private void subscribeDeviceListChange() {
        if (UpDeviceInjection.getInstance().getManager() == null) {
            DevicePluginLog.logger().info("subscribeDeviceListChange UpDeviceManager is NUll");
            return;
        }
        if (upDevicePlugin == null) {
            DevicePluginLog.logger().info("subscribeDeviceListChange create UpDevicePlugin");
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        if (upDevicePlugin.deviceListChangeListener == null) {
            DevicePluginLog.logger().info("subscribeDeviceListChange create deviceListChangeListener");
            // The message carries only BatchDeviceListChangeMsgName and no list data.
            upDevicePlugin.deviceListChangeListener = new BatchDeviceListChangedListener() {

                @Override
                public void onDeviceListChanged(UpDevicePluginResult value) {

                    Map<String, Object> msgToFlutter = new HashMap<>();
                    msgToFlutter.put(TO_FLUTTER_MESSAGE_NAME, FLUTTER_MSG_BATCH_DEVICELIST_CHANGE);
                    DevicePluginLog.logger().info("subscribeDeviceListChange onDeviceListChanged");
                    if (basicMessageChannel != null) {
                        basicMessageChannel.send(msgToFlutter);
                    } else {
                        DevicePluginLog.logger().info("subscribeDeviceListChange basicMessageChannel is null");
                    }
                }
            };
        }

        // Runs on every invocation, including when the listener already existed.
        upDevicePlugin.subscribeDeviceListChange();
    }


    /**
     * Replies null whatever the subscription step did; its outcome is kept only in
     * currentFamilyDeviceListListenerInit.
     */
    private void subscribeFamilyDeviceListChange(MethodCall call, final Result result) {
        subscribeFamilyDeviceListChange();
        result.success(null);
    }

    /**
     * Records FAILED when the manager is missing, so the INIT storage event can retry; otherwise
     * marks SUCCESS and subscribes with the shared currentFamilyDeviceListChangeListener.
     */
    private void subscribeFamilyDeviceListChange() {

        if (UpDeviceInjection.getInstance().getManager() == null) {
            DevicePluginLog.logger().info("subscribeFamilyDeviceListChange UpDeviceManager is NUll");
            currentFamilyDeviceListListenerInit.set(FAMILY_DEVICE_LIST_LISTENER_INIT_FAILED);
            return;
        }
        if (upDevicePlugin == null) {
            DevicePluginLog.logger().info("subscribeFamilyDeviceListChange create UpDevicePlugin");
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        // SUCCESS here means the request reached the plugin; the callback passed below does not
        // change the state.
        currentFamilyDeviceListListenerInit.set(FAMILY_DEVICE_LIST_LISTENER_INIT_SUCCESS);
        upDevicePlugin.subscribeCurrentFamilyDeviceListChange(new UpDeviceResultCallback() {
            @Override
            public void onResult(UpDevicePluginResult value) {

            }
        },currentFamilyDeviceListChangeListener);
    }


    /**
     * Returns info for every device the plugin knows, with no family filter, using the same
     * converter as getDeviceInfoMap.
     */
    private void getAllDeviceInfos( MethodCall call, final Result result) {
        DevicePluginLog.logger().info("getAllDeviceInfos start");
        if (upDevicePlugin == null) {
            upDevicePlugin = new UpDevicePlugin(UpDeviceInjection.getInstance().getManager());
        }
        upDevicePlugin.getAllDeviceInfos(new DeviceIdMapResultCallback<DeviceInfoModel>() {
            @Override
            public void onResult(UpDevicePluginResult<Map<String, DeviceInfoModel>> mapResult) {
                DevicePluginLog.logger().info("getAllDeviceInfos upDevicePluginResult = {}",
                        ModelUtil.resultToString(mapResult));
                if (mapResult == null) {
                    DevicePluginLog.logger().error("getAllDeviceInfos upDevicePluginResult is null");
                    return;
                }
                if (mapResult.isSuccessful()) {
                    result.success(ModelUtil.convertDevInfoMapResultToMap(mapResult));
                } else {
                    result.error(mapResult.getRetCode(),
                            mapResult.getRetInfo(),
                            ModelUtil.convertDevInfoMapResultToMap(mapResult));
                }
            }
        });
    }

    /**
     * Runs GetLocalStatusAction with {deviceId} as JSON and returns the map that
     * convertChannelJsonToMap builds; the callback only ever calls result.success, so any error
     * information arrives inside that map.
     */
    private void getLocalStatus(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        JSONObject paramJson = new JSONObject();
        // JSONObject.put declares the checked JSONException; on failure the trace is printed and
        // the action still runs with the JSON built so far.
        try {
            paramJson.put(DEVICE_ID, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DevicePluginLog.logger().info("getLocalStatus with deviceId = {}", deviceId);
        GetLocalStatusAction getLocalStatusAction = new GetLocalStatusAction(PluginPlatform.Flutter);
        getLocalStatusAction.setCallback(new UpJsonResultCallback() {
            @Override
            public void onResult(JSONObject jsonResult) {
                DevicePluginLog.logger().info("getLocalStatus result jsonObject = {}", jsonResult);
                Map<String, Object> map = ModelUtil.convertChannelJsonToMap(jsonResult);
                result.success(map);
            }
        });
        getLocalStatusAction.execute("", paramJson);

    }
    /**
     * Same pattern as getLocalStatus, using the BLE status action.
     */
    private void getBleStatus(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(DEVICE_ID, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DevicePluginLog.logger().info("getBleStatusAction with deviceId = {}", deviceId);
        GetBleStatusAction getBleStatusAction = new GetBleStatusAction(PluginPlatform.Flutter);
        getBleStatusAction.setCallback(new UpJsonResultCallback() {
            @Override
            public void onResult(JSONObject jsonResult) {
                DevicePluginLog.logger().info("getBleStatusAction result jsonObject = {}", jsonResult);
                Map<String, Object> map = ModelUtil.convertChannelJsonToMap(jsonResult);
                result.success(map);
            }
        });
        getBleStatusAction.execute("", paramJson);
    }

    /**
     * Same pattern as getLocalStatus, using the remote status action.
     */
    private void getRemoteStatus(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(DEVICE_ID, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DevicePluginLog.logger().info("getRemoteStatus with deviceId = {}", deviceId);
        GetRemoteStatusAction getRemoteStatusAction = new GetRemoteStatusAction(PluginPlatform.Flutter);
        getRemoteStatusAction.setCallback(new UpJsonResultCallback() {
            @Override
            public void onResult(JSONObject jsonResult) {
                DevicePluginLog.logger().info("getRemoteStatus result jsonObject = {}", jsonResult);
                Map<String, Object> map = ModelUtil.convertChannelJsonToMap(jsonResult);
                result.success(map);
            }
        });
        getRemoteStatusAction.execute("", paramJson);
    }

    /**
     * Registers a link-state listener for one device under the onUsdkDeviceChannelStatusChange
     * event name. Later status changes reach Dart as USDKDeviceChannelChange messages from the
     * listener below.
     */
    private void addUSDKDeviceChannelListener(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(DEVICE_ID, deviceId);
            paramJson.put(EVENT_NAME, FLUTTER_USDK_CHANNEL_EVENT_NAME);
            DevicePluginLog.logger().info("addUSDKDeviceChannelListener with deviceId = {}", deviceId);
            AddUpdatePathLinkStateListenerAction addListenerAction = new AddUpdatePathLinkStateListenerAction(PluginPlatform.Flutter);
            addListenerAction.setSubscriptionManager(subscriberManager);
            addListenerAction.setListener(new UpJsonResultCallback() {
                @Override
                public void onResult(final JSONObject jsonResult) {
                    DevicePluginLog.logger().info("addUSDKDeviceChannelListener onResult jsonObject = {}", jsonResult);
                    if (handler != null) {
                        // Posted to the main queue so channel status changes are sent from the
                        // platform thread in the order they arrive.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendChannelMessageToFlutter(jsonResult);
                            }
                        });
                    } else {
                        DevicePluginLog.logger().info("addUSDKDeviceChannelListener onResult handler is null");
                    }
                }
            });
            addListenerAction.execute("", paramJson, null);
            // The reply is sent once execute returns, not when the first status change arrives.
            result.success(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the add path, the Dart call completes from the action's callback, so it waits until
     * the remove action reports back.
     */
    private void removeUSDKDeviceChannelListener(MethodCall call, final Result result) {
        final String deviceId = ModelUtil.getStringFromCallArguments(call.arguments, DEVICE_ID);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put(DEVICE_ID, deviceId);
            paramJson.put(EVENT_NAME, FLUTTER_USDK_CHANNEL_EVENT_NAME);
            DevicePluginLog.logger().info("removeUSDKDeviceChannelListener with deviceId = {}", deviceId);
            RemoveUpdatePathLinkStateListenerAction removeListenerAction = new RemoveUpdatePathLinkStateListenerAction(PluginPlatform.Flutter);
            removeListenerAction.setListener(new UpJsonResultCallback() {
                @Override
                public void onResult(JSONObject jsonResult) {
                    result.success(null);
                }
            });
            removeListenerAction.execute("", paramJson, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached through handler.post on the main thread; wraps the converted action JSON under
     * USDKDeviceChannelInfo with the name USDKDeviceChannelChange.
     */
    private void sendChannelMessageToFlutter(JSONObject json) {
        Map<String, Object> msgToFlutter = new HashMap<>();
        msgToFlutter.put(TO_FLUTTER_MESSAGE_NAME, FLUTTER_MSG_USDK_CHANNEL_CHANGE);
        msgToFlutter.put(FLUTTER_MSG_USDK_CHANNEL_INFO, ModelUtil.convertChannelJsonToMap(json));

        if (basicMessageChannel != null) {
            DevicePluginLog.logger().info("sendChannelMessageToFlutter with msgToFlutter = {}", msgToFlutter);
            basicMessageChannel.send(msgToFlutter);
            DevicePluginLog.logger().info("sendChannelMessageToFlutter with msgToFlutter end");
        }
    }

    /**
     * Single listener instance handed to every family subscription. It sends a
     * CurrentFamilyDeviceListChange message on each change and adds currentFamilyDeviceList only
     * when the map is non-null, so a null map yields a message holding just messageName.
     */
    CurrentFamilyDeviceListChangeListener currentFamilyDeviceListChangeListener = new CurrentFamilyDeviceListChangeListener() {

        @Override
        public void onDeviceChanged(Map<String, DeviceInfoModel> deviceInfoModelMap) {
            Map<String, Object> msgToFlutter = new HashMap<>();
            msgToFlutter.put(TO_FLUTTER_MESSAGE_NAME, FLUTTER_MSG_SUBSCRIBE_CURRENT_FAMILY_DEVICE_LIST_CHANGE);
            if (deviceInfoModelMap != null) {
                DevicePluginLog.logger().info("currentFamilyDeviceListChangeListener onDeviceChanged size = {}", deviceInfoModelMap.size());
                msgToFlutter.put(TO_FLUTTER_MSG_CURRENT_FAMILY_DEVICE_LIST_INFO, ModelUtil.devInfoMapToMap(deviceInfoModelMap));
            } else {
                DevicePluginLog.logger().info("currentFamilyDeviceListChangeListener onDeviceChanged deviceInfoModelMap is null");
            }
            DevicePluginLog.logger().info("upDevicePlugin.currentFamilyDeviceListChangeListener msgToFlutter= {}",
                    msgToFlutter.toString());
            if (basicMessageChannel != null) {
                basicMessageChannel.send(msgToFlutter);
            } else {
                DevicePluginLog.logger().info("upDevicePlugin.currentFamilyDeviceListChangeListener basicMessageChannel is null");
            }
        }
    };

    /**
     * Returns null instead of throwing when the storage injection fails, so callers check for
     * null.
     */
    private UpStorage getUpStorage() {
        UpStorage upStorage = null;
        try {
            upStorage = UpStorageInjection.INSTANCE.getStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upStorage;
    }

    /**
     * Reads the guest-mode flag and watches KEY_IS_UP_DEVICE_MANGER_INIT only in guest mode;
     * outside guest mode no storage listener is registered and the deferred subscriptions are not
     * started from storage.
     */
    private void registerGuestModeListener() {

        try {
            UpStorage upStorage = getUpStorage();

            if (upStorage == null) {
                DevicePluginLog.logger().info( "DevicePlugin upStorage is null");
                return;
            }
            // With default true, a flag that was never stored counts as guest mode.
            boolean isGuestMode = upStorage.getBooleanValue(KEY_IS_GUEST_MODE, true);
            DevicePluginLog.logger().info( "DevicePlugin isGuestMode {} ",isGuestMode);

            if (isGuestMode) {
                upStorage.registerDataChangeListener(KEY_IS_UP_DEVICE_MANGER_INIT, storageDataListener);
            } else {
                DevicePluginLog.logger().info( "DevicePlugin not guest mode ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to changes of the init key: when its memory value reads INIT it subscribes to
     * device-list changes and retries the family subscription if it had failed. Example: Dart
     * called subscribeCurrentFamilyDeviceListChange before the manager existed, so the state
     * became 1; on INIT the retry runs and, with the manager present, sets it to 2.
     */
    OnDataChangeListener storageDataListener = new OnDataChangeListener() {

        @Override
        public void onDataChanged(UpStorage upStorage, String s, String s1) {

            DevicePluginLog.logger().info( "DevicePlugin KEY_IS_UP_DEVICE_MANGER_INIT s = {}, s1 = {}",s,s1);

            // The check is on the third argument, s1; the second argument, s, is only logged.
            if (!KEY_IS_UP_DEVICE_MANGER_INIT.equals(s1)) {
                return;
            }

            if (upStorage == null) {
                DevicePluginLog.logger().info( "DevicePlugin KEY_IS_UP_DEVICE_MANGER_INIT upStorage is null");
                return;
            }
            // Only the exact string INIT lets the deferred subscriptions run.
            String initState = upStorage.getMemoryString(KEY_IS_UP_DEVICE_MANGER_INIT, "");
            DevicePluginLog.logger().info( "DevicePlugin KEY_IS_UP_DEVICE_MANGER_INIT initState {}",initState);
            if ("INIT".equals(initState)) {
                // Repeated INIT events rerun this, but the list listener object is created only on
                // the first run.
                subscribeDeviceListChange();
                DevicePluginLog.logger().info( "DevicePlugin KEY_IS_UP_DEVICE_MANGER_INIT currentFamilyDeviceListListenerInit {}",currentFamilyDeviceListListenerInit.get());

                // Retry the family subscription that failed while the device manager was missing
                if (currentFamilyDeviceListListenerInit.get() == FAMILY_DEVICE_LIST_LISTENER_INIT_FAILED) {
                    subscribeFamilyDeviceListChange();
                }
            }
        }
    };
}
