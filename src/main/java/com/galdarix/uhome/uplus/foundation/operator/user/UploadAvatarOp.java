/*
 * Uploads an avatar file through the user data source, taking the file from this op's Args; the
 * result payload is a String.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.io.File;

public class UploadAvatarOp extends UserCenterOp<String> {

    public final static String OP_KEY = "op-upload_avatar";

    @Override
    protected String getKey() {
        return OP_KEY;
    }

    public UploadAvatarOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // Callers must pass UploadAvatarOp.Args; another OperatorArgs type throws
        // ClassCastException, and null fails on the field read.
        Args input = (Args) args;
        return userDomainProvider.provideUserDataSource().uploadAvatar(input.file);
    }


    public static class Args implements OperatorArgs {
        /**
         * Handed as-is to uploadAvatar.
         */
        public final File file;

        public Args(File file) {
            this.file = file;
        }
    }
}
