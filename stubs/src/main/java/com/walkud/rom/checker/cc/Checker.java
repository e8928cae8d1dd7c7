package com.walkud.rom.checker.cc;

import com.walkud.rom.checker.Rom;
import com.walkud.rom.checker.utils.RomProperties;

/**
 * Stand-in for Checker of the ROM checker library: one ROM's test over the system properties.
 */
public abstract class Checker {

    public abstract Rom getRom();

    public abstract boolean checkBuildProp(RomProperties props);

    /**
     * The leading number of a version name ("12.5.1" gives 12) becomes the ROM's version code.
     */
    protected void parseVersionCode(String versionName) {
        if (versionName == null) {
            return;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(versionName);
        if (m.find()) {
            try {
                getRom().setVersionCode(Integer.parseInt(m.group()));
            } catch (NumberFormatException ignored) {
                // too long for an int: no version code
            }
        }
    }
}
