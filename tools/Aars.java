// Build step, run by pom.xml as `java tools/Aars.java <project dir> <target dir>`: unpacks the
// classes of the AAR dependencies that Maven copied into target/aars (test-only ones into
// test-classes) and compiles the app's resources together with the AARs' resources with
// Debian's aapt into target/resources.ap_ and the libraries' R classes.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Drives the build from main. Each AAR under the main directory is unpacked into classes and has
 * its resources copied. Each test AAR whose file name was not seen in that pass is unpacked into
 * test-classes without resources. unpack fills two shared collections, the resource directories
 * and the sorted set of library packages, which main then turns into one aapt command.
 */
public class Aars {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]), target = Path.of(args[1]);
        Path resCopies = target.resolve("aar-res");
        // The project's own res directory stays first; unpack appends one directory per AAR after
        // it, and each becomes its own -S argument in that order.
        List<String> resDirs = new ArrayList<>(List.of(project.resolve("src/main/res").toString()));
        Set<String> packages = new TreeSet<>();
        Set<String> mainAars = new HashSet<>();
        // Main AARs go first so their file names are known when the test pass skips duplicates.
        for (Path aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getFileName().toString());
            unpack(aar, target.resolve("classes"), resCopies, resDirs, packages);
        }
        for (Path aar : list(target.resolve("aars/test")))
            if (!mainAars.contains(aar.getFileName().toString()))
                unpack(aar, target.resolve("test-classes"), null, resDirs, packages);

        packages.remove("com.galletro.pps");
        // The TreeSet makes the alphabetically first package the custom one and joins the rest
        // with colons, so {a.b, c.d} gives custom a.b and extras "c.d"; an empty set makes next()
        // throw NoSuchElementException.
        String custom = packages.iterator().next();
        packages.remove(custom);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", Files.createDirectories(target.resolve("generated-sources/aapt")).toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", custom, "--extra-packages", String.join(":", packages)));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        int exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        // A non-zero aapt exit aborts the build step with an exception.
        if (exit != 0) throw new IllegalStateException("aapt failed: " + exit);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory yields no AARs instead of failing.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the unpack order, which matters because later jars overwrite class
            // files with the same name.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unpack(Path aar, Path classes, Path resCopies, List<String> resDirs, Set<String> packages)
            throws IOException {
        // The AAR file name without .aar names its folder under the resource copies.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        boolean hasSymbols = false;
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzip(in, classes);
                    }
                } else if (n.equals("R.txt")) {
                    // Only a non-empty R.txt counts; an entry of unknown size reports -1 and also
                    // counts as none.
                    hasSymbols = e.getSize() > 0;
                } else if (n.equals("AndroidManifest.xml")) {
                    // The manifest is matched as plain text, so only a literal package="..."
                    // attribute is found.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                    if (m.find()) pkg = m.group(1);
                } else if (resCopies != null && n.startsWith("res/")) {
                    Path out = resCopies.resolve(name).resolve(n);
                    Files.createDirectories(out.getParent());
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // For example <id name="x"/> becomes <item type="id" name="x"/>, and the
                        // android:lStar attribute declaration becomes a local float attribute
                        // named android_lStar.
                        String xml = read(zip, e)
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                        Files.writeString(out, xml);
                    } else {
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        if (resCopies != null && Files.isDirectory(resCopies.resolve(name).resolve("res")))
            resDirs.add(resCopies.resolve(name).resolve("res").toString());
        // A package is recorded only for main AARs that have both symbols and a manifest package.
        if (hasSymbols && pkg != null && resCopies != null) packages.add(pkg);
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static void unzip(InputStream jar, Path dir) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // && binds tighter than ||, so directories are skipped everywhere but, under META-INF,
            // only signature files ending in .SF, .RSA or .DSA.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().matches(".*\\.(SF|RSA|DSA)$"))
                continue;
            Path out = dir.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only the current entry, and an existing file
            // of the same name is replaced.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
