/*
 * Rom checker for HarmonyOS: it reads the platform version property and stores it, with the EMUI
 * version when present, as the version name of the Rom from RomHelper.newRom, and reports a match
 * only when BuildEx gives the OS brand as harmony.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.text.TextUtils;

import com.walkud.rom.checker.Rom;
import com.walkud.rom.checker.cc.Checker;
import com.walkud.rom.checker.utils.RomProperties;

public class HuaweiRomChecker extends Checker {
    @Override
    public Rom getRom() {
        return RomHelper.newRom("harmony", "HUAWEI");
    }

    @Override
    public boolean checkBuildProp(RomProperties props) {
        String hManufacturerVer = props.getProperty("hw_sc.build.platform.version");

        if (!TextUtils.isEmpty(hManufacturerVer)) {
            parseVersionCode(hManufacturerVer);
            // getRom() returns the same Rom object on each call, so this name persists and is
            // replaced below when an EMUI version exists, e.g. "harmony_2.0.0; X" for platform
            // version 2.0.0 and EMUI version X.
            getRom().setVersionName(hManufacturerVer);

            String emuiVersion = props.getProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(emuiVersion)) {
                String versionName = "harmony_" + hManufacturerVer + "; " + emuiVersion;
                getRom().setVersionName(versionName);
            }
        }
        // The result depends only on the reflective brand check; the properties above are just
        // recorded.
        return isHarmonyOs();
    }

    /**
     * 通过反射读取系统品牌判断是否为鸿蒙系统
     */
    public static boolean isHarmonyOs(){
        try {
            Class<?> BuildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = BuildExClass.getMethod("getOsBrand").invoke(BuildExClass);
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }
}
