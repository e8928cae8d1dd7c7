/*
 * Checks a trace event's name and extra-data map against fixed naming and size rules, and turns
 * the outcome into a TraceResult. verification runs the checks in a set order and returns at the
 * first one that fails, so the message reports only the earliest broken rule. Each private
 * predicate returns true when its rule is broken. createFailureResult builds a generic failure
 * result with a caller-supplied detail appended.
 */
package com.galdarix.uhome.uplus.upfirebasetrace.util

import com.galdarix.uhome.uplus.uptrace.UpEventTrace.TraceResult

object FirebaseUtil {

    private const val EVENT_TYPE_VIEW = "_View"
    private const val EVENT_TYPE_CLICK = "_Click"
    private const val EVENT_TYPE_PAGE_STAY = "_PageStay"

    private const val PARAM_KEY_CATEGORY = "category"
    private const val PARAM_KEY_LABEL = "label"
    private const val PARAM_KEY_PAGE_STAY_TIME = "page_stay_time"

    private const val ERROR_CODE_SUCCESS = "000000"
    private const val ERROR_CODE_ILLEGAL_ARGUMENT = "900003"
    private const val ERROR_CODE_FAILURE = "900000"

    private const val ERROR_INFO_SUCCESS = "操作成功"
    private const val ERROR_INFO_FAILURE = "操作失败："
    private const val ERROR_INFO_EVENT_NAME_LENGTH = "非法参数错误：event_name不能为空或超过40个字符"
    private const val ERROR_INFO_EVENT_NAME_CHAR_RULE = "非法参数错误：event_name必须以字母开头，并且只能使用字母、数字和下划线"
    private const val ERROR_INFO_EVENT_NAME_SUFFIX_RULE = "非法参数错误：event_name必须以_View、_Click或_PageStay结尾"
    private const val ERROR_INFO_EVENT_TYPE_VIEW_PARAM_REQUIRED = "非法参数错误：View类型的埋点必须设置category属性"
    private const val ERROR_INFO_EVENT_TYPE_CLICK_PARAM_REQUIRED = "非法参数错误：Click类型的埋点必须设置category、label属性"
    private const val ERROR_INFO_EVENT_TYPE_PAGE_STAY_PARAM_REQUIRED = "非法参数错误：PageStay类型的埋点必须设置category、pageStayTime属性"
    private const val ERROR_INFO_PARAM_COUNT = "非法参数错误：属性的数量不能超过25个"
    private const val ERROR_INFO_PARAM_KEY_LENGTH = "非法参数错误：属性名称不能为空或超过40个字符"
    private const val ERROR_INFO_PARAM_VALUE_LENGTH = "非法参数错误：属性值不能超过100个字符"

