package repackage.com.haier.uhome.crash.monitor;

import com.walkud.rom.checker.Rom;
import com.walkud.rom.checker.RomIdentifier;
import com.walkud.rom.checker.cc.Checker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RomHelper {
    // A Rom object of its own, none of Rom's constants, so renaming it changes no constant.
    private static final Rom fallbackRom = allocateRom();
    private static Rom cachedRom;

    /**
     * The first identified Rom is cached for the process, including the Other fallback.
     */
    public static Rom getRom() {
        if (cachedRom != null) {
            return cachedRom;
        }

        List<Checker> checkerList = new ArrayList<>();
        // The custom checker goes first so it is tried before the library's own checkers.
        checkerList.add(new HuaweiRomChecker());
        checkerList.addAll(RomIdentifier.getChecker());

        cachedRom = identifyRom(checkerList);
        return cachedRom;
    }

    public static Rom newRom(String name, String ma) {
        // Every call mutates and returns the same Rom object, so the last name and ma set apply to
        // every holder of it.
        return renameRom(fallbackRom, name, ma);
    }

    /**
     * Makes a Rom without running its constructor. A failure gives null, and newRom then throws.
     */
    private static Rom allocateRom() {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            return (Rom) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Rom.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置厂商，并通过反射修改枚举对象的名称
     */
    private static Rom renameRom(Rom rom, String name, String ma) {
        // ma is set even if renaming the name fails below; a rename failure is only printed.
        rom.setMa(ma);
        try {
            Field nameField = Enum.class.getDeclaredField("name");
            nameField.setAccessible(true);
            nameField.set(rom, name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rom;
    }

    private static Rom identifyRom(List<Checker> checkerList) {
        try {
            // Any throwable during identification yields Other, and that result is cached too.
            return RomIdentifier.getRom(checkerList);
        } catch (Throwable e) {
            return Rom.Other;
        }
    }
}
