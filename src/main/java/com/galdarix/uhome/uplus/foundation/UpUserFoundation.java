/*
 * Builds the user domain from a cache, three cloud data sources, a scheduler and a clock. It is
 * also the provider the operators use to reach the store, events, data sources and clock. The
 * constructor wires things in a fixed order: store, settings, operator manager and all operators,
 * user entity, event handlers, and last the cached auth data. Events go to the listeners through a
 * fixed event-to-action table. Extra handlers also save refreshed tokens, copy user info into the
 * user entity, end the session on an invalid token, and start family and device refreshes. Login
 * and logout move loginState through LOGGING_IN, LOGGED_IN, LOGGING_OUT and LOGGED_OUT.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.uplus.foundation.cache.UpUserDomainCache;
import com.galdarix.uhome.uplus.foundation.delegate.TimeDelegate;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.entity.impl.UserImpl;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.event.EventHandlerManager;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.operator.authdata.PlannedRefreshAuthDataOp;
import com.galdarix.uhome.uplus.foundation.operator.authdata.RefreshTokenOp;
import com.galdarix.uhome.uplus.foundation.operator.authdata.RefreshUserOp;
import com.galdarix.uhome.uplus.foundation.operator.device.CancelDeviceSharingRelationOp;
import com.galdarix.uhome.uplus.foundation.operator.device.ConfirmDeviceSharingRelationOp;
import com.galdarix.uhome.uplus.foundation.operator.device.GetGroupDevicesOp;
import com.galdarix.uhome.uplus.foundation.operator.device.ModifyDeviceNameOp;
import com.galdarix.uhome.uplus.foundation.operator.device.RefreshDeviceListOp;
import com.galdarix.uhome.uplus.foundation.operator.device.UpdateAndCheckDeviceNameOp;
import com.galdarix.uhome.uplus.foundation.operator.family.*;
import com.galdarix.uhome.uplus.foundation.operator.family.room.SaveRoomsOrderNewOp;
import com.galdarix.uhome.uplus.foundation.operator.family.room.SaveRoomsOrderOp;
import com.galdarix.uhome.uplus.foundation.operator.user.*;
import com.galdarix.uhome.uplus.foundation.source.DeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.FamilyDataSource;
import com.galdarix.uhome.uplus.foundation.source.UserDataSource;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.LastLoginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Java user domain: the session over the cloud data sources. Operations run through the
 * {@link OperatorManager}; their events reach the listeners as the UpUserDomainListener actions,
 * and OPERATE_* events start the refresh they name. Auth data are kept in the cache across starts.
 */
public class UpUserFoundation implements UpUserDomain, UpUserDomainProvider {

    /**
     * A token with less time than this left is refreshed when the app comes to the foreground.
     */
    private static final long FOREGROUND_REFRESH_THRESHOLD = 3600000L;

