/*
 * Connects a native BLE layer with the Java BLE facade in both directions. Request methods such as
 * search, connect, disconnect, read, write, notification setup and the two listener registrations
 * log the request and pass it to the BleFacade singleton. The native response-function pointer and
 * context pointer go along as opaque longs and are never changed. The send* and *Resp methods
 * carry results back to BleHalJNI with the caller's pointer pair, and most of them first turn null
 * strings into empty ones. A single lazily created instance is shared, and init guards the native
 * initialisation with an atomic flag.
 */
package app.ble;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.ble.hal.jni.BleHalJNI;

import ble.BleFacade;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleHal {

    /**
     * Set by the first init call and never reset, so BleHalJNI.init is reached at most once per
     * process.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first loaded, which is the first
     * getInstance call, and class initialisation guarantees one instance even when first calls
     * race.
     */
    private static class InstanceHolder {
        private static final BleHal INSTANCE = new BleHal();

        public static BleHal getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private BleHal(){

    }

    public static BleHal getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(){
        // Only the caller that flips false to true runs native init. The flag is set before the
        // native call, so if that call throws, later init calls still skip it.
        if(initialized.compareAndSet(false, true)) {
            BleHalJNI.init();
        }
    }

    public void stopSearch(){
        uSDKLogger.i("BLE", "HAL", "onStopSearch");
        BleFacade.getInstance().stopSearch();
    }

    public void search(long respFuncPointer, long contextPointer){
        uSDKLogger.i("BLE", "HAL", "onSearch");
        // The two pointers are not read here; the facade gets them so a later response can be
        // routed back to the same native callback.
        BleFacade.getInstance().search(respFuncPointer, contextPointer);
    }

    public void disconnect(String address, long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "onDisconnect address = %s,respFunc = %d, ctx = %d",address,respFuncPointer,contextPointer);
        BleFacade.getInstance().disconnect(address, respFuncPointer, contextPointer);
    }

    private String describeSearchState(int searchState) {
        switch (searchState) {
            case 1:
                return "1:STARTED";
            case 2:
                return "2:STOPPED";
            case 3:
                return "3:CANCELED";
            case 4:
                return "4:FOUNDED";
            case 5:
                return "5:START_FAIL";
            default:
                return searchState + ":Unknown";
        }
    }

    /**
     * Forwards every argument exactly as received, with no logging and no null-to-empty
     * conversion, unlike the other response methods.
     */
    public void searchResp(int state, String address, String advData, int rssi, byte[] userData, long ctx, long context){
        BleHalJNI.searchResp(state, address, advData, rssi, userData, ctx, context);
    }

    public void connect(String address, long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "onConnect address = %s,respFunc = %d, ctx = %d",address,respFuncPointer,contextPointer);
        BleFacade.getInstance().connect(address, respFuncPointer, contextPointer);
    }

    public void sendDisconnectResp(int code, String address, long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "sendDisconnectResp address = %s, func = %s, code = %d", address, respFuncPointer, code);
        // Null becomes "" so the native side always receives a string. The third native argument
        // is always an empty string for disconnect responses.
        address = address == null ? "" : address;
        BleHalJNI.disconnectResp(code, address, "", respFuncPointer, contextPointer);
    }

    public void sendConnectResp(int code, String address, String userData, long respFuncPointer, long contextPointer, int mtu) {
        uSDKLogger.d("BLE", "HAL", "sendConnectResp address = %s, func = %s, code = %d", address, respFuncPointer, code);
        address = address == null ? "" : address;
        // A null userData also becomes "", so a connect response never passes null strings; mtu is
        // forwarded untouched.
        userData = userData == null ? "" : userData;

        BleHalJNI.connectResp(code, address, userData, respFuncPointer, contextPointer, mtu);
    }

    /**
     * Always returns 0. Nothing the facade does is reflected in the return value.
     */
    public int setDevConnectStateListener(String address, long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "onSetDevConnectStateListener %s-%d-%d", address, respFuncPointer, contextPointer);
        BleFacade.getInstance().setConnectStateListener(address, respFuncPointer, contextPointer);
        return 0;
    }

    public void readCharacteristic(String address, String services, String character, long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "onReadCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d",address, character,respFuncPointer,contextPointer);
        BleFacade.getInstance().readCharacteristic(address, services, character, respFuncPointer, contextPointer);
    }

    public void writeCharacteristic(String address, String services, String character, byte[] data, long respFuncPointer, long contextPointer){
        // printHex(data) is evaluated before the logger is called, so the hex string is built on
        // every write whether or not debug output is kept.
        uSDKLogger.d("BLE", "HAL", "onWriteCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d, data = %s",
                address, character,respFuncPointer,contextPointer, StringUtil.printHex(data));
        BleFacade.getInstance().writeCharacteristic(address, services, character, data, respFuncPointer, contextPointer);
    }

    /**
     * Used only by devConnectStateResp for its log line. 0 and 1 get names; any other value, e.g.
     * 7, becomes "7:UnKnown".
     */
    private String describeConnectState(int state) {
        switch (state) {
            case 0:
                return "0:CONNECTED";
            case 1:
                return "1:DISCONNECTED";
            default:
                return state + ":UnKnown";
        }
    }

    public void sendReadResp(int code, String address, String service, String character, byte[] data, long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "sendReadResp address = %s,character = %s,func = %s, code = %d, data = %s", address, character, respFuncPointer, code, StringUtil.printHex(data));
        address = address == null ? "" : address;
        service = service == null ? "" : service;
        character = character == null ? "" : character;
        // A null payload is replaced by a zero-length array, so native code always receives an
        // array for read responses.
        data = data == null ? new byte[0] : data;

        BleHalJNI.readResp(code, address, service, character, data, respFuncPointer, contextPointer);
    }

    /**
     * Always returns 0, whatever the facade registration does.
     */
    public int registerBtStateListener(long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "onRegisterBtStateListener %d-%d",respFuncPointer,contextPointer);
        BleFacade.getInstance().registerBtStateListener(respFuncPointer, contextPointer);
        return 0;
    }

    public void sendWriteResp(int code, String address, String service, String character, long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "sendWriteResp address = %s,character = %s,func = %s, code = %d", address, character, respFuncPointer, code);
        address = address == null ? "" : address;
        service = service == null ? "" : service;
        character = character == null ? "" : character;

        // Write responses carry no payload; only the code, the three identifiers and the pointer
        // pair reach native code.
        BleHalJNI.writeResp(code, address, service, character, respFuncPointer, contextPointer);
    }

    public void devConnectStateResp(int state, String address, long respFuncPointer, long contextPointer){
        uSDKLogger.d("BLE", "HAL", "devConnectStateResp address = %s,state = %s,func = %s", address, describeConnectState(state), respFuncPointer);
        address = address == null ? "" : address;

        // The state value goes to native code unchanged; describeConnectState only affects the log
        // text.
        BleHalJNI.devConnectStatusResp(state, address, respFuncPointer, contextPointer);
    }

    public void enableCharacteristicNotification(String address, String services, String character, long respFuncPointer, long contextPointer){
        uSDKLogger.i("BLE", "HAL", "onEnableCharacteristicNotification address = %s,character = %s", address, character);
        // Both pointers being 0 means no response target, so the request goes to
        // disableNotification without pointers. If either is non-zero, the pointers travel with
        // enableNotification.
        if((0L == respFuncPointer) && (0L == contextPointer)){
            BleFacade.getInstance().disableNotification(address, services, character);
        }else{
            BleFacade.getInstance().enableNotification(address, services, character, respFuncPointer, contextPointer);

        }
    }

    /**
     * Strings are defaulted to "" as in the other responses, but data is passed on exactly as
     * given.
     */
    public void notifyCharacteristicResp(String address, String service, String character, byte[] data, long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "characteristicNotificationResp %s (%s) = %s", address, character, StringUtil.printHex(data));
        address = address == null ? "" : address;
        service = service == null ? "" : service;
        character = character == null ? "" : character;

        BleHalJNI.notifyCharacteristicResp(address, service, character, data, respFuncPointer, contextPointer);
    }

    public void btStateNotifyResp(int state, long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "btStateNotifyResp state = %s,func = %s", describeBtState(state), respFuncPointer);
        // The raw state is forwarded; the label from describeBtState appears only in the log.
        BleHalJNI.btStateNotifyResp(state, respFuncPointer, contextPointer);
    }

    /**
     * Labels 1 to 4 for logging; for example 2 gives "2:OPENED" and 9 gives "9:UnKnown".
     */
    private String describeBtState(int state) {
        switch (state) {
            case 1:
                return "1:CLOSED";
            case 2:
                return "2:OPENED";
            case 3:
                return "3:CLOSING";
            case 4:
                return "4:OPENING";
            default:
                return state + ":UnKnown";
        }
    }

    public String decode(String masterId, String macAddress, int dataFormatType, byte[] btData) {
        // Prepends a fixed first argument of 4 to the caller's values and returns the native
        // result string as is.
        return BleHalJNI.gbDecode(4, masterId, macAddress, dataFormatType, btData);
    }

    /**
     * Returns the native int result without interpreting it.
     */
    public int isHaierBle(String macAddress, byte[] btData) {
        return BleHalJNI.gbIsHaierBle(macAddress,btData);
    }
}
