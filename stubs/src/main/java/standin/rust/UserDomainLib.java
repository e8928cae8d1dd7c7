package standin.rust;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * lib_userdomain of the rust_uplus stand-in: the session of the signed-in user. It keeps the
 * settings of init, the tokens given by update_oauth_data, the login state and the observers, and
 * tells the observers of a log-out. The user's data (user info, families, devices, addresses)
 * lives on the cloud, which this stand-in does not reach: those actions are answered with code
 * "900001" and no data, so the callers' failure branches run.
 */
final class UserDomainLib {

    private static final String SUCCESS = "000000";
    private static final String NOT_SERVED = "900001";
    private static final String NOT_LOGGED_IN = "900002";
    private static final int TAG_INT = 1;
    private static final int TAG_STR = 2;
    private static final int TAG_BOOL = 3;
    private static final int TAG_NONE = 4;
    private static final int TAG_AUTH = 19;
    /** Login states of get_state. */
    private static final int LOGGED_IN = 1;
    private static final int LOGGED_OUT = 3;
    /** Observer message codes. */
    private static final int ON_LOG_OUT = 3;
    private static final int ON_REFRESH_TOKEN_SUCCESS = 9;

    private static final Map<String, String> settings = new HashMap<>();
    private static Map<String, String> auth;
    private static long authTime;
    private static int state = LOGGED_OUT;
    private static final Map<String, Object> observers = new HashMap<>();
    private static final List<Object> observerOrder = new CopyOnWriteArrayList<>();
    private static int observerIds;

    private UserDomainLib() {
    }

    static synchronized ByteBuffer call(Map<String, String> p) {
        String action = p.get("action");
        switch (action) {
            case "init":
                settings.clear();
                settings.putAll(p);
                return none(SUCCESS, "");
            case "update_oauth_data":
                auth = new HashMap<>(p);
                authTime = System.currentTimeMillis();
                state = LOGGED_IN;
                tellObservers(ON_REFRESH_TOKEN_SUCCESS);
                return none(SUCCESS, "");
            case "get_oauth_data":
                return auth == null ? none(NOT_LOGGED_IN, "not logged in") : authData();
            case "get_state":
                return integer(state);
            case "get_uc_user_id":
                return auth == null ? none(NOT_LOGGED_IN, "not logged in") : str(auth.get("uc_user_id"));
            case "get_iot_user_id":
                return auth == null ? none(NOT_LOGGED_IN, "not logged in") : str(auth.get("uhome_user_id"));
            case "logout":
                if (auth == null) {
                    return none(NOT_LOGGED_IN, "not logged in");
                }
                auth = null;
                state = LOGGED_OUT;
                tellObservers(ON_LOG_OUT);
                return none(SUCCESS, "");
            case "cancel_login":
                return none(SUCCESS, "");
            case "remove_observer":
                observerOrder.remove(observers.remove(p.get("observer_id")));
                return none(SUCCESS, "");
            case "set_user_domain_platform":
            case "set_refresh_family_list_enable":
            case "set_refresh_device_list_enable":
            case "set_pre_refresh_device_list":
                settings.putAll(p);
                return none(SUCCESS, "");
            case "get_user_domain_platform":
                return integer(Integer.parseInt(settings.getOrDefault("user_domain_platform", "0")));
            case "is_refresh_family_list_enable":
                return bool(!"false".equals(settings.get("refresh_family_list_enable")));
            case "is_refresh_device_list_enable":
                return bool(!"false".equals(settings.get("refresh_device_list_enable")));
            case "is_pre_refresh_device_list":
                return bool(Boolean.parseBoolean(settings.get("pre_refresh_device_list")));
            default:
                return none(NOT_SERVED, "not served without the cloud: " + action);
        }
    }

    /** add_observer: the reply is the observer id; messages follow. */
    static synchronized ByteBuffer listen(Map<String, String> p, Object listener) {
        String id = String.valueOf(++observerIds);
        observers.put(id, listener);
        observerOrder.add(listener);
        return str(id);
    }

    private static void tellObservers(int code) {
        for (Object observer : observerOrder) {
            RustUplus.later(() -> {
                FlatBufferBuilder b = new FlatBufferBuilder();
                b.startTable(1);
                b.addInt(0, code, 0);
                RustUplus.deliver(observer, Flat.finish(b, b.endTable()));
            });
        }
    }

    /** FBSAuthData, 9 slots. */
    private static ByteBuffer authData() {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int accessToken = Flat.str(b, auth.get("access_token"));
        int refreshToken = Flat.str(b, auth.get("refresh_token"));
        int scope = Flat.str(b, auth.get("scope"));
        int tokenType = Flat.str(b, auth.get("token_type"));
        int uhomeAccessToken = Flat.str(b, auth.get("uhome_access_token"));
        int uhomeUserId = Flat.str(b, auth.get("uhome_user_id"));
        int ucUserId = Flat.str(b, auth.get("uc_user_id"));
        b.startTable(9);
        b.addLong(1, Long.parseLong(auth.get("expires_in")), 0L);
        b.addLong(7, authTime, 0L);
        b.addOffset(0, accessToken, 0);
        b.addOffset(2, refreshToken, 0);
        b.addOffset(3, scope, 0);
        b.addOffset(4, tokenType, 0);
        b.addOffset(5, uhomeAccessToken, 0);
        b.addOffset(6, uhomeUserId, 0);
        b.addOffset(8, ucUserId, 0);
        return Flat.userDomainRoot(b, TAG_AUTH, b.endTable(), SUCCESS, "");
    }

    private static ByteBuffer none(String code, String error) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.userDomainRoot(b, TAG_NONE, Flat.noneWrapper(b), code, error);
    }

    private static ByteBuffer integer(int value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.userDomainRoot(b, TAG_INT, Flat.intWrapper(b, value), SUCCESS, "");
    }

    private static ByteBuffer str(String value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.userDomainRoot(b, TAG_STR, Flat.strWrapper(b, value), SUCCESS, "");
    }

    private static ByteBuffer bool(boolean value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.userDomainRoot(b, TAG_BOOL, Flat.boolWrapper(b, value), SUCCESS, "");
    }
}
