/*
 * A build-time Lancet proxy replaces calls to showSpinner on the named login fragment class with
 * this body, so no spinner is shown and only a debug line is logged.
 */
package com.galdarix.uhome.uplus.seasia.hook;

import com.galdarix.uhome.uplus.log.Log;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class FacebookLoginTool {

    @Proxy("showSpinner")
    @TargetClass("com.facebook.login.LoginFragment")
    public void showSpinner(){
        Log.logger().debug("showSpinner is remove by hook!");
    }
}
