/*
 * Names the steps of a device configuration, each paired with a wire string. fromValue scans the
 * constants in declaration order and returns the first whose string matches, or null when none
 * does.
 */
package app.mesh.callback;

import com.galdarix.library.common.util.StringUtil;

public enum ConfigStep {
    BEGIN_CONNECT("beginConnectDevice"),  // 开始连接设备
    BEGIN_CONFIG("beginConfigDevice"),    // 开始配置设备
    BEGIN_BIND("beginBindDevice"),        // 开始绑定设备
    WRITE_OK("writeOK")                   // 写入完成
    ;

    public final String value;

    ConfigStep(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }

    public static ConfigStep fromValue(String value) {
        for (ConfigStep s : ConfigStep.values())
            if (StringUtil.equals(value, s.getValue()))
                return s;

        return null;
    }
}
