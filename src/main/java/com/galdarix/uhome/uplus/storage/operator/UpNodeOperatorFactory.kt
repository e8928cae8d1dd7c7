/*
 * Maps each operation type to a new operator over the given param. The when is exhaustive, so a
 * new UpOperatorType will not compile until it gets a branch here.
 */
package com.galdarix.uhome.uplus.storage.operator

object UpNodeOperatorFactory {
    fun getOperator(type: UpOperatorType, param: UpOperateNodeParam): UpNodeOperator {
        return when (type) {
            UpOperatorType.APPEND -> UpAppendNodeOperator(param)
            UpOperatorType.UPDATE -> UpUpdateNodeOperator(param)
            UpOperatorType.DELETE -> UpDeleteNodeOperator(param)
            UpOperatorType.GET -> UpGetNodeOperator(param)
        }
    }
}
