/*
 * Gives one success check per reply shape: a null reply always fails, an ApiResponse needs code 0
 * and a ResponseData needs retCode "00000".
 */
package repackage.com.haier.uhome.crash.monitor

/**
 * 判断返回的数据是否成功
 */
internal fun isSuccess(response: ApiResponse?): Boolean {
    return (response != null && response.code == 0)
}

/**
 * 判断返回的数据是否成功
 */
internal fun <T> isSuccess(response: ResponseData<T>?): Boolean {
    return (response != null && response.retCode == "00000" )
}
