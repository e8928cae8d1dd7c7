/*
 * Three abstract methods start, stop and update the remind flow flag, and implementers must supply
 * all three.
 */
package com.galdarix.uhome.uplus.bind.protocol

open interface IBindReminderFlow {

    /**
     * 开启轮询
     */
    fun startRemindFlow()

    /**
     * 关闭轮询
     */
    fun stopRemindFlow()

    /**
     * 该方法需要在服务端回调登录，便于轮询获取
     */
    fun updateIsOpenRemindFlow(isOpenRemindFlow: Boolean)
}
