/*
 * Binds a batch of BLE mesh devices one after another and reports each device's result along with
 * one final result. bindMeshDevices validates the batch and claims the bindingActive flag. It then
 * stores the batch info and the caller's callback, and startBinding copies the devices into a
 * queue. bindNextDevice takes the head of the queue, runs a BleMeshBindTask, and reports the
 * outcome through progressNotify before moving on. When the queue is empty, completionHandler
 * forwards success and reset clears all shared state.
 */
package talnovik;

import app.bind.BindCallbackAdapter;
import app.bind.BleMeshBindTask;
import app.bind.MeshBatchBinder;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEMeshBatchBindInfo;
import com.galdarix.uhome.usdk.bind.BLEMeshBindInfo;
import com.galdarix.uhome.usdk.bind.BLEMeshBindProgressInfo;
import com.galdarix.uhome.usdk.bind.IBindBLEMeshDevicesCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeshBatchBinderImpl implements MeshBatchBinder, IBindBLEMeshDevicesCallback
{

    /**
     * Holder idiom: INSTANCE is created when the nested class is first initialized, and
     * getInstance always returns that same object.
     */
    public static class MeshBatchBinderHolder
    {
        public static final MeshBatchBinderImpl INSTANCE = new MeshBatchBinderImpl();

        public static MeshBatchBinderImpl get()
        {
            return INSTANCE;
        }
    }

    /**
     * compareAndSet in bindMeshDevices lets only one batch run at a time. reset sets the flag back
     * to false.
     */
    public final AtomicBoolean bindingActive = new AtomicBoolean(false);

    public IBindBLEMeshDevicesCallback callback;

    public BLEMeshBatchBindInfo batchInfo;

    /**
     * This is a copy of the batch's devices that is consumed from the front. It is null between
     * batches, so startBinding builds a fresh copy for each batch.
     */
    public LinkedList<ConfigurableDevice> pendingDevices;

    /**
     * Logged in onSuccess before it is incremented. Failed devices do not increment it.
     */
    public int index = 0;


    public static MeshBatchBinderImpl getInstance()
    {
        return MeshBatchBinderHolder.get();
    }

    public MeshBatchBinderImpl()
    {

    }

    @Override
    public void completionHandler(uSDKError error)
    {
        if (callback != null)
        {
            callback.completionHandler(error);
        }
        // Reset runs after forwarding, so bindingActive is still true during the caller's
        // completionHandler. A new batch started from inside that handler is rejected as already
        // binding.
        reset();
    }

    @Override
    public void progressNotify(BLEMeshBindProgressInfo info)
    {
        uSDKLogger.d("MeshBatchBind: device<%s> result %s", info.getDevice().getBleDevId(), info.getError());

        if (callback != null)
        {
            callback.progressNotify(info);
        }
    }

    @Override
    public void bindMeshDevices(BLEMeshBatchBindInfo info, IBindBLEMeshDevicesCallback callback)
    {
        uSDKError error = validate(info);
        if (error != uSDKError.RET_USDK_OK)
        {
            // A batch that fails validation is answered without touching shared state, so a batch
            // already running is unaffected.
            callback.completionHandler(error);
            return;
        }

        if (bindingActive.compareAndSet(false, true))
        {
            this.batchInfo = info;

            this.callback = callback;
            startBinding();
        }
        else
        {
            // A second caller that arrives while a batch runs gets the in-binding error, and the
            // running batch's callback and info are kept.
            callback.completionHandler(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
        }
    }

    /**
     * Clearing callback means notifications arriving after completion are not forwarded to anyone.
     */
    public final void reset()
    {
        index = 0;
        bindingActive.set(false);
        batchInfo = null;
        callback = null;
        pendingDevices = null;
    }

    public final void startBinding()
    {
        index = 0;
        if (pendingDevices == null)
        {
            pendingDevices = new LinkedList<>(batchInfo.getDevices());
        }

        bindNextDevice();
    }

    public final void bindNextDevice()
    {
        final ConfigurableDevice device = pollDevice();

        if (device == null)
        {
            // The batch ends with RET_USDK_OK even when some devices failed. Per-device failures
            // reach the caller only through progressNotify.
            completionHandler(uSDKError.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("MeshBatchBind: start mesh bind device = %s, size = %d", device.getBleDevId(), pendingDevices.size());

        final long startTime = System.currentTimeMillis();

        // Every device in the batch gets the batch's timeout and csNode.
        BLEMeshBindInfo bindInfo = new BLEMeshBindInfo.Builder()
                .setConfigurableDevice(device)
                .timeout(batchInfo.getTimeoutInterval())
                .csNode(batchInfo.getCsNode()).build();

        new BleMeshBindTask(bindInfo).bindDevice(new BindCallbackAdapter<DeviceWrapper>()
        {
            @Override
            public void onSuccess(DeviceWrapper deviceWrapper)
            {
                long costTime = System.currentTimeMillis() - startTime;
                // costTime is in milliseconds, so 2500 ms is logged as 2.50s.
                uSDKLogger.d("MeshBatchBind: device<%s> cost = %.2fs, index = %d", deviceWrapper.getDevice().getDeviceId(), costTime / 1000.0, index);

                MeshBatchBinderImpl.this.progressNotify(new BLEMeshBindProgressInfo(device, uSDKError.RET_USDK_OK, costTime));

                bindNextDevice();
                index++;
            }

            @Override
            public void onFailure(uSDKError error)
            {
                MeshBatchBinderImpl.this.progressNotify(new BLEMeshBindProgressInfo(device, error));

                // A failed device does not stop the batch. Binding continues with the next queued
                // device.
                bindNextDevice();
            }
        });
    }

    public final ConfigurableDevice pollDevice()
    {
        if (pendingDevices.isEmpty()) {
            return null;
        }

        // removeFirst keeps the order of the batch's device list.
        return pendingDevices.removeFirst();
    }

    /**
     * Counts devices whose channel is BLE mesh without Wi-Fi and that are not groups. For example,
     * three such devices where one is a group give 2.
     */
    public final int countBleMeshDevices(ArrayList<uSDKDevice> devices)
    {
        int meshLeafCount = 0;
        for (uSDKDevice device : devices)
        {
            if (DeviceChannel.isBleMeshNoWifi(device.getChannel()) && !device.isGroup())
            {
                meshLeafCount++;
            }
        }
        return meshLeafCount;
    }

    public final uSDKError validate(BLEMeshBatchBindInfo bindInfo)
    {
        // One invalid-parameter error is created up front, and each check sets its own description
        // before returning it.
        uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        if (bindInfo == null)
        {
            error.setDescription("bindInfo is null!");
            uSDKLogger.e("MeshBatchBind: bindInfo is null!");
            return error;
        }
        List<ConfigurableDevice> devices = bindInfo.getDevices();
        if (devices == null || devices.size() == 0)
        {
            error.setDescription("devices is null or empty!");
            uSDKLogger.e("MeshBatchBind: devices is null or empty!");
            return error;
        }
        double timeoutInterval = bindInfo.getTimeoutInterval();
        // Both bounds are inclusive, so 30 and 180 pass and 29.5 fails.
        if (timeoutInterval < 30 || timeoutInterval > 180)
        {
            String desc = "timeoutInterval = " + timeoutInterval + " is out of range [30, 180]!";
            error.setDescription(desc);
            uSDKLogger.e("MeshBatchBind: %s", desc);
            return error;
        }
        return uSDKError.RET_USDK_OK;
    }
}