    /**
     * One action per notify event, each forwarded to every listener by registerEventHandlers.
     * Map.ofEntries builds an immutable map, so a duplicated event would fail at class load, and
     * the iteration order of its entries is not fixed.
     */
    private static final Map<Event, String> ACTIONS = Map.ofEntries(
            Map.entry(Event.NOTIFY_LOAD_CACHED_TOKEN, UpUserDomainListener.ON_LOAD_CACHED_TOKEN),
            Map.entry(Event.NOTIFY_REFRESH_TOKEN_SUCCESS, UpUserDomainListener.ON_REFRESH_TOKEN_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_TOKEN_FAILED, UpUserDomainListener.ON_REFRESH_TOKEN_FAILURE),
            Map.entry(Event.NOTIFY_TOKEN_INVALID, UpUserDomainListener.ON_TOKEN_INVALID),
            Map.entry(Event.NOTIFY_WILL_LOG_OUT, UpUserDomainListener.ON_WILL_LOG_OUT),
            Map.entry(Event.NOTIFY_LOG_OUT, UpUserDomainListener.ON_LOG_OUT),
            Map.entry(Event.NOTIFY_REFRESH_USER_SUCCESS, UpUserDomainListener.ON_REFRESH_USER_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_USER_FAILED, UpUserDomainListener.ON_REFRESH_USER_FAILURE),
            Map.entry(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS, UpUserDomainListener.ON_REFRESH_FAMILY_LIST_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_FAMILY_LIST_FAILED, UpUserDomainListener.ON_REFRESH_FAMILY_LIST_FAILURE),
            Map.entry(Event.NOTIFY_REFRESH_DEVICE_LIST_SUCCESS, UpUserDomainListener.ON_REFRESH_DEVICE_LIST_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_DEVICE_LIST_FAILED, UpUserDomainListener.ON_REFRESH_DEVICE_LIST_FAILURE),
            Map.entry(Event.NOTIFY_REFRESH_DEVICE_CACHE_LIST, UpUserDomainListener.ON_REFRESH_DEVICE_CACHE_LIST),
            Map.entry(Event.NOTIFY_REFRESH_ADDRESS_LIST_SUCCESS, UpUserDomainListener.ON_REFRESH_ADDRESS_LIST_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_ADDRESS_LIST_FAILED, UpUserDomainListener.ON_REFRESH_ADDRESS_LIST_FAILED),
            Map.entry(Event.NOTIFY_REFRESH_TERMINAL_LIST_SUCCESS, UpUserDomainListener.ON_REFRESH_TERMINAL_LIST_SUCCESS),
            Map.entry(Event.NOTIFY_REFRESH_TERMINAL_LIST_FAILED, UpUserDomainListener.ON_REFRESH_TERMINAL_LIST_FAILURE),
            Map.entry(Event.NOTIFY_CURRENT_FAMILY_CHANGED, UpUserDomainListener.ON_CURRENT_FAMILY_CHANGED),
            Map.entry(Event.NOTIFY_CURRENT_FAMILY_ROOM_LIST_CHANGE, UpUserDomainListener.ON_CURRENT_FAMILY_ROOM_LIST_CHANGE),
            Map.entry(Event.NOTIFY_QR_CODE_LOGIN_SUCCESS, UpUserDomainListener.ON_QR_CODE_LOGIN_SUCCESS),
            Map.entry(Event.NOTIFY_QR_CODE_LOGIN_FAILED, UpUserDomainListener.ON_QR_CODE_LOGIN_FAILURE),
            Map.entry(Event.NOTIFY_CANCEL_QR_CODE_LOGIN_SUCCESS, UpUserDomainListener.ON_CANCEL_QR_CODE_LOGIN_SUCCESS),
            Map.entry(Event.NOTIFY_CANCEL_QR_CODE_LOGIN_FAILED, UpUserDomainListener.ON_CANCEL_QR_CODE_LOGIN_FAILURE),
            Map.entry(Event.NOTIFY_REFRESH_COMPLETED, UpUserDomainListener.ON_REFRESH_COMPLETED),
            Map.entry(Event.NOTIFY_REFRESH_FAILED, UpUserDomainListener.ON_REFRESH_FAILED));

    /**
     * Source of the saved auth data at construction; it receives each refreshed token and is
     * emptied when a session ends.
     */
    private final UpUserDomainCache cache;
    private final UserDataSource userDataSource;
    private final FamilyDataSource familyDataSource;
    private final DeviceDataSource deviceDataSource;
    /**
     * Given to the operator manager as well; logIn and logOut run their cloud calls on io() and
     * handle the results on ui().
     */
    private final UpScheduler scheduler;
    private final TimeDelegate timeDelegate;

