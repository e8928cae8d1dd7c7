/*
 * A single abstract register call takes a Context, and implementers must provide it.
 */
package com.galdarix.uhome.uplus.bind.protocol

import android.content.Context

open interface IBindReminder {

    /**
     * 支持切换为后台运行的绑定页面应调用该方法注册代理
     *
     * @param context 绑定页面上下文
     */
    fun register(context: Context)
}
