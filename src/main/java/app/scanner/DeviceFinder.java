/*
 * Contract for a registry of scanned device entries that looks them up by key or target and builds
 * and sends find requests for them. Results come either through a ResultListener or as a return
 * value. It also binds session records to entries and reports registration and online state.
 */
package app.scanner;

import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;

import java.util.List;

public interface DeviceFinder {
    void clear();
    void refresh();

    boolean hasEntry(String key);
    DeviceEntry2<?> lookupEntry(Object target);
    List<DeviceEntry2<?>> getEntries();
    boolean isTracked(DeviceEntry2<?> entry);

    FindRequestVo createRequest(DeviceEntry2<?> entry);
    String resolveKey(DeviceEntry2<?> entry);
    /**
     * The result goes to the listener, whose default onFailure only logs.
     */
    void queryDetails(DeviceEntry2<?> entry, ResultListener<ServiceDeviceFindResultDto> callback);
    ServiceDeviceFindResultDto fetchResult(DeviceEntry2<?> entry);

    void addRecord(DeviceSession record);
    DeviceSession bindRecord(DeviceSession record, DeviceEntry2<?> entry);

    DeviceEntry2<?> findEquivalent(DeviceEntry2<?> entry);
    void removeEntry(DeviceEntry2<?> entry);

    boolean isRegistered(DeviceEntry2<?> entry);
    boolean isOnline(DeviceEntry2<?> entry);
}
