/*
 * Holds the Alexa plugin's shared state: the auth provider, the callback provider and the single
 * login action. Both providers are reached through getInstance and can be replaced through
 * setters. init runs its body only once and registers a creator for the login action with
 * PluginActionManager. The creator builds one UpAlexaLoginAction on first use and hands back that
 * same instance afterwards. init also installs AuthProviderImpl as the auth provider, so a custom
 * provider must be set after init or it is overwritten. authProvider stays null until init or its
 * setter runs.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginActionCreator;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.action.UpAlexaLoginAction;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.impl.AuthProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.impl.CallbackProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.AuthProvider;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.CallbackProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * plugin与business交互的管理类；
 * [init]里面appendAction，构造{@link UpAlexaLoginAction}；
 * 通过setter设置不同的接口实现；
 */
public class UpAlexaPluginManager {

    //保证单例
    private UpAlexaPluginManager(){}
    /**
     * Holder class: the JVM builds the instance the first time getInstance touches this class, and
     * class initialization makes that creation happen once even across threads.
     */
    private static final class Singleton{
        private static final UpAlexaPluginManager instance = new UpAlexaPluginManager();
    }

    public static UpAlexaPluginManager getInstance(){
        return Singleton.instance;
    }

    private AuthProvider authProvider;

    public AuthProvider getAuthProvider() {
        return authProvider;
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    /**
     * Unlike authProvider, this has a default from construction, so it is never null unless a
     * caller sets null.
     */
    private CallbackProvider callbackProvider = new CallbackProviderImpl();

    public CallbackProvider getCallbackProvider() {
        return callbackProvider;
    }

    public void setCallbackProvider(CallbackProvider callbackProvider) {
        this.callbackProvider = callbackProvider;
    }

    /**
     * compareAndSet on this flag lets only the first init call through, so repeated calls neither
     * register the action twice nor reset the auth provider.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    private UpAlexaLoginAction upAlexaLoginAction;
    public UpAlexaLoginAction getUpAlexaLoginAction(){
        return upAlexaLoginAction;
    }
    public void init(){
        //init逻辑，只运行一次，防止重复设置的问题
        if (isInit.compareAndSet(false,true)){
            UpAlexaPluginLog.logger().info("UpAlexaPluginManager init");
            //appendAction
            PluginActionManager.getInstance().appendAction(UpAlexaLoginAction.ACTION_NAME, new UpPluginActionCreator() {
                @Override
                public UpPluginAction create(PluginPlatform platform) {
                    // The action is created only on the first create call, so a platform passed to
                    // a later call is not used.
                    if (upAlexaLoginAction == null){
                        upAlexaLoginAction = new UpAlexaLoginAction(platform);
                    }
                    UpAlexaPluginLog.logger().info("UpAlexaPluginManager create upAlexaPluginAction "+upAlexaLoginAction);
                    return upAlexaLoginAction;
                }
            });
            //default use AuthProviderImpl
            setAuthProvider(new AuthProviderImpl());
        }
    }

}
