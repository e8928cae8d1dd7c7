import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Build step of the app module: links the app's resources with those of the AARs in one aapt (v1) run.
 * Usage: java Aapt.java manifest frameworkRes resDir assetsDir aarDir packagesFile genDir apk testConfigDir
 * It writes one R class per package (the app's own R packages, listed in packagesFile, and every AAR's),
 * the resource apk, and com/android/tools/test_config.properties, which points Robolectric at them.
 */
public class Aapt {
    public static void main(String[] args) throws IOException, InterruptedException {
        Path manifest = Paths.get(args[0]).toAbsolutePath();
        Path res = Paths.get(args[2]).toAbsolutePath();
        Path assets = Paths.get(args[3]).toAbsolutePath();
        Path aarDir = Paths.get(args[4]);
        Path gen = Paths.get(args[6]);
        Path apk = Paths.get(args[7]).toAbsolutePath();
        Path testConfig = Paths.get(args[8]).resolve("com/android/tools/test_config.properties");

        Set<String> packages = new LinkedHashSet<>();
        for (String line : Files.readAllLines(Paths.get(args[5]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                packages.add(line.trim());
            }
        }
        packages.addAll(Files.readAllLines(aarDir.resolve("packages.txt")));
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        Files.createDirectories(assets);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-J", gen.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages), "-A", assets.toString(), "-S", res.toString()));
        for (String dir : Files.readAllLines(aarDir.resolve("res-dirs.txt"))) {
            cmd.add("-S");
            cmd.add(dir);
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed");
            System.exit(1);
        }

        Files.createDirectories(testConfig.getParent());
        Files.writeString(testConfig, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + packageOf(manifest) + "\n");
    }

    private static String packageOf(Path manifest) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }
}
