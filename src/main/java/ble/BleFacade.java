/*
 * Exposes one shared entry point for BLE operations and forwards each call unchanged to a
 * BleHalAdapter it owns. Every method is a pass-through: arguments reach the adapter as given,
 * including the two long values naming a response function and its context, and the facade adds no
 * checks, state or threading of its own. Callers reach the facade through getInstance, which
 * creates it on first use.
 */
package ble;

public class BleFacade {

    /**
     * Created once per facade object, so every caller that goes through getInstance shares this
     * one adapter.
     */
    public final BleHalAdapter delegate = new BleHalAdapter();

    public static BleFacade instance = null;

    /**
     * Synchronized lazy creation: the first caller builds the facade and later callers get that
     * same object, so two threads racing here both receive the one instance built by whichever
     * took the lock first.
     */
    public static synchronized BleFacade getInstance() {
        if (instance == null) {
            instance = new BleFacade();
        }
        return instance;
    }

    /**
     * The two long values are handed to the adapter untouched; the facade never reads or stores
     * them, so their meaning is set by the adapter and its callers.
     */
    public void search(long respFuncPointer, long contextPointer) {
        delegate.search(respFuncPointer, contextPointer);
    }

    public void setConnectStateListener(String address, long respFuncPointer, long contextPointer) {
        delegate.setConnectStateListener(address, respFuncPointer, contextPointer);
    }

    public void stopSearch() {
        delegate.stopSearch();
    }

    public void disconnect(String address, long respFuncPointer, long contextPointer) {
        delegate.disconnect(address, respFuncPointer, contextPointer);
    }


    public void readCharacteristic(String address, String serviceId, String characterId, long respFuncPointer, long contextPointer) {
        delegate.readCharacteristic(address, serviceId, characterId, respFuncPointer, contextPointer);
    }

    public void connect(String address, long respFuncPointer, long contextPointer) {
        delegate.connect(address, respFuncPointer, contextPointer);
    }

    public void writeCharacteristicNoResponse(String address, String serviceId,
                                              String characterId, byte[] data,
                                              long respFuncPointer, long contextPointer) {
        // The public name ends in NoResponse while the adapter method is writeCharacteristicNoRsp,
        // so a rename on either side must be matched here.
        delegate.writeCharacteristicNoRsp(address, serviceId, characterId, data, respFuncPointer, contextPointer);
    }

    public void writeCharacteristic(String address, String serviceId,
                                    String characterId, byte[] data,
                                    long respFuncPointer, long contextPointer) {
        delegate.writeCharacteristic(address, serviceId, characterId, data, respFuncPointer, contextPointer);
    }

    public void readDescriptor(String address, String serviceId, String characterId, String descriptorId,
                               long respFuncPointer, long contextPointer) {
        delegate.readDescriptor(address, serviceId, characterId, descriptorId, respFuncPointer, contextPointer);
    }

    public void writeDescriptor(String address, String serviceId, String characterId, String descriptorId,
                                byte[] data, long respFuncPointer, long contextPointer) {
        delegate.writeDescriptor(address, serviceId, characterId, descriptorId, data, respFuncPointer, contextPointer);
    }

    public void enableNotification(String address, String serviceId,
                                   String characterId, long respFuncPointer, long contextPointer) {
        delegate.enableNotification(address, serviceId, characterId, respFuncPointer, contextPointer);
    }

    /**
     * Unlike enableNotification, this takes no response or context values, so a caller gets no
     * completion report through this path.
     */
    public void disableNotification(String address, String serviceId, String characterId) {
        delegate.disableNotification(address, serviceId, characterId);
    }

    public void registerBtStateListener(long respFuncPointer, long contextPointer) {
        delegate.registerBtStateListener(respFuncPointer, contextPointer);
    }
}
