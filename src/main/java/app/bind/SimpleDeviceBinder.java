/*
 * Concrete BaseDeviceBinder whose four abstract hooks are all empty, so startBind never calls
 * back; a bind through it can only end in failures raised by BaseDeviceBinder's own checks or
 * bind-code request.
 */
package app.bind;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.api.DeviceWrapper;

public class SimpleDeviceBinder extends BaseDeviceBinder {
    public SimpleDeviceBinder(BaseBindInfo bindInfo) {
        super(bindInfo);
    }

    @Override
    public void prepareBind() {

    }

    @Override
    public void onBindError(uSDKError uSDKError) {

    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {

    }

    @Override
    public void onDeviceOnline() {

    }
}