    /**
     * Built with the object and given the store as its device store in the constructor.
     */
    private final UpUserDomainSettings settings = new UpUserDomainSettings();
    private final EventHandlerManager eventManager = new EventHandlerManager();
    private final UpUserDomainStore store;
    private final OperatorManager operatorManager;
    private final UserImpl user;
    /**
     * Copy-on-write lets notifyListeners loop over a stable snapshot even if a listener registers
     * or unregisters during a callback.
     */
    private final List<UpUserDomainListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts logged out; it turns to LOGGED_IN only through cached auth data or setAuthData.
     * Atomic because it is set both by callers and by result callbacks on the ui scheduler.
     */
    private final AtomicReference<UpUserLoginState> loginState = new AtomicReference<>(UpUserLoginState.LOGGED_OUT);

    public UpUserFoundation(UpUserDomainCache cache, UserDataSource userDataSource, FamilyDataSource familyDataSource,
                            DeviceDataSource deviceDataSource, UpScheduler scheduler, TimeDelegate timeDelegate) {
        this.cache = cache;
        this.userDataSource = userDataSource;
        this.familyDataSource = familyDataSource;
        this.deviceDataSource = deviceDataSource;
        this.scheduler = scheduler;
        this.timeDelegate = timeDelegate;
        // The store must exist before the operators and the user entity, which reach it through
        // this provider.
        store = new UpUserDomainStore(this);
        settings.setDeviceStore(store);
        // The manager is created before registerOperators, which fills it, and before any event
        // handler can start an operation.
        operatorManager = new OperatorManager(this, scheduler);
        registerOperators();
        user = new UserImpl(this, settings);
        // Handlers are registered before the cached-token event is sent below, so the token-saving
        // and notify handlers exist when it fires.
        registerEventHandlers();
        AuthData cached = cache.getAuthData();
        if (cached != null) {
            store.setAuthData(cached);
            loginState.set(UpUserLoginState.LOGGED_IN);
            // At this point no listener can be registered yet, so nobody receives this
            // notification now; registerListener replays it to each listener added later.
            eventManager.sendEvent(Event.NOTIFY_LOAD_CACHED_TOKEN);
        }
    }

    /**
     * Each operator gets this object as its provider; they are registered in list order.
     */
    private void registerOperators() {
        List<Operator<?>> operators = new ArrayList<>();
        // session
        operators.add(new RefreshTokenOp(this));
        operators.add(new PlannedRefreshAuthDataOp(this));
        operators.add(new RefreshUserOp(this));
        // user
        operators.add(new SearchUserInfoOp(this));
        operators.add(new ModifyUserInfoOp(this));
        operators.add(new ChangePasswordOp(this));
        operators.add(new UploadAvatarOp(this));
        operators.add(new SearchAddressListOp(this));
        operators.add(new CreateAddressOp(this));
        operators.add(new ModifyAddressOp(this));
        operators.add(new DeleteAddressByIdOp(this));
        operators.add(new SearchTerminalListOp(this));
        operators.add(new SearchLoginLogsOp(this));
        operators.add(new SearchWorkOrdersOp(this));
        operators.add(new QrLoginOp(this));
        operators.add(new ConfirmQrScanOp(this));
        operators.add(new ConfirmQrLoginOp(this));
        operators.add(new CancelQrLoginOp(this));
        operators.add(new AggregationSwitchOp(this));
        // families
        operators.add(new RefreshFamilyListOp(this));
        operators.add(new RefreshFamilyInfoOp(this));
        operators.add(new SetCurrentFamilyOp(this));
        operators.add(new CreateFamilyOp(this));
        operators.add(new EditFamilyInfoOp(this));
        operators.add(new DeleteFamilyAsAdminOp(this));
        operators.add(new ExitFamilyAsAdminOp(this));
        operators.add(new ExitFamilyAsMemberOp(this));
        operators.add(new ChangeFamilyAdminOp(this));
        operators.add(new ReplyToFamilyInvitationOp(this));
        operators.add(new ReplyJoinFamilyOp(this));
        operators.add(new InviteFamilyMemberOp(this));
        operators.add(new RemoveFamilyMemberOp(this));
        operators.add(new ModifyFamilyMemberTypeOp(this));
        operators.add(new ModifyMemberRoleOp(this));
        operators.add(new ModifyVirtualMemberRoleOp(this));
        operators.add(new ModifyVirtualMemberOp(this));
        operators.add(new AddVirtualMemberOp(this));
        operators.add(new QueryFirstMemberOp(this));
        operators.add(new RefreshRoomListOp(this));
        operators.add(new CreateRoomInFloorOp(this));
        operators.add(new CreateRoomByInfoOp(this));
        operators.add(new EditRoomNameOp(this));
        operators.add(new DeleteRoomByIdOp(this));
        operators.add(new SaveRoomsOrderOp(this));
        operators.add(new SaveRoomsOrderNewOp(this));
        operators.add(new CreateFloorOp(this));
        operators.add(new EditFloorOp(this));
        operators.add(new DeleteFloorOp(this));
        operators.add(new MoveDevicesToFamilyOp(this));
        operators.add(new MoveDevicesToRoomOp(this));
        operators.add(new MoveDevicesToFamilyOrRoomOp(this));
        operators.add(new RemoveDevicesFromFamilyOp(this));
        operators.add(new UnbindDevicesFromFamilyOp(this));
        operators.add(new DeviceCardStatusOp(this));
        operators.add(new DeviceCardAggregationOp(this));
        operators.add(new SetAggDeviceHomePageHiddenOp(this));
        // devices
        operators.add(new RefreshDeviceListOp(this));
        operators.add(new GetGroupDevicesOp(this));
        operators.add(new ModifyDeviceNameOp(this));
        operators.add(new UpdateAndCheckDeviceNameOp(this));
        operators.add(new ConfirmDeviceSharingRelationOp(this));
        operators.add(new CancelDeviceSharingRelationOp(this));
        for (Operator<?> operator : operators) {
            operatorManager.register(operator);
        }
    }

