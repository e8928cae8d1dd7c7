/*
 * Direct-link bind confirmed by hand on the device. It asks for a bind code, and after the base
 * checks it requires a NewDirectLinkManualConfirmBindInfo holding a device in the CONFIG_ABLE
 * state, which getDevice reads back from that bind info.
 */
package app.bind;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.NewDirectLinkManualConfirmBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class ManualConfirmBindOperation extends DirectLinkBindOperation {
    public ManualConfirmBindOperation(BaseBindInfo bindInfo) {
        super(bindInfo);
        setNeedGetBindCode(true);
    }

    @Override
    public uSDKError checkState() {
        // Base failures for token, null bindInfo and timeout range come back first, so the
        // instanceof check below never sees a null bindInfo.
        uSDKError error = super.checkState();
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }

        if (!(bindInfo instanceof NewDirectLinkManualConfirmBindInfo)) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo", "");
            return error;
        }
        ConfigurableDevice device
                = ((NewDirectLinkManualConfirmBindInfo) bindInfo).getConfigurableDevice();

        if (device == null) {
            error = ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError();
            error.setFailureReason("device not found");
            return error;
        }

        // Only CONFIG_ABLE passes; any other status gives ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.
        if (device.getConfigStatus() != ConfigStatus.CONFIG_ABLE) {
            error = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            error.setFailureReason("device can not config~");
            return error;
        }

        return error;
    }

    @Override
    public String getBindTypeName() {
        return "bindNewDirectLinkManualConfirm";
    }

    @Override
    public ConfigurableDevice getDevice() {
        // Casts bindInfo without a check, so any other bind info type throws ClassCastException
        // here.
        return ((NewDirectLinkManualConfirmBindInfo) bindInfo).getConfigurableDevice();
    }
}
