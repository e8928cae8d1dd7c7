/*
 * Holds one step of bind progress: an id, main and secondary text, start and end rates, which of
 * three step kinds it is, and an execution status that starts at UNEXECUTED.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

class BindRateInfo {

    var rateId = 0

    var text: String? = null

    var subText: String? = null

    var startRate = 0

    var endRate = 0

    var bindRateType: BindRateType? = null

    var status: Status = Status.UNEXECUTED

    enum class BindRateType {
        CONNECT_DEVICE, SEND_INFO, CONNECT_NETWORK
    }

    enum class Status {
        UNEXECUTED, EXECUTING, SUNCCESS, FAILURE
    }

    /**
     * text and subText are wrapped in single quotes, and null values print as the word null.
     */
    override fun toString(): String {
        return "BindRateInfo{" +
                "rateId=" + rateId +
                ", text='" + text + '\''.toString() +
                ", subText='" + subText + '\''.toString() +
                ", startRate=" + startRate +
                ", endRate=" + endRate +
                ", bindRateType=" + bindRateType +
                ", status=" + status +
                '}'.toString()
    }
}
