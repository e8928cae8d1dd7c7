package com.galdarix.uhome.uplus.rust.resource

data class ResourceResult<T>(
    val value: T? = null,
    val code: Int = SUCCESS,
    val error: String = ""
) {
    /**
     * This is the same test as code == SUCCESS. The defaults make ResourceResult() a success with
     * a null value.
     */
    val isSuccess get() = code == SUCCESS

    /**
     * ERROR_NAME_NULL is text for error, not a value for code. All other constants are codes.
     */
    companion object {
        //normal type
        const val SUCCESS = 0

        //Resource error code 100 ~ 200
        /**
         * 资源没有找到
         */
        const val RESOURCE_NOT_FOUND = 100

        /**
         * 更新或获取的资源节点没有找到
         */
        const val MEMORY_NODE_NOT_FOUND = 200

        /**
         * argument name is null or empty
         */
        const val ERROR_NAME_NULL = "argument name is null or empty"
        /**
         * null argument
         */
        const val ARGUMENT_ERROR = 1
        /**
         * illegal argument type
         */
        const val TYPE_ERROR = 2
        /**
         * can not update non leaf node
         */
        const val UPDATE_NON_LEAF_ERROR = 3

        /**
         * enrich jni env failed
         */
        const val JNI_ENV_ERROR = 300

        /**
         * jni return null object
         */
        const val JNI_RETURN_NULL = 301
    }
}
