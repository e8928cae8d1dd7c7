/*
 * Direct-link bind driven by a verification code. After the base checks, checkState requires, in
 * order, a NewDirectLinkVerificationCodeBindInfo, a code of 6 to 63 characters, a non-null device
 * and the CONFIG_ABLE state, returning the first failure it finds. The base config reads the code
 * from the same bind info and passes it to the AP-mode configuration.
 */
package app.bind;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.NewDirectLinkVerificationCodeBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class VerificationCodeBindOperation extends DirectLinkBindOperation {

    public VerificationCodeBindOperation(BaseBindInfo bindInfo) {
        super(bindInfo);
        setNeedGetBindCode(true);
    }

    @Override
    public uSDKError checkState() {
        uSDKError error = super.checkState();
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }

        if (!(bindInfo instanceof NewDirectLinkVerificationCodeBindInfo)) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo", "");
            return error;
        }

        // This local shadows the bindInfo field with the type already checked above, so later
        // reads need no cast.
        final NewDirectLinkVerificationCodeBindInfo bindInfo
                = (NewDirectLinkVerificationCodeBindInfo) this.bindInfo;
        final String verificationCode = bindInfo.getVerificationCode();

        // The null test runs before any length call. The bounds are inclusive, so codes of 6 and
        // 63 characters pass and codes of 5 or 64 fail. The rejected code is copied into the
        // failure reason and into the extended info under "mVerificationCode".
        if (verificationCode == null || verificationCode.length() > 63
                || verificationCode.length() < 6) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("verificationCode = " + verificationCode);
            error.put("verificationCode = " + verificationCode);
            error.put("mVerificationCode", verificationCode);
            return error;
        }

        ConfigurableDevice device = bindInfo.getConfigurableDevice();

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
        return "bindNewDirectLinkVerificationCode";
    }

    @Override
    public ConfigurableDevice getDevice() {
        // Casts bindInfo without a check, so any other bind info type throws ClassCastException
        // here.
        return ((NewDirectLinkVerificationCodeBindInfo) bindInfo).getConfigurableDevice();
    }
}
