/*
 * Unpacks the AAR archives named in two path lists and routes each archive's jars to the main or
 * test class output, depending on whether the archive is in the main list. It also rewrites each
 * archive's res tree into its own folder. The unpacked directories then feed the manifest merge
 * and, once aapt has written the merged text symbol table, the per-library R sources. aapt must
 * therefore finish before writeLibraryRs runs. main sets base and target at its start.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling, in place of the Android Gradle plugin:
 * unpacks the AAR dependencies (their classes into target/classes or target/test-classes, their
 * resources into target/aar-res, rewritten so that Debian's aapt 1 with API 29's framework-res reads
 * them), merges the library manifests into the app's, runs aapt to build the resource APK and the
 * app's R, writes each library's R from its R.txt, and writes Robolectric's test_config.properties.
 *
 * Usage: java tools/PrepareAndroid.java <basedir> <framework-res.apk>
 */
public class PrepareAndroid {
    /**
     * Substituted for ${applicationId} in library manifests, written to the test config, and
     * pre-marked as done so that no library R replaces the R that aapt writes for this package.
     */
    static final String APP_PACKAGE = "com.ixrolix.awax";
    /**
     * Joined with ':' for aapt's --extra-packages, and also pre-marked as done when library Rs are
     * written.
     */
    static final String[] EXTRA_PACKAGES = {"com.ixrolix.awax.common"};
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String frameworkRes = args[1];
        // Every archive is in aars-all; only those also in aars-main send their classes to the
        // main output, and a missing list file counts as empty.
        List<Path> all = readList(target.resolve("aars-all.txt"));
        Set<Path> main = new HashSet<>(readList(target.resolve("aars-main.txt")));

        Path aarsDir = target.resolve("aars");
        Path resOut = target.resolve("aar-res");
        List<Path> libRes = new ArrayList<>();
        List<Path> unpacked = new ArrayList<>();
        for (Path aar : all) {
            // For example, foo-1.2.aar unpacks to aars/foo-1.2, and "foo-1.2" also names its
            // resource folder and serves as its kotlin_module prefix.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aarsDir.resolve(name);
            unzip(aar, dir, null);
            unpacked.add(dir);
            // Archives missing from the main list go to test-classes, so test-only libraries stay
            // off the main output.
            Path classesOut = target.resolve(main.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (var s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // All jars share one class folder, so the library name is passed as the prefix to keep
            // their kotlin_module files from overwriting each other.
            for (Path jar : jars) unzip(jar, classesOut, name);
            if (Files.isDirectory(dir.resolve("res"))) {
                Path out = resOut.resolve(name);
                rewriteRes(dir.resolve("res"), out);
                // rewriteRes may create nothing, for example when every subfolder is skipped, so
                // only folders that exist are passed to aapt as -S.
                if (Files.exists(out)) libRes.add(out);
            }
        }

        Path manifest = target.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), unpacked, manifest);

        Path rDir = target.resolve("generated-sources/r");
        // Cleared so that R classes from packages no longer generated do not linger among the
        // sources.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-m", "-J", rDir.toString(),
                "--extra-packages", String.join(":", EXTRA_PACKAGES),
                "--output-text-symbols", symbols.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the run before any
        // library R or test config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R.txt here is the table that aapt wrote through --output-text-symbols into the symbols
        // folder.
        writeLibraryRs(symbols.resolve("R.txt"), unpacked, target.resolve("generated-sources/libr"));

