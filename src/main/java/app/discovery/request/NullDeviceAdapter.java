/*
 * Placeholder entry built from a key string. It yields no find request, leaves device info
 * unchanged and reports a null key, even though it is constructed with a key.
 */
package app.discovery.request;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import app.scanner.DeviceEntry2;

public class NullDeviceAdapter extends DeviceEntry2<String> {

    public NullDeviceAdapter(String key) {
        super(key);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        return null;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo deviceInfo) {

    }

    @Override
    public String computeKey() {
        return null;
    }
}
