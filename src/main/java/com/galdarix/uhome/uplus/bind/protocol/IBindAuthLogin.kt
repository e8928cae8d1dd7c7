/*
 * Checks login status; the default body does nothing and never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

import android.content.Context

interface IBindAuthLogin {

    fun checkLogin(ctx: Context, callback: BindAuthResultCallback) = Unit
}