    /**
     * Order matters: the name length check must come before the `!!` below, and the suffix check
     * makes sure one of the three type-specific checks runs. Example: "Home_Click" with only
     * category set passes the name checks, then fails on the missing label.
     */
    fun verification(eventName: String?, extraData: Map<String, Any?>?): TraceResult {
        if (isEventNameLengthIllegal(eventName)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_NAME_LENGTH)
        }
        // Null was rejected just above, so this never throws; it smart-casts eventName to non-null
        // for the later checks.
        eventName!!
        if (isEventNameCharRuleIllegal(eventName)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_NAME_CHAR_RULE)
        }
        if (isEventNameSuffixIllegal(eventName)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_NAME_SUFFIX_RULE)
        }

        // Each type check requires a non-empty map, so once these pass, extraData is known to be
        // non-null and non-empty.
        if (eventName.endsWith(EVENT_TYPE_VIEW) && isEventTypeViewParamRequiredIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_TYPE_VIEW_PARAM_REQUIRED)
        }
        if (eventName.endsWith(EVENT_TYPE_CLICK) && isEventTypeClickParamRequiredIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_TYPE_CLICK_PARAM_REQUIRED)
        }
        if (eventName.endsWith(EVENT_TYPE_PAGE_STAY) && isEventTypePageStayParamRequiredIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_EVENT_TYPE_PAGE_STAY_PARAM_REQUIRED)
        }
        // Here only the 25-entry limit can fail, since the map is already non-empty; a 26-entry
        // map is rejected.
        if (isParamCountIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_PARAM_COUNT)
        }
        if (isParamKeyLengthIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_PARAM_KEY_LENGTH)
        }
        if (isParamValueLengthIllegal(extraData)) {
            return TraceResult(false, ERROR_CODE_ILLEGAL_ARGUMENT, ERROR_INFO_PARAM_VALUE_LENGTH)
        }
        return createSuccessResult()
    }

    private fun isEventNameLengthIllegal(eventName: String?): Boolean {
        // Length counts UTF-16 chars; 40 passes and 41 fails.
        return eventName.isNullOrEmpty() || eventName.length > 40
    }

    private fun isEventNameCharRuleIllegal(eventName: String): Boolean {
        // matches needs the whole string to fit, so the name must start with a letter and have at
        // least two characters; "A-b_View" fails on the hyphen.
        val regex = "^[a-zA-Z][a-zA-Z0-9_]+".toRegex()
        return !eventName.matches(regex)
    }

    private fun isEventNameSuffixIllegal(eventName: String): Boolean {
        return !(eventName.endsWith(EVENT_TYPE_VIEW)
                || eventName.endsWith(EVENT_TYPE_CLICK)
                || eventName.endsWith(EVENT_TYPE_PAGE_STAY))
    }

    private fun isEventTypeViewParamRequiredIllegal(extraData: Map<String, Any?>?): Boolean {
        if (extraData.isNullOrEmpty()) {
            return true
        }
        // A category that is present but not a String counts as missing.
        val category: String? = extraData[PARAM_KEY_CATEGORY] as? String
        return category.isNullOrEmpty()
    }

    private fun isEventTypeClickParamRequiredIllegal(extraData: Map<String, Any?>?): Boolean {
        if (extraData.isNullOrEmpty()) {
            return true
        }
        val category: String? = extraData[PARAM_KEY_CATEGORY] as? String
        val label: String? = extraData[PARAM_KEY_LABEL] as? String
        // Both category and label must be non-empty Strings; if either is missing or empty, the
        // check fails.
        return category.isNullOrEmpty() || label.isNullOrEmpty()
    }

    private fun isEventTypePageStayParamRequiredIllegal(extraData: Map<String, Any?>?): Boolean {
        if (extraData.isNullOrEmpty()) {
            return true
        }
        val category: String? = extraData[PARAM_KEY_CATEGORY] as? String
        // Only the key's presence is checked, so a page_stay_time mapped to null or to any type
        // still satisfies the rule.
        val pageStayTime: Boolean = extraData.containsKey(PARAM_KEY_PAGE_STAY_TIME)
        return category.isNullOrEmpty() || !pageStayTime
    }

    private fun isParamCountIllegal(extraData: Map<String, Any?>?): Boolean {
        // True when the map is null, empty or has more than 25 entries.
        return !(!extraData.isNullOrEmpty() && extraData.size <= 25)
    }

    private fun isParamKeyLengthIllegal(extraData: Map<String, Any?>?): Boolean {
        if (extraData.isNullOrEmpty()) {
            return true
        }
        // One bad key fails the whole map.
        return extraData.any { it.key.isNullOrEmpty() || it.key.length > 40 }
    }

    private fun isParamValueLengthIllegal(extraData: Map<String, Any?>?): Boolean {
        if (extraData.isNullOrEmpty()) {
            return true
        }
        // 只校验String类型
        return extraData.any { it.value is String && (it.value as String).length > 100 }
    }

    private fun createSuccessResult(): TraceResult {
        return TraceResult(true, ERROR_CODE_SUCCESS, ERROR_INFO_SUCCESS)
    }

    /**
     * Prefixes the caller's detail with the fixed failure text and uses code 900000, unlike the
     * 900003 used for argument errors.
     */
    fun createFailureResult(errorInfo: String): TraceResult {
        return TraceResult(false, ERROR_CODE_FAILURE, ERROR_INFO_FAILURE + errorInfo)
    }


}