    private void registerEventHandlers() {
        for (Map.Entry<Event, String> entry : ACTIONS.entrySet()) {
            final String action = entry.getValue();
            // The action is copied into a final local so each handler forwards its own action
            // string.
            eventManager.register(entry.getKey(), event -> notifyListeners(action));
        }
        // Copies the refreshed user info from the store into the user entity returned by getUser.
        eventManager.register(Event.NOTIFY_REFRESH_USER_SUCCESS, event -> user.setInfo(store.getUserInfo()));
        // Saves the token to the cache on every refresh, including the one setAuthData sends, so
        // the next start can load it in the constructor.
        eventManager.register(Event.NOTIFY_REFRESH_TOKEN_SUCCESS, event -> cache.setAuthData(store.getAuthData()));
        // An invalid token ends the session here, on top of the ON_TOKEN_INVALID action sent to
        // the listeners.
        eventManager.register(Event.NOTIFY_TOKEN_INVALID, event -> endSession());
        eventManager.register(Event.OPERATE_REFRESH_FAMILY_LIST,
                event -> OperatorManager.operate(operatorManager, RefreshFamilyListOp.OP_KEY, null, null));
        eventManager.register(Event.OPERATE_REFRESH_DEVICE_LIST,
                event -> OperatorManager.operate(operatorManager, RefreshDeviceListOp.OP_KEY, null, null));
        // getFamilyList returns a copy, so one family-info refresh is started per family known at
        // this moment, even if the list changes during the loop.
        eventManager.register(Event.OPERATE_REFRESH_ALL_FAMILY_DETAIL, event -> {
            for (com.galdarix.uhome.uplus.foundation.entity.Family family : store.getFamilyList()) {
                OperatorManager.operateCheckArgs(operatorManager, RefreshFamilyInfoOp.OP_KEY,
                        new RefreshFamilyInfoOp.Args(family.familyId()), null);
            }
        });
    }

    private void notifyListeners(String action) {
        for (UpUserDomainListener listener : listeners) {
            // Each listener gets this domain, so it can read the auth data or the store state at
            // once.
            listener.onReceived(action, this);
        }
    }

