/*
 * Single-method contract for module initialisers: each receives the application, the environment
 * and its own typed parameter.
 */
package com.galdarix.uhome.uplus.kit.upluskit.base;

import android.app.Application;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;

/**
 * 一个模块的初始化。
 *
 * @param <P> 模块的初始化参数。
 */
public interface UPlusKitInit<P> {

    void init(Application application, UPlusKitEnvironment env, P param);
}
