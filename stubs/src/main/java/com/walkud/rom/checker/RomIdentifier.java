package com.walkud.rom.checker;

import com.walkud.rom.checker.cc.Checker;
import com.walkud.rom.checker.utils.RomProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RomIdentifier of the ROM checker library: the library's checkers (one system
 * property a ROM) and the first ROM whose checker accepts the phone's properties, else Other.
 */
public class RomIdentifier {

    private static final class PropertyChecker extends Checker {
        private final Rom rom;
        private final String key;

        PropertyChecker(Rom rom, String key) {
            this.rom = rom;
            this.key = key;
        }

        @Override
        public Rom getRom() {
            return rom;
        }

        @Override
        public boolean checkBuildProp(RomProperties props) {
            String value = props.getProperty(key);
            if (value == null) {
                return false;
            }
            parseVersionCode(value);
            rom.setVersionName(value);
            return true;
        }
    }

    public static List<Checker> getChecker() {
        List<Checker> list = new ArrayList<>();
        list.add(new PropertyChecker(Rom.MIUI, "ro.miui.ui.version.name"));
        list.add(new PropertyChecker(Rom.EMUI, "ro.build.version.emui"));
        list.add(new PropertyChecker(Rom.ColorOS, "ro.build.version.opporom"));
        list.add(new PropertyChecker(Rom.FuntouchOS, "ro.vivo.os.version"));
        list.add(new PropertyChecker(Rom.Flyme, "ro.flyme.version.id"));
        return list;
    }

    public static Rom getRom(List<Checker> checkers) {
        RomProperties props = new RomProperties();
        for (Checker checker : checkers) {
            if (checker.checkBuildProp(props)) {
                return checker.getRom();
            }
        }
        return Rom.Other;
    }
}