        // Placed under test-classes so the file sits on the test classpath at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        // Splits on the platform path separator after trimming; blank pieces are skipped, so an
        // empty file or a trailing separator adds no path.
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) list.add(Paths.get(s.trim()));
        return list;
    }

    /** Unzips zip into dir; with a prefix, kotlin_module names are made unique and the zip's manifest is skipped. */
    static void unzip(Path zip, Path dir, String prefix) throws IOException {
        Path stamp = dir.resolve(".stamp-" + zip.getFileName());
        // Only prefix-less unpacks (whole archives) are skipped, and only when the stamp is no
        // older than the archive; jar extraction into the shared class folders always reruns.
        if (prefix == null && Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(zip)) >= 0)
            return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (prefix != null) {
                    // Each jar's manifest and module descriptor would otherwise overwrite one
                    // another in the shared output.
                    if (n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                    // For example, prefix foo-1.2 turns META-INF/bar.kotlin_module into
                    // META-INF/foo-1.2_bar.kotlin_module.
                    if (n.endsWith(".kotlin_module")) n = n.replaceFirst("([^/]+)$", prefix + "_$1");
                }
                Path out = dir.resolve(n).normalize();
                // Entries whose normalized path lies outside dir, such as ones containing "..",
                // are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The directory is created even for an empty archive so the stamp can still be written.
        if (prefix == null) { Files.createDirectories(dir); Files.writeString(stamp, ""); }
    }

    /**
     * Matches a version qualifier at the end or followed by '-': values-v31 and values-night-v30
     * are dropped, while values-v21 is kept.
     */
    static final Pattern HIGH_API = Pattern.compile("-v(\\d+)(-|$)");
    static final Pattern MACRO_DEF = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /** Copies a library's res folder, rewritten for aapt 1 and API 29's framework resources. */
    static void rewriteRes(Path res, Path out) throws IOException {
        // Cleared first because the plain Files.copy below fails if the destination already
        // exists.
        deleteTree(out);
        Map<String, String> macros = new HashMap<>();
        List<Path> files = new ArrayList<>();
        try (var s = Files.list(res)) {
            // Sorted so that when several folders define the same macro name, the later folder's
            // definition wins every time.
            for (Path d : (Iterable<Path>) s.sorted()::iterator) {
                Matcher m = HIGH_API.matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) >= 30) continue;
                try (var f = Files.list(d)) { f.forEach(files::add); }
            }
        }
        // Every macro definition is collected before any file is rewritten, so a use resolves no
        // matter which file defines it.
        for (Path f : files)
            if (f.getParent().getFileName().toString().startsWith("values")) {
                Matcher m = MACRO_DEF.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        for (Path f : files) {
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
            String dirName = f.getParent().getFileName().toString();
            String x = Files.readString(f);
            // Up to five rounds resolve macros that refer to other macros: if a is "@macro/b" and
            // b is "@string/x", round one yields @macro/b and round two @string/x. Unknown names
            // become @null, and quoteReplacement keeps '$' and '\' literal.
            for (int i = 0; i < 5 && x.contains("@macro/"); i++)
                x = MACRO_USE.matcher(x).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), "@null")));
            if (dirName.startsWith("values")) {
                // Definitions are dropped because every use has already been replaced.
                x = MACRO_DEF.matcher(x).replaceAll("");
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
                // For example, <dimen name="w">50%</dimen> becomes a fraction-format item holding
                // 50%.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Redeclared android: attributes lose their format, whether format comes before or
                // after the name.
                x = x.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // Style items that set lStar are removed; any other reference to the attribute is
                // renamed to a local android_lStar, which is declared as a float just after the
                // resources tag.
                x = x.replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
                if (x.contains("\"android:lStar\"")) {
                    x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\"/>");
                    x = x.replaceFirst("<resources([^>]*)>", "<resources$1>\n<attr name=\"android_lStar\" format=\"float\"/>");
                }
            } else {
                // In non-values XML such as color lists, the lStar attribute is removed outright.
                x = x.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                // In layouts, @id references become @+id, so aapt creates any id that is not
                // declared elsewhere.
                if (dirName.startsWith("layout")) x = x.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(dest, x);
        }
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Adds every library manifest's application children to the app manifest, as the manifest merger
     * does: elements of the same tag and android:name become one, holding all their children (Firebase's
     * ComponentDiscoveryService gets every library's registrar meta-data that way).
     */
    static void mergeManifests(Path appManifest, List<Path> aars, Path out) throws Exception {
        var factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        var builder = factory.newDocumentBuilder();
        org.w3c.dom.Document doc = builder.parse(appManifest.toFile());
        org.w3c.dom.Element app = (org.w3c.dom.Element) doc.getElementsByTagName("application").item(0);
        Map<String, org.w3c.dom.Element> byName = new HashMap<>();
        for (org.w3c.dom.Node n = app.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element e) byName.put(e.getTagName() + " " + e.getAttributeNS(ANDROID_NS, "name"), e);
        for (Path dir : aars) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // The placeholder is replaced in the text before parsing, so attribute values carry
            // the real package.
            String text = Files.readString(m).replace("${applicationId}", APP_PACKAGE);
            org.w3c.dom.Document lib = builder.parse(new org.xml.sax.InputSource(new StringReader(text)));
            org.w3c.dom.NodeList apps = lib.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (org.w3c.dom.Node n = apps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof org.w3c.dom.Element e)) continue;
                // A deep import is needed because DOM nodes cannot be appended across documents.
                org.w3c.dom.Element copy = (org.w3c.dom.Element) doc.importNode(e, true);
                stripTools(copy);
                String key = copy.getTagName() + " " + copy.getAttributeNS(ANDROID_NS, "name");
                org.w3c.dom.Element existing = byName.get(key);
                if (existing == null) {
                    app.appendChild(copy);
                    byName.put(key, copy);
                } else {
                    while (copy.getFirstChild() != null) existing.appendChild(copy.getFirstChild());
                }
            }
        }
        var transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        transformer.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out.toFile()));
    }

    static void stripTools(org.w3c.dom.Element e) {
        var attrs = e.getAttributes();
        // Iterates backward because removing an attribute shifts the indices of the live attribute
        // map.
        for (int i = attrs.getLength() - 1; i >= 0; i--)
            if ("http://schemas.android.com/tools".equals(attrs.item(i).getNamespaceURI()))
                e.removeAttributeNode((org.w3c.dom.Attr) attrs.item(i));
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element c) stripTools(c);
    }

    /** Writes each library's R with only its own symbols, valued from the app's merged table (0 where none). */
    static void writeLibraryRs(Path appSymbols, List<Path> aars, Path outDir) throws IOException {
        deleteTree(outDir);
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            // A line like "int drawable icon 0x7f020001" maps key "drawable icon" to its value;
            // the limit of 4 keeps an int[] value such as "{ 0x1, 0x2 }" whole.
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        // Packages already in this set are skipped, so each package gets one R, written from the
        // first archive that declares it.
        Set<String> done = new HashSet<>(List.of(APP_PACKAGE));
        done.addAll(List.of(EXTRA_PACKAGES));
        for (Path dir : aars) {
            Path rTxt = dir.resolve("R.txt"), m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(m) || Files.size(rTxt) == 0) continue;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
            if (!pm.find() || !done.add(pm.group(1))) continue;
            String pkg = pm.group(1);
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String v = values.get(p[1] + " " + p[2]);
                // Without a merged value, int[] keeps its shape with ids zeroed ("{ 0x1, 0x2 }"
                // becomes "{ 0, 0 }"), styleable ints keep their own index values, and every other
                // symbol gets 0.
                if (v == null) v = p[0].equals("int[]") ? p[3].replaceAll("0x[0-9a-fA-F]+", "0") : p[0].equals("int") && p[1].equals("styleable") ? p[3] : "0";
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // The TreeMap emits inner classes in type-name order.
            classes.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
            src.append("}\n");
            Path file = outDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src, StandardCharsets.UTF_8);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse order deletes children before their parents, so each directory is empty when
            // it is removed.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
