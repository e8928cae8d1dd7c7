/*
 * Registers the three request-side interceptors, for the title bar, the back key and the startup
 * parameters, by class into the group's UniqueClassList.
 */
package com.galdarix.uhome.uplus.lite.hainer.interceptor.request

import com.galdarix.uhome.uplus.lite.hainer.interceptor.InterceptorGroup
import com.galdarix.uhome.uplus.lite.hainer.interceptor.UniqueClassList

/**
 * 请求侧拦截规则收口
 */
class RequestInterceptorGroupImpl : InterceptorGroup() {

    override fun loadInto(interceptor: UniqueClassList) {
        interceptor.add(ShowTitleInterceptor::class.java)
        interceptor.add(ProcessBackInterceptor::class.java)
        interceptor.add(GetStartupParamsInterceptor::class.java)
    }
}
