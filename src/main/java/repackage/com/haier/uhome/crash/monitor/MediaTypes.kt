package repackage.com.haier.uhome.crash.monitor

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

object MediaTypes {
    /**
     * toMediaTypeOrNull returns null on a malformed string, so a bad literal fails when the object
     * initializes, not where it is used.
     */
    private val FORM_URLENCODED = "application/x-www-form-urlencoded;charset=utf-8".toMediaTypeOrNull()!!
    private val MULTIPART_FORM_DATA = "multipart/form-data;charset=utf-8".toMediaTypeOrNull()!!
    private val OCTET_STREAM = "application/octet-stream".toMediaTypeOrNull()!!
    private val TEXT_PLAIN = "text/plain;charset=utf-8".toMediaTypeOrNull()!!
    private val JSON = "application/json;charset=utf-8".toMediaTypeOrNull()!!

    fun getMultipartFormData(): MediaType {
        return MULTIPART_FORM_DATA
    }

}
