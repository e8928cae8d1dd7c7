/*
 * Process-wide holder for the logic engine plugin's device dependencies, and the registrar of its
 * method names. registerAction maps each logic-engine method name to its action, mostly by fully
 * qualified class name, so that CallMethodHelper can find a creator by name. The singleton exposes
 * an UpDeviceManager, taken lazily from UpDeviceInjection unless one was set, and an
 * UpDeviceScheduler that callers may replace. The two operate actions are built directly and share
 * one static single-thread scheduler.
 */
package com.galdarix.uhome.uplus.plugin.logicengine;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.logicengine.action.OperateAction;
import com.galdarix.uhome.uplus.plugin.logicengine.action.OperateSerialQueueAction;
import com.galdarix.uhome.uplus.plugin.logicengine.util.LEPluginLogger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogicEnginePluginManager {

    private UpDeviceManager manager;
    private final AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * Starts as a LogicEngineScheduler, and setScheduler replaces it for all later getScheduler
     * calls.
     */
    private UpDeviceScheduler mScheduler = new LogicEngineScheduler();
    /**
     * Static and backed by one executor thread named "operateThread", shared by every
     * OperateAction and OperateSerialQueueAction that the registered lambdas create, so the work
     * they schedule on it runs one task at a time across plugin calls.
     */
    private static final Scheduler mSingleThreadScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor(r -> new Thread(r, "operateThread")));

    /**
     * Set this before the first getUpDeviceManager call to override the injected default; setting
     * null makes the next get inject again.
     */
    public void setUpDeviceManager(UpDeviceManager manager) {
        this.manager = manager;
    }

    public UpDeviceManager getUpDeviceManager() {
        // The injected manager is cached, so later calls return the same instance until
        // setUpDeviceManager replaces it.
        if (manager == null) {
            //默认内部构造
            manager = UpDeviceInjection.getInstance().getManager();
        }
        return manager;
    }

    public void setScheduler(UpDeviceScheduler mScheduler) {
        this.mScheduler = mScheduler;
    }

    public UpDeviceScheduler getScheduler() {
        return mScheduler;
    }


    private LogicEnginePluginManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that happen only once.
     */
    private static final class Singleton {
        private static final LogicEnginePluginManager INSTANCE = new LogicEnginePluginManager();
    }

    public static LogicEnginePluginManager getInstance() {
        return Singleton.INSTANCE;
    }


    /**
     * Static and independent of the singleton. It must run before any logic-engine call is
     * dispatched, because CallMethodHelper treats an unregistered name as not implemented. Calling
     * it again appends the same names again through PluginActionManager.
     */
    public static void registerAction() {
        // The logger is set up before the actions that use it are registered.
        LEPluginLogger.initLog();
        // Class names are plain strings, so renaming or moving an action class is not caught at
        // compile time, and the matching string here must be changed with it.
        PluginActionManager.getInstance().appendActionClassString("executeBusinessFunctionForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.ExecuteBusinessFunctionAction");
        PluginActionManager.getInstance().appendActionClassString("getDeviceBusinessFunctionListForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetDeviceBusinessFunctionListAction");
        PluginActionManager.getInstance().appendActionClassString("modifyBusinessFunctionForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.ModifyBusinessFunctionAction");
        PluginActionManager.getInstance().appendActionClassString("startDeviceBusinessFunctionForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.StartDeviceBusinessFunctionAction");
        PluginActionManager.getInstance().appendActionClassString("getBusinessFunctionCachedAttributesForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetBusinessFuncCachedAttrsAction");
        PluginActionManager.getInstance().appendActionClassString("getInitialAttributeListForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetInitialAttributeListAction");
        PluginActionManager.getInstance().appendActionClassString("getAttributeListForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetAttributeListAction");
        PluginActionManager.getInstance().appendActionClassString("getAttributeByNameForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetAttributeByNameAction");
        PluginActionManager.getInstance().appendActionClassString("getBaseInfoForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetBaseInfoAction");
        PluginActionManager.getInstance().appendActionClassString("getCautionListForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetCautionListAction");
        PluginActionManager.getInstance().appendActionClassString("getConfigModifiersForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.GetConfigModifiersAction");
        PluginActionManager.getInstance().appendActionClassString("calculateForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.CalculateAction");
        PluginActionManager.getInstance().appendActionClassString("calculateAllForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.CalculateAllAction");
        // Registered as a creator lambda rather than a class name because the action needs the
        // shared scheduler in its constructor; the lambda runs for each dispatched call with that
        // call's platform.
        PluginActionManager.getInstance().appendAction("operateForLogicEngine", platform -> new OperateAction(platform, mSingleThreadScheduler));
        // Uses the same scheduler as operateForLogicEngine, so plain and queued operations run on
        // the same single thread.
        PluginActionManager.getInstance().appendAction("operateSerialQueueForLogicEngine", platform -> new OperateSerialQueueAction(platform, mSingleThreadScheduler));
        PluginActionManager.getInstance().appendActionClassString("cleanOperateSerialQueueForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.CleanOperateSerialQueueAction");
        PluginActionManager.getInstance().appendActionClassString("attachForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.AttachLogicEngineAction");
        PluginActionManager.getInstance().appendActionClassString("attachLazyForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.AttachLazyLogicEngineAction");
        PluginActionManager.getInstance().appendActionClassString("detachForLogicEngine", "com.galdarix.uhome.uplus.plugin.logicengine.action.DetachLogicEngineAction");
    }
}
