/*
 * Turns a result from the Rust user-domain layer into an UpBaseResult. Success maps to SUCCESS or
 * FAILURE, the value goes through a caller-supplied Func, and the code and error are copied across
 * unchanged.
 */
package com.galdarix.uhome.uplus.foundation.utils;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;

public class ResultUtils {

    public static <T, R> UpBaseResult<R> createUpBaseResultFromRust(UserDomainResult<T> result, Func<T, R> func) {
        // func.apply also runs for failed results, receiving whatever getValue holds, so a Func
        // must accept a failure's value.
        return new UpBaseResult<>(
                result.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                func.apply(result.getValue()),
                result.getCode(),
                result.getError()
        );
    }

    public interface Func<T, R> {
        R apply(T value);
    }
}
