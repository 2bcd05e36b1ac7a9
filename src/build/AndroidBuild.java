/*
 * Build helper run by Maven (exec-maven-plugin) at generate-sources, with the JDK's source launcher.
 * Maven puts no AAR on a class path, so this unpacks each AAR that maven-dependency-plugin listed:
 * the classes of its classes.jar and libs/*.jar go into target/classes (test-only AARs into
 * target/test-classes), and its res/ joins the app's own resources when Debian's aapt builds R and
 * the resource package for Robolectric.
 *
 * Arguments: basedir, build directory, runtime AAR list file, test AAR list file.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidBuild {

    /**
     * aapt resolves the app's android: resource references against this package, passed with -I.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Runtime AARs are unpacked first, so their classes land in target/classes and their res
     * folders and packages are gathered into the aapt command; test-only AARs are unpacked
     * afterwards, and aapt runs once at the end.
     */
    public static void main(String[] args) throws Exception {
        Path basedir = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<Path> runtimeAars = readList(Path.of(args[2]));
        Set<Path> testAars = new LinkedHashSet<>(readList(Path.of(args[3])));
        // An AAR listed in both files is unpacked only once, as a runtime AAR; the LinkedHashSet
        // keeps the test list's order and drops repeats within it.
        testAars.removeAll(runtimeAars);

        // -m writes R sources under the -J folder and -F writes the resource package;
        // --auto-add-overlay lets a later -S folder add resources the earlier ones lack, and the
        // app's own res, listed first, takes precedence on a clash.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", basedir.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", basedir.resolve("src/main/res").toString(),
                "-A", basedir.resolve("src/main/assets").toString()));
        // These are packages of AARs that carry resources; aapt writes an R class for each of them
        // as well.
        List<String> extraPackages = new ArrayList<>();
        for (Path aar : runtimeAars) {
            // unpack also copies the AAR's jar classes as a side effect and returns the folder it
            // unzipped into.
            Path unpacked = unpack(aar, target.resolve("aars"), target.resolve("classes"));
            Path res = unpacked.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewrite has to happen before aapt reads the folder, because it edits the
                // unpacked files in place.
                rewriteIdTags(res);
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = unpacked.resolve("R.txt");
            // An AAR whose R.txt is missing or empty gets no --extra-packages entry, and its
            // manifest is never read.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                extraPackages.add(manifestPackage(unpacked.resolve("AndroidManifest.xml")));
            }
        }
        // Test-only AARs add classes only; their res never reaches aapt.
        for (Path aar : testAars) {
            unpack(aar, target.resolve("aars"), target.resolve("test-classes"));
        }
        if (!extraPackages.isEmpty()) {
            // Packages are joined with colons, so a.b and c.d give "a.b:c.d"; the option is left
            // out entirely when no AAR qualifies.
            command.add("--extra-packages");
            command.add(String.join(":", extraPackages));
        }
        // The -J folder is created first so the R sources have a place to go.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's own messages to the build output.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    /**
     * Entries are split on the platform path separator; blank ones, from an empty file or a
     * doubled separator, are skipped, so an empty file gives an empty list.
     */
    private static List<Path> readList(Path listFile) throws IOException {
        List<Path> paths = new ArrayList<>();
        for (String entry : Files.readString(listFile).trim().split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                paths.add(Path.of(entry.trim()));
            }
        }
        return paths;
    }

    /** Unzips the AAR into its own folder and copies the contents of its jars into classesDir. */
    private static Path unpack(Path aar, Path aarsDir, Path classesDir) throws IOException {
        // The folder name is the file name minus a trailing .aar, so foo-1.2.aar unpacks to
        // aars/foo-1.2; two AARs with the same file name share one folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path unpacked = aarsDir.resolve(name);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = unpacked.resolve(entry.getName()).normalize();
                // Directory entries are skipped because each file creates its own parent folders;
                // an entry whose normalized path leaves the AAR's folder, such as ../x, is skipped
                // too.
                if (entry.isDirectory() || !out.startsWith(unpacked)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copying from the zip stream reads only the current entry; REPLACE_EXISTING lets
                // a rerun overwrite earlier output.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                // Only the top-level classes.jar and jars directly under libs/ are merged, so
                // libs/a/b.jar is not; each is read back from its written copy.
                if (entry.getName().equals("classes.jar") || entry.getName().matches("libs/[^/]+\\.jar")) {
                    copyClasses(out, classesDir);
                }
            }
        }
        return unpacked;
    }

    /**
     * Jars are copied in the order they arrive with REPLACE_EXISTING, so a class with the same
     * name in a later jar overwrites the earlier one.
     */
    private static void copyClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                // The skipped entries are directory entries, any module-info.class, and signature
                // files directly under META-INF such as META-INF/CERT.RSA; META-INF/MANIFEST.MF is
                // still copied.
                if (entry.isDirectory() || name.endsWith("module-info.class")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                Path out = classesDir.resolve(name).normalize();
                if (!out.startsWith(classesDir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 rejects the short form id tag that some AARs use in their values files. */
    private static void rewriteIdTags(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // Only files in folders whose names start with values, such as values or
                // values-de, are read; layouts and other XML are left as they are.
                if (!file.getParent().getFileName().toString().startsWith("values")) {
                    continue;
                }
                String xml = Files.readString(file, StandardCharsets.UTF_8);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                String rewritten = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                // A file is written only when the text changed.
                if (!rewritten.equals(xml)) {
                    Files.writeString(file, rewritten, StandardCharsets.UTF_8);
                }
            }
        }
    }

    private static String manifestPackage(Path manifest) throws IOException {
        // The regex takes the first package="..." in the text without parsing XML; when there is
        // none, the exception stops the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }
}
