/*
 * Models the middle-type reply: an md5 plus a list of middle types, each with big, middle and app
 * type codes and an app type name and icon.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.google.gson.annotations.SerializedName
import com.galdarix.uhome.upcloud.common.CommonResponse

class GetMiddleTypeResponse :CommonResponse() {
    var data: MiddleTypeData? = null
    inner class MiddleTypeData{
        var md5: String? = null
        var midTypes: List<MiddleType>? = null
        inner class MiddleType{
            /**
             * SerializedName maps the server's lowercase keys, such as bigtypeCode, onto these
             * camel-case properties; appTypeNameFl has no annotation and is read under its own
             * name.
             */
            @SerializedName("bigtypeCode")
            var bigTypeCode: String?=null
            @SerializedName("apptypeCode")
            var appTypeCode: String?=null
            @SerializedName("midtypeCode")
            var midTypeCode: String?=null
            @SerializedName("apptypeName")
            var appTypeName: String?=null
            var appTypeNameFl: String?=null
            @SerializedName("apptypeIcon")
            var appTypeIcon: String? = null
        }
    }
}
