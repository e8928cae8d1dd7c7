/*
 * Maps short aliases to fully qualified class names and loads those classes by reflection, which
 * needs no compile-time reference to them. getEntranceClass loads the class under "manager" and
 * returns null, after printing to standard error, when it is not on the classpath.
 */
package app.report;

import java.util.HashMap;
import java.util.Map;

public final class ClassNameRegistry {

    public static final Map<String, String> CLASS_NAMES = new HashMap<>();

    static {
        CLASS_NAMES.put("manager", "com.galdarix.uhome.cam.HCDevManager");
        CLASS_NAMES.put("hCResult", "com.galdarix.uhome.cam.model.HCResult");
        CLASS_NAMES.put("hCDevice", "com.galdarix.uhome.cam.model.HCDevice");
        CLASS_NAMES.put("deviceCallback", "com.galdarix.uhome.cam.interfaces.IHCBindDeviceCallback");
        CLASS_NAMES.put("ihcCallback", "com.galdarix.uhome.cam.interfaces.IHCCallback");
        CLASS_NAMES.put("errorResult", "com.galdarix.uhome.cam.constant.ErrorResult");
    }

    /**
     * 加载类
     *
     * @param alias 别名
     * @return Class
     */
    public static Class<?> loadClass(String alias) throws ClassNotFoundException {
        // An unknown alias gives a null name, and Class.forName(null) throws NullPointerException
        // rather than ClassNotFoundException.
        return Class.forName(CLASS_NAMES.get(alias));
    }

    /**
     * 获取入口类
     *
     * @return Class
     */
    public static Class<?> getEntranceClass() {
        try {
            return loadClass("manager");
        } catch (ClassNotFoundException e) {
            System.err.println("getEntranceClass:can not found manager class in classpath.");
            return null;
        }
    }
}
