import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step of the libs module: unpacks every AAR of the dependency closure.
 * Usage: java AarUnpack.java dependencies.txt classesDir aarDir [groupPrefix]
 * - the classes of classes.jar and libs/*.jar go into classesDir (they end in the libs jar);
 * - res/ goes into aarDir/NAME/res, rewritten where Debian's aapt (v1) can't read it;
 * - aarDir/packages.txt lists the AARs' packages, aarDir/res-dirs.txt their res folders;
 * - the build fails when a dependency an AAR's POM names is not in the closure.
 */
public class AarUnpack {
    /**
     * Matches group:artifact:type[:classifier]:version:scope:/absolute/path with optional trailing
     * text; group 4 is the optional classifier, group 5 the version and group 7 the path. Lines
     * that don't match, such as headers, are skipped.
     */
    private static final Pattern LINE =
            Pattern.compile("^\\s*([^:\\s]+):([^:]+):([^:]+):(?:([^:]+):)?([^:]+):([a-z]+):(/[^ ]+?)(?:\\s.*)?$");

    public static void main(String[] args) throws IOException {
        Path list = Paths.get(args[0]);
        Path classes = Paths.get(args[1]);
        Path aarDir = Paths.get(args[2]);
        // An empty prefix matches every group, so then all AARs are unpacked.
        String group = args.length > 3 ? args[3] : "";
        Map<String, String> resolved = new HashMap<>();
        List<Path> aars = new ArrayList<>();
        for (String line : Files.readAllLines(list)) {
            Matcher m = LINE.matcher(line);
            if (!m.matches()) {
                continue;
            }
            // Every matching line is recorded, plain jars included, so POM checks also find
            // non-AAR dependencies; a repeated group:artifact keeps the last version read.
            resolved.put(m.group(1) + ":" + m.group(2), m.group(5));
            if ("aar".equals(m.group(3)) && m.group(1).startsWith(group)) {
                aars.add(Paths.get(m.group(7)));
            }
        }
        Files.createDirectories(classes);
        Files.createDirectories(aarDir);
        List<String> missing = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        List<String> resDirs = new ArrayList<>();
        for (Path aar : aars) {
            // The output folder is the file name without .aar, e.g. core-1.9.0.aar unpacks into
            // aarDir/core-1.9.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            missing.addAll(checkPom(aar, resolved));
            Path out = aarDir.resolve(name);
            unpack(aar, classes, out);
            Path manifest = out.resolve("AndroidManifest.xml");
            // The package is the first package="..." in the unpacked manifest; an AAR without
            // manifest or attribute adds nothing, and duplicates collapse in the ordered set.
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                rewriteRes(res);
                resDirs.add(res.toString());
            }
        }
        // Both lists are written before the missing check, so they exist even when the step then
        // exits with status 1.
        Files.write(aarDir.resolve("packages.txt"), packages);
        Files.write(aarDir.resolve("res-dirs.txt"), resDirs);
        if (!missing.isEmpty()) {
            System.err.println("AAR dependencies missing from the closure, or older there (declare them, typed):");
            missing.forEach(s -> System.err.println("  " + s));
            System.exit(1);
        }
    }

    /** Dependencies the AAR's POM names (compile or runtime, not optional) that were not resolved. */
    private static List<String> checkPom(Path aar, Map<String, String> resolved) throws IOException {
        List<String> missing = new ArrayList<>();
        // The POM is looked up beside the AAR under the same base name; without one the AAR passes
        // unchecked.
        Path pom = aar.resolveSibling(aar.getFileName().toString().replaceAll("\\.aar$", ".pom"));
        if (!Files.exists(pom)) {
            return missing;
        }
        // Managed versions are not dependencies of this artifact, so that block is cut out before
        // dependency elements are scanned.
        String text = Files.readString(pom).replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
        Matcher d = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(text);
        while (d.find()) {
            String dep = d.group(1);
            String scope = tag(dep, "scope");
            if ("test".equals(scope) || "provided".equals(scope) || "true".equals(tag(dep, "optional"))) {
                continue;
            }
            String ga = tag(dep, "groupId") + ":" + tag(dep, "artifactId");
            String version = tag(dep, "version");
            // Version ranges lose their brackets before comparison: [1.2.0] becomes 1.2.0, while
            // [1.0,2.0) becomes 1.0,2.0, whose part 0,2 is not numeric, so older returns false and
            // only presence is checked.
            if (!resolved.containsKey(ga) || version != null && older(resolved.get(ga), version.replaceAll("[\\[\\]()]", ""))) {
                missing.add(aar.getFileName() + " needs " + ga + ":" + tag(dep, "version"));
            }
        }
        return missing;
    }

    /** Whether version a is older than version b (numeric parts compared in order). */
    private static boolean older(String a, String b) {
        // Both sides split on dots and dashes and only the common prefix is compared: 1.2.10
        // against 1.3.0 gives 1=1 then 2<3, so true; 1.2 against 1.2.1 ends equal, so false; a
        // non-numeric part such as alpha01 stops with false.
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            if (!x[i].matches("\\d+") || !y[i].matches("\\d+")) {
                return false;
            }
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) {
                return c < 0;
            }
        }
        return false;
    }

    private static String tag(String xml, String name) {
        // Returns the trimmed text of the first element of that name; without (?s) the value must
        // sit on one line, otherwise the result is null.
        Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void unpack(Path aar, Path classes, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Nested jars are read straight from the AAR stream at the current entry; a file
                // already copied from an earlier AAR is overwritten.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(zip, classes);
                } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml")) {
                    Path target = out.resolve(n).normalize();
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * The stream is left open because closing this ZipInputStream would also close the outer AAR
     * stream that unpack keeps reading.
     */
    private static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // META-INF is skipped except services/, so ServiceLoader registration files still
            // reach the classes folder.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) {
                continue;
            }
            Path target = classes.resolve(n).normalize();
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites a copy of an AAR's resources into the form aapt v1 accepts. */
    private static void rewriteRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).toList();
        }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("(?s)\\s*<macro name=\"([^\"]+)\">(.*?)</macro>");
        for (Path dir : dirs) {
            // The first -vNN qualifier decides: values-v31 or layout-v30 is deleted whole, while
            // drawable-v21 stays.
            Matcher api = Pattern.compile("-v(\\d+)").matcher(dir.getFileName().toString());
            if (api.find() && Integer.parseInt(api.group(1)) >= 30) {
                deleteTree(dir);
                continue;
            }
            // Macros from every values folder share one map, so a later file's definition of the
            // same name replaces an earlier one.
            if (dir.getFileName().toString().startsWith("values")) {
                for (Path f : xmlFiles(dir)) {
                    Matcher m = macro.matcher(Files.readString(f));
                    while (m.find()) {
                        macros.put(m.group(1), m.group(2).trim());
                    }
                }
            }
        }
        // Listed again because the first pass may have deleted folders.
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).toList();
        }
        for (Path dir : dirs) {
            boolean values = dir.getFileName().toString().startsWith("values");
            for (Path f : xmlFiles(dir)) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                String t = text;
                // Each macro reference is inlined both as element text, recognised by the
                // following <, and as a quoted attribute value.
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                            .replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
                }
                if (values) {
                    // Values files drop the macro definitions and turn id and percentage dimen
                    // elements into item form, e.g. <dimen name="x">50%</dimen> becomes a fraction
                    // item.
                    t = macro.matcher(t).replaceAll("");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                            "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                    // A redeclared framework attribute keeps only its name, losing the format.
                    t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                    // framework attrs newer than the framework-res aapt links against: a local attr named
                    // android_X keeps the styleable's field name (S_android_X) that the AAR's classes read
                    t = t.replaceAll("<attr name=\"android:(lStar)\"\\s*/>", "<attr name=\"android_$1\" format=\"float\"/>");
                } else {
                    // Ids referenced with @id/ but declared nowhere are created by rewriting to
                    // @+id/; android:lStar attributes are removed from these files too.
                    t = t.replace("\"@id/", "\"@+id/");
                    t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                }
                // A file is written back only when some rewrite changed it.
                if (!t.equals(text)) {
                    Files.writeString(f, t, StandardCharsets.UTF_8);
                }
            }
        }
    }

    private static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every entry before its parent folder, so each folder is already
            // empty when deleted.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) {
                Files.delete(p);
            }
        }
    }
}
