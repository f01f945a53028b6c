/*
 * Turns the listed AARs into classpath entries, a merged manifest and a linked resource apk. main
 * reads the AAR path lists from the target directory and unpacks each AAR once into a cached
 * directory. It then merges the library manifests into the app's, compiles and links all
 * resources, and writes the test config that points at the results. The merge must come first,
 * because link hands the merged manifest to aapt2. The .done markers and existing compiled zips
 * let reruns skip finished work, and inputs are read relative to the working directory, so the
 * step runs from the project root.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/** Android build step run by exec-maven-plugin (generate-sources): unpacks the AARs that maven-dependency-plugin listed,
 *  merges the manifests, compiles and links resources with aapt2 (generating R), and writes Robolectric's test config. */
public class AndroidBuild {
    static final String A = "http://schemas.android.com/apk/res/android", TOOLS = "http://schemas.android.com/tools";
    /**
     * Absolute target directory taken from the working directory; every list, cache and output
     * resolves against it.
     */
    static final Path T = Paths.get("target").toAbsolutePath();
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // An AAR in both lists stays a main dependency: removeAll keeps it from being unpacked a
        // second time into test-classes.
        List<Path> main = list("aars-main.txt"), test = list("aars-test.txt");
        test.removeAll(main);
        // Main AARs come first, and that is the order in which their manifests are merged and
        // their resource zips are passed to aapt2.
        List<Path> dirs = new ArrayList<>();
        for (Path aar : main) dirs.add(unpack(aar, T.resolve("classes")));
        for (Path aar : test) dirs.add(unpack(aar, T.resolve("test-classes")));
        String pkg = mergeManifests(dirs);
        link(dirs, pkg);
        Path cfg = T.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + T.resolve("AndroidManifest.xml") + "\nandroid_resource_apk="
                + T.resolve("app.apk") + "\nandroid_custom_package=" + pkg + "\n");
    }

    static List<Path> list(String file) throws IOException {
        List<Path> r = new ArrayList<>();
        for (String s : Files.readString(T.resolve(file)).trim().split(File.pathSeparator)) if (!s.isBlank()) r.add(Paths.get(s));
        return r;
    }

    /** Unzips an AAR into target/aar/NAME (once) and its classes.jar + libs/*.jar into classesDir. */
    static Path unpack(Path aar, Path classesDir) throws IOException {
        // The cache name joins the directory three levels above the AAR with its file name minus
        // .aar, e.g. foo/bar/2/bar-2.aar gives foo-bar-2.
        String name = aar.getParent().getParent().getParent().getFileName() + "-" + aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = T.resolve("aar").resolve(name), done = dir.resolve(".done");
        // The .done marker is written last, so an interrupted unpack is redone on the next run
        // while a finished one returns at once without touching classesDir.
        if (Files.exists(done)) return dir;
        unzip(Files.newInputStream(aar), dir, n -> true);
        List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
        if (Files.isDirectory(dir.resolve("libs"))) try (var s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
        // All jars share one classes directory, and later ones overwrite equal entry names; jar
        // manifests and signature files are left out.
        for (Path jar : jars)
            if (jar.toString().endsWith(".jar") && Files.exists(jar))
                unzip(Files.newInputStream(jar), classesDir, n -> !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"));
        stripNewFrameworkAttrs(dir.resolve("res"));
        Files.createFile(done);
        return dir;
    }

    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // An entry that normalizes to a path outside to, such as ../x, is skipped just
                // like one the predicate rejects.
                Path p = to.resolve(e.getName()).normalize();
                if (!p.startsWith(to) || !keep.test(e.getName())) continue;
                if (e.isDirectory()) Files.createDirectories(p);
                else { Files.createDirectories(p.getParent()); Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }

    /** Debian's framework-res.apk is API 29: drop references to framework attributes it lacks (android:lStar, API 31). */
    static void stripNewFrameworkAttrs(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (var s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // For example, <item android:alpha="1" android:lStar="50"/> becomes <item
                // android:alpha="1"/>, and a whole <attr name="android:lStar"/> declaration is
                // removed.
                String x = Files.readString(f), y = x.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    static Document parse(Path p, String appPkg) throws Exception {
        var f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String text = Files.readString(p).replace("${applicationId}", appPkg);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    static String aName(Element e) { return e.getAttributeNS(A, "name"); }

    /**
     * Returns a snapshot list of element children, skipping text and comments, so callers can move
     * nodes while iterating it.
     */
    static List<Element> children(Node n) {
        List<Element> r = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) r.add((Element) c);
        return r;
    }

    /** The app's manifest plus each AAR's permissions, features and application components (names expanded, duplicates merged). */
    static String mergeManifests(List<Path> dirs) throws Exception {
        Path appManifest = Paths.get("src/main/AndroidManifest.xml");
        // Parsed once only to read package, then again with ${applicationId} replaced by that
        // package.
        String pkg = parse(appManifest, "").getDocumentElement().getAttribute("package");
        Document doc = parse(appManifest, pkg);
        Element root = doc.getDocumentElement(), app = (Element) root.getElementsByTagName("application").item(0);
        for (Path dir : dirs) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element lib = parse(m, pkg).getDocumentElement();
            String libPkg = lib.getAttribute("package");
            // startsWith also takes uses-permission-sdk-23; every other top-level library element,
            // such as uses-sdk, is dropped.
            for (Element e : children(lib))
                if (e.getTagName().startsWith("uses-permission") || e.getTagName().equals("uses-feature")) add(doc, root, e, libPkg, false);
                else if (e.getTagName().equals("application")) for (Element c : children(e)) add(doc, app, c, libPkg, true);
        }
        var t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(doc), new StreamResult(T.resolve("AndroidManifest.xml").toFile()));
        return pkg;
    }

    static void add(Document doc, Element parent, Element e, String libPkg, boolean component) {
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) return;
        Element n = (Element) doc.importNode(e, true);
        stripTools(n);
        String name = aName(n);
        // Only components are qualified, not meta-data, whose names are keys. With library package
        // p, .Foo and Foo both become p.Foo, while a.Foo is kept.
        if (component && !name.isEmpty() && !n.getTagName().equals("meta-data") && (name.startsWith(".") || !name.contains(".")))
            n.setAttributeNS(A, "android:name", libPkg + (name.startsWith(".") ? "" : ".") + name);
        // The app's elements are already in parent, so on a name clash the first manifest to add
        // an element keeps its attributes.
        for (Element old : children(parent))
            if (old.getTagName().equals(n.getTagName()) && aName(old).equals(aName(n))) {
                for (Element c : children(n)) {  // merge children (e.g. androidx.startup's meta-data) by name
                    // A child is appended only if old lacks one with its tag and name; appendChild
                    // moves it out of n, which is why children returns a copy.
                    boolean dup = false;
                    for (Element oc : children(old)) dup |= oc.getTagName().equals(c.getTagName()) && aName(oc).equals(aName(c));
                    if (!dup) old.appendChild(c);
                }
                return;
            }
        parent.appendChild(n);
    }

    static void stripTools(Element e) {
        NamedNodeMap at = e.getAttributes();
        // Walks backwards because removing an attribute shifts the later indices in the live
        // NamedNodeMap.
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Node a = at.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getNodeName())) e.removeAttributeNode((Attr) a);
        }
        for (Element c : children(e)) stripTools(c);
    }

    /** aapt2 compile (each AAR's res once, the app's always) and link: target/app.apk + R.java in generated-sources/r. */
    static void link(List<Path> dirs, String pkg) throws Exception {
        Path out = T.resolve("res");
        Files.createDirectories(out);
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "-o", T.resolve("app.apk").toString(), "-I", FRAMEWORK,
                "--manifest", T.resolve("AndroidManifest.xml").toString(), "--java", T.resolve("generated-sources/r").toString(),
                "--auto-add-overlay", "--no-version-vectors"));
        // Sorted, so duplicate packages collapse and the list keeps a stable order, e.g. b then a
        // gives a:b.
        Set<String> extra = new TreeSet<>();
        for (Path dir : dirs) {
            Path res = dir.resolve("res"), zip = out.resolve(dir.getFileName() + ".zip");
            if (!Files.isDirectory(res) || !hasFiles(res)) continue;
            if (!Files.exists(zip)) run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
            // An AAR with resources must also have a manifest, or this parse throws; its package
            // makes aapt2 emit an R class there too.
            extra.add(parse(dir.resolve("AndroidManifest.xml"), pkg).getDocumentElement().getAttribute("package"));
            // Each -R is an overlay and later ones win conflicts, so the app's zip, added last,
            // overrides library resources.
            cmd.addAll(List.of("-R", zip.toString()));
        }
        Path app = out.resolve("app.zip");
        Files.deleteIfExists(app);
        run("aapt2", "compile", "--dir", "src/main/res", "-o", app.toString());
        // The app's own R comes from the manifest package, so it is dropped from the extras.
        extra.remove(pkg);
        cmd.addAll(List.of("-R", app.toString(), "--extra-packages", String.join(":", extra)));
        run(cmd.toArray(new String[0]));
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * The child's output goes to this console; a non-zero exit throws with the full command line
     * and stops the build.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
    }
}
