package repackage.com.haier.uhome.crash.monitor

import okhttp3.MediaType

object MediaTypes {
    /**
     * MediaType.parse returns null on a malformed string, so a bad literal fails when the object
     * initializes, not where it is used.
     */
    private val FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8")!!
    private val MULTIPART_FORM_DATA = MediaType.parse("multipart/form-data;charset=utf-8")!!
    private val OCTET_STREAM = MediaType.parse("application/octet-stream")!!
    private val TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8")!!
    private val JSON = MediaType.parse("application/json;charset=utf-8")!!

    fun getMultipartFormData(): MediaType {
        return MULTIPART_FORM_DATA
    }

}
