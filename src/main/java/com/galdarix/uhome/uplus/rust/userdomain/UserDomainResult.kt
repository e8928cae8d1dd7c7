/*
 * Wraps a user-domain call's optional value with a string status code and error text; a default
 * instance means success with no value.
 */
package com.galdarix.uhome.uplus.rust.userdomain

data class UserDomainResult<T>(
    val value: T? = null,
    val code: String = SUCCESS,
    val error: String = ""
) {
    companion object {
        const val SUCCESS = "000000"
        const val ARGUMENT_ERROR = "1"
        const val ERROR_NAME_NULL = "argument name is null or empty"

        const val JNI_ENV_ERROR = "300"
        const val JNI_RETURN_NULL = "301"
    }

    /**
     * True only when code equals "000000" exactly.
     */
    val isSuccess: Boolean
        get() = code == SUCCESS
}
