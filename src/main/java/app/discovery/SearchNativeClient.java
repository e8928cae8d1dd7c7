/*
 * Forwards search calls to one SearchNative object, logging each call and its return code, and
 * keeps flags for whether the lan (type 2) and local (type 1) searches run. The flags come only
 * from the return codes of startSearch2 and stopSearch2, so they reflect the last such call, not a
 * query of the native side.
 */
package app.discovery;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.service.SearchNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import java.util.concurrent.atomic.AtomicBoolean;

public class SearchNativeClient implements INativeSender {

    public static SearchNativeClient getInstance() {
        return SearchNativeClientHolder.getInstance();
    }

    /**
     * 局域网/本地搜索进展状态
     */
    public final AtomicBoolean lanSearchRunning = new AtomicBoolean(false);
    /**
     * Set only by startSearch2 and stopSearch2 with type 1; other code reads it through
     * getLocalSearchRunning.
     */
    public final AtomicBoolean localSearchRunning = new AtomicBoolean(false);

    public boolean getLanSearchRunning() {
        return lanSearchRunning.get();
    }

    public boolean getLocalSearchRunning() {
        return localSearchRunning.get();
    }

    public final SearchNative searchNative = new SearchNative();

    public int registerAckReceiver() {
        uSDKLogger.d("SEARCH", "SCK",
                "registerACKReceiver().");
        // Returns the native code unchanged; callers interpret it.
        int ret = searchNative.smlkOpenAck();
        uSDKLogger.d("SEARCH", "SCK",
                "registerACKReceiver() ret %d.", ret);
        return ret;
    }

    public int unregisterAckReceiver() {
        uSDKLogger.d("SEARCH", "SCK",
                "unregisterACKReceiver().");
        int ret = searchNative.smlkCloseAck();
        uSDKLogger.d("SEARCH", "SCK",
                "unregisterACKReceiver() ret %d.", ret);
        return ret;
    }

    public SearchNativeClient() {
        // Attaches a fresh MessageCommunication receiver once, when the client is built.
        searchNative.setUserPackageReceive(MessageCommunication.newInstance());
    }

    /**
     * A return code of 0 marks the search as running; any other code marks it stopped, even if it
     * was running before. Types other than 1 and 2 reach the native call but change no flag.
     */
    public int startSearch2(int type) {
        uSDKLogger.d("SEARCH", "LO", "startSearch(%d).", type);
        final int ret = searchNative.startSearch(type);
        // 2 == lan, 1 == local
        if (2 == type) {
            lanSearchRunning.set(ret == 0);
        } else if (1 == type) {
            localSearchRunning.set(ret == 0);
        }
        uSDKLogger.d("SEARCH", "LO",
                "startSearch(%d) ret %d.", type, ret);
        return ret;
    }

    public int stopSearch2(int type) {
        uSDKLogger.d("SEARCH", "LO", "stopSearch(%d).", type);
        int ret = searchNative.stopSearch(type);
        // 2 == lan, 1 == local; a failed stop leaves the search running
        if (2 == type) {
            lanSearchRunning.set(ret != 0);
        } else if (1 == type) {
            localSearchRunning.set(ret != 0);
        }
        uSDKLogger.d("SEARCH", "LO",
                "stopSearch(%d) ret %d.", type, ret);
        return ret;
    }

    /**
     * The input bytes are logged as hex before the call, and the returned string is logged
     * unchanged.
     */
    public String parseDeviceUuid(byte[] bleData) {
        uSDKLogger.d("SEARCH", "SCK", "parserDeviceUUID( %s ).",
                StringUtil.printHex(bleData));
        String ret = searchNative.parserDeviceUUID(bleData);
        uSDKLogger.d("SEARCH", "SCK",
                "parserDeviceUUID() ret %s.", ret);
        return ret;
    }

    public int startUnconnectedSearch(String host) {
        uSDKLogger.d("SEARCH", "LAN", "startUnconnectedDevSearch ip = %s", host);
        int ret = searchNative.startUnconnectedDevSearch(host);
        uSDKLogger.d("SEARCH", "LAN", "startUnconnectedDevSearch ret %d.", ret);
        return ret;
    }

    public int openWifiStateNotify2(String ssid) {
        uSDKLogger.d("SEARCH", "SCK", "openWifiStateNotify().");
        int ret = searchNative.openWifiStateNotify(ssid);
        uSDKLogger.d("SEARCH", "SCK",
                "openWifiStateNotify() ret %d.", ret);
        return ret;
    }

    @Override
    public int sendReq(BasicReq req) {
        // Sends nothing and always reports 0.
        return 0;
    }

    /**
     * Holder for the shared client; the client is built, and its receiver attached, when this
     * class is first initialized.
     */
    public static class SearchNativeClientHolder {
        public static SearchNativeClient instance = new SearchNativeClient();

        public static SearchNativeClient getInstance() {
            return instance;
        }
    }
}