    /**
     * Used both when a token turns invalid and when logout finishes. It empties the store and the
     * whole cache, resets the user entity's info and resets the event manager. The login state
     * turns to LOGGED_OUT last.
     */
    private void endSession() {
        store.clear();
        cache.clearAllData();
        user.setInfo(null);
        eventManager.reset();
        loginState.set(UpUserLoginState.LOGGED_OUT);
    }

    // UpUserDomainProvider

    @Override
    public UpUserDomain provideUpUseDomain() {
        return this;
    }

    @Override
    public UpUserDomainStore provideUpUserDomainStore() {
        return store;
    }

    @Override
    public EventHandlerManager provideEventManager() {
        return eventManager;
    }

    @Override
    public OperatorManager provideOperatorManager() {
        return operatorManager;
    }

    @Override
    public UserDataSource provideUserDataSource() {
        return userDataSource;
    }

    @Override
    public FamilyDataSource provideFamilyDataSource() {
        return familyDataSource;
    }

    @Override
    public DeviceDataSource provideDeviceDataSource() {
        return deviceDataSource;
    }

    @Override
    public TimeDelegate provideTimeDelegate() {
        return timeDelegate;
    }

    // UpUserDomain

    @Override
    public void registerListener(UpUserDomainListener listener) {
        // Null and already registered listeners are ignored, so a listener never gets the same
        // action twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // Replays the cached-token action to a listener added after the constructor sent it,
            // so late listeners still see the session loaded from the cache.
            if (eventManager.isNotified(Event.NOTIFY_LOAD_CACHED_TOKEN)) {
                listener.onReceived(UpUserDomainListener.ON_LOAD_CACHED_TOKEN, this);
            }
        }
    }

    @Override
    public void unregisterListener(UpUserDomainListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<UpUserDomainListener> cloneUserDomainListeners() {
        // A copy, so callers cannot change the live listener list.
        return new ArrayList<>(listeners);
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    /**
     * Starts a session with the given tokens, then refreshes user, families and devices.
     */
    @Override
    public boolean setAuthData(AuthDataArgs args) {
        // Null args or a blank access token return false and change nothing. For example, a map
        // holding only a refresh token is refused.
        if (args == null || UpBaseHelper.isBlank(args.getArgMap().get(AuthDataArgs.ARG_ACCESS_TOKEN))) {
            return false;
        }
        AuthData authData = UpUserDomainHelper.createAuthDataByArgs(args);
        // Store first, then state, then the event, so the handlers that cache the token and notify
        // listeners already read the new auth data.
        store.setAuthData(authData);
        loginState.set(UpUserLoginState.LOGGED_IN);
        eventManager.sendEvent(Event.NOTIFY_REFRESH_TOKEN_SUCCESS);
        // force is true, and no callback is passed.
        refreshUser(true, null);
        return true;
    }

    @Override
    public boolean isRefreshFamilyListCompleted() {
        return store.isRefreshFamilyListCompleted();
    }

    @Override
    public boolean isRefreshDeviceListCompleted() {
        // Unlike the user and family checks, this reads whether the manager reports the device
        // success event as sent, not a store flag.
        return eventManager.isNotified(Event.NOTIFY_REFRESH_DEVICE_LIST_SUCCESS);
    }

    @Override
    public boolean isRefreshUserCompleted() {
        return store.isRefreshUserCompleted();
    }

    @Override
    public boolean isRefreshCompleted() {
        // True only when all three refreshes report completion.
        return isRefreshUserCompleted() && isRefreshFamilyListCompleted() && isRefreshDeviceListCompleted();
    }

    @Override
    public AuthData getAuthData() {
        return store.getAuthData();
    }

    @Override
    public UpUserLoginState getLoginState() {
        return loginState.get();
    }

    @Override
    public void logIn(String account, String password, UpBaseCallback<AuthData> authCallback) {
        // Marked as logging in before the request starts. A successful result goes through
        // setAuthData, which sets LOGGED_IN; a failed result or an error goes back to LOGGED_OUT.
        loginState.set(UpUserLoginState.LOGGING_IN);
        userDataSource.login(account, password)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(result -> {
                    if (result.isSuccessful()) {
                        setAuthData(AuthDataArgs.create(result.getExtraData()));
                    } else {
                        loginState.set(UpUserLoginState.LOGGED_OUT);
                    }
                    if (authCallback != null) {
                        // The callback receives the cloud's own result, successful or not.
                        authCallback.onResult(result);
                    }
                }, throwable -> {
                    loginState.set(UpUserLoginState.LOGGED_OUT);
                    if (authCallback != null) {
                        // An error from the stream becomes a FAILURE result with
                        // EXTRA_CODE_UNKNOWN and the throwable's message, so the callback is still
                        // called once.
                        authCallback.onResult(new UpBaseResult<>(UpBaseCode.FAILURE, null, EXTRA_CODE_UNKNOWN, throwable.getMessage()));
                    }
                });
    }

    /**
     * Tells the cloud, then ends the session whatever it answered.
     */
    @Override
    public void logOut(UpBaseCallback<String> callback) {
        // Sent before the request, while the session is still intact, so listeners can act on it;
        // the state then becomes LOGGING_OUT.
        eventManager.sendEvent(Event.NOTIFY_WILL_LOG_OUT);
        loginState.set(UpUserLoginState.LOGGING_OUT);
        userDataSource.logout()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(result -> finishLogOut(result, callback),
                        throwable -> finishLogOut(new UpBaseResult<>(UpBaseCode.FAILURE, null, EXTRA_CODE_UNKNOWN,
                                throwable.getMessage()), callback));
    }

    private void finishLogOut(UpBaseResult<String> result, UpBaseCallback<String> callback) {
        // The session ends before NOTIFY_LOG_OUT is sent, so listeners that receive ON_LOG_OUT
        // already see an empty store and a LOGGED_OUT state.
        endSession();
        eventManager.sendEvent(Event.NOTIFY_LOG_OUT);
        if (callback != null) {
            // The callback gets the cloud's result, or the FAILURE result built from an error,
            // though the session is ended either way.
            callback.onResult(result);
        }
    }

    @Override
    public void refreshUser(boolean force, UpBaseCallback<User> callback) {
        // Starts the user refresh operation with no arguments; the callback is handed to the
        // operator manager.
        OperatorManager.operate(operatorManager, RefreshUserOp.OP_KEY, null, callback);
    }

    @Override
    public void autoRefreshToken(UpBaseCallback<AuthData> callback) {
        AuthDataArgs args = AuthDataArgs.create(store.getAuthData());
        // When no arguments come from the stored auth data, the callback, if any, gets an INVALID
        // result and no refresh operation starts.
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "authData is NULL"));
            }
            return;
        }
        OperatorManager.operate(operatorManager, RefreshTokenOp.OP_KEY, new RefreshTokenOp.Args(args, false), callback);
    }

    @Override
    public LastLoginInfo getLastLoginInfo() {
        // Always null here; no last-login data is kept.
        return null;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public void planRefreshTokenTask() {
        // Starts the planned refresh operation with no arguments and no callback.
        OperatorManager.operate(operatorManager, PlannedRefreshAuthDataOp.OP_KEY, null, null);
    }

    @Override
    public void applicationWillEnterForegroundCheckRefreshToken() {
        AuthData authData = store.getAuthData();
        // Nothing happens without auth data. Otherwise a false from checkRemainingTime, given a
        // threshold of 3,600,000 ms (one hour) and the injected clock, starts autoRefreshToken
        // with no callback.
        if (authData != null && !UpUserDomainHelper.checkRemainingTime(authData, FOREGROUND_REFRESH_THRESHOLD, timeDelegate)) {
            autoRefreshToken(null);
        }
    }
}
