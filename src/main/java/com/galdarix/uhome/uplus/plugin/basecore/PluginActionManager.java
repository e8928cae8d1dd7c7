/*
 * Maps action names to factories for plugin actions. A factory is either a ready creator or a
 * class name that is instantiated by reflection on first lookup. Hooks added with
 * setManagerInitInterface run when initialize is called, so they must be added before that call.
 * When a stored flag is set, the manager also counts calls per action name. Counting covers only
 * the first ten seconds after the singleton is built; after that a timer turns it off.
 */
package com.galdarix.uhome.uplus.plugin.basecore;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * manage plugins like upstorage, uplog and so on
 *
 */
public class PluginActionManager {
    /**
     * Reads the counting flag from storage once, so only a value stored before the singleton is
     * first built can turn counting on.
     */
    private PluginActionManager() {
        countMethodTimeToggle = UpStorageInjection.INSTANCE.getStorage().getBooleanValue(
                DEC_COUNT_FLUTTER_PLUGIN_TIMES_ENABLE, false);
        if (countMethodTimeToggle) {
            exeCountDownForPlugin();
        }
    }

    private static final String DEC_COUNT_FLUTTER_PLUGIN_TIMES_ENABLE = "count_flutter_plugin_times_enable";

    private boolean countMethodTimeToggle = false;

    /**
     * Volatile because the timer sets it on the main thread while countFlutterPluginTimes may read
     * it from any thread.
     */
    private volatile boolean countMethodTimeFinish = false;

    private ConcurrentHashMap<String, UpPluginActionCreator> mUpPluginActionMaps = new ConcurrentHashMap<>();
    /**
     * Class-name registrations, keyed by action name; getActionCreatorWithName turns an entry into
     * a reflective creator and copies that creator into mUpPluginActionMaps.
     */
    private ConcurrentHashMap<String, String>  mUpPluginStringMaps = new ConcurrentHashMap<>();
    private List<ManagerInitInterface> managerInitInterfaces = new ArrayList<>();
    private ConcurrentHashMap<String, AtomicInteger> mPluginInvokeTimesMaps = new ConcurrentHashMap<>();

    public static PluginActionManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 单例
     */
    private static final class Singleton {
        private static final PluginActionManager INSTANCE = new PluginActionManager();
    }

    public void setManagerInitInterface(ManagerInitInterface managerInitInterface) {
        this.managerInitInterfaces.add(managerInitInterface);
    }

    public static void initialize(Context applicationContext) {
        getInstance().onInit(applicationContext);
    }

    /**
     * Runs each hook in the order it was added and skips null entries.
     */
    private void onInit(Context applicationContext) {
        if(this.managerInitInterfaces==null){
            return;
        }

        for(ManagerInitInterface mii:this.managerInitInterfaces){
            if(mii==null){
                continue;
            }
            mii.init();
        }
    }


    public boolean appendAction(String name, UpPluginActionCreator action) {
        boolean result;
        do {
            // An empty name or a null action makes the call return false and leaves the map
            // unchanged; a name already present is overwritten.
            if (TextUtils.isEmpty(name) | (action == null)) {
                result = false;
                break;
            }
            mUpPluginActionMaps.put(name, action);
            result = true;
        } while (false);

        return result;
    }

    /**
     * 以类名注册插件action，使用时反射创建
     */
    public boolean appendActionClassString(String actionName, String className) {
        boolean result;
        do {
            if (TextUtils.isEmpty(actionName) | TextUtils.isEmpty(className)) {
                result = false;
                break;
            }
            mUpPluginStringMaps.put(actionName, className);
            result = true;
        } while (false);

        return result;
    }

    public boolean removeAction(String name) {
        boolean result;
        do {
            if (TextUtils.isEmpty(name)) {
                result = false;
                break;
            }

            // Clears the name from both maps, which also drops a reflective creator cached by an
            // earlier lookup; returns true even when the name was absent.
            mUpPluginActionMaps.remove(name);
            mUpPluginStringMaps.remove(name);
            result = true;
        } while (false);
        return result;
    }

    public UpPluginActionCreator getActionCreatorWithName(final String actionName) {
        UpPluginActionCreator result = mUpPluginActionMaps.get(actionName);
        if(result!=null){
            return result;
        }
        // Reached only when no creator is stored. For example, after appendActionClassString("a",
        // "x.Y"), the first lookup of "a" builds a creator and caches it, and later lookups return
        // it from the first map.
        final String actionClassName = mUpPluginStringMaps.get(actionName);
        if (!TextUtils.isEmpty(actionClassName)) {
            result = new UpPluginActionCreator() {
                @Override
                public UpPluginAction create(PluginPlatform platform) {
                    UpPluginAction upAction;
                    try {
                        // Needs a constructor taking exactly a PluginPlatform. A missing class or
                        // constructor, a throwing constructor, or an object that is not an
                        // UpPluginAction makes create return null. Because only the creator is
                        // cached, this reflection repeats on every create call.
                        final Object instanceDp = Class.forName(actionClassName)
                                .getConstructor(PluginPlatform.class)
                                .newInstance(platform);
                        if (instanceDp instanceof UpPluginAction) {
                            upAction = (UpPluginAction) instanceDp;
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return upAction;
                }
            };

            Log.logger().error("mUpPluginActionMaps put reflect actionName = {}", actionName);
            //自动修正maps，防止大量反射操作
            mUpPluginActionMaps.put(actionName, result);
        }
        // Null when the name is in neither map.
        return result;
    }

    /**
     * 获取插件定义的的actions类型
     * @return actions
     */
    public Set<String> getActionNameSet() {
        // A new set, so callers can change it without touching the registry; a name found in both
        // maps appears once.
        final Set<String> result = new HashSet<>();
        result.addAll(mUpPluginActionMaps.keySet());
        result.addAll(mUpPluginStringMaps.keySet());
        return result;
    }

    public ConcurrentHashMap<String, AtomicInteger> getPluginInvokeTimesMaps() {
        // Returns the live map, not a copy, so counts keep changing until counting stops.
        return mPluginInvokeTimesMaps;
    }

    public boolean isCountMethodTimeToggle() {
        return countMethodTimeToggle;
    }

    public boolean isCountMethodTimeFinish() {
        return countMethodTimeFinish;
    }

    private void exeCountDownForPlugin() {
        Log.logger().info("PluginActionManager exeCountDownForPlugin");
        // Emits once, on the main thread, ten seconds after the singleton is built; from then on
        // countFlutterPluginTimes ignores every call.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.logger().info("PluginActionManager exeCountDownForPlugin finish");
                        countMethodTimeFinish = true;

                    }
                });
    }

    /**
     * 统计插件调用次数
     */
    public void countFlutterPluginTimes(String upPluginAction) {
        // With the flag off nothing is ever counted; both checks go through the singleton.
        if (!PluginActionManager.getInstance().isCountMethodTimeToggle()) {
            return;
        }

        if (PluginActionManager.getInstance().isCountMethodTimeFinish()) {
            return;
        }

        // compute runs atomically per key, so concurrent calls for one name don't lose counts; the
        // first call stores 1 and each later call adds one.
        mPluginInvokeTimesMaps.compute(upPluginAction, (k, v) -> {
            if (v == null) {
                return new AtomicInteger(1);
            } else {
                v.incrementAndGet();
                return v;
            }
        });
    }

    /**
     * 获取插件精简字段开关，默认开
     */
    public boolean getOptimizePluginsToggle() {
        // Fixed at true; no stored value is read.
        return true;
    }
}
