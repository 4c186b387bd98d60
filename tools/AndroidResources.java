/*
 * Reads every .aar in the first folder in name order. For each one it unpacks the class jars into
 * the classes folder, copies the res files to workDir/aar-res/<name>/res with the XML passed
 * through rewrite, and takes the package name from the manifest. It then runs aapt once. The
 * inputs are the app's manifest and res, each copied library res folder, the assets when present,
 * and the framework resources as the include. The output is the R sources under
 * workDir/generated-sources/r and the package at workDir/resources.ap_.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step: Maven puts no AAR on a class path and has no aapt step. This unpacks each AAR's
 * classes (classes.jar, libs/*.jar) into the output folder, copies its res/ in a form that Debian's
 * aapt 1 reads, and runs aapt to make R (for the app and every library package) and the resource
 * package that Robolectric loads.
 * Args: aarDir classesDir workDir manifest appRes appAssets frameworkRes
 */
public class AndroidResources {
    /**
     * Expects at least seven arguments, in the order the class comment gives; a[6] is used only as
     * the aapt -I include.
     */
    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), classes = Paths.get(a[1]), work = Paths.get(a[2]);
        Path manifest = Paths.get(a[3]), appRes = Paths.get(a[4]), assets = Paths.get(a[5]);
        Path resRoot = work.resolve("aar-res"), gen = work.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting keeps the AAR order, and so the order of the -S folders given to aapt, the
            // same from run to run.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            // For lib-1.0.aar the name is lib-1.0; replace drops every ".aar" in the name, not
            // just the suffix.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = resRoot.resolve(name).resolve("res");
            // Clearing the old copy first keeps res files that a newer AAR no longer has out of
            // the aapt run.
            deleteTree(resRoot.resolve(name));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // All jars unpack into the one classes folder, so a class present in two AARs
                    // ends up as whichever copy is written last.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        // Dropping the four-character prefix maps res/values/values.xml to
                        // aar-res/<name>/res/values/values.xml.
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML is decoded and rewritten; images and other files are copied
                        // byte for byte.
                        if (n.endsWith(".xml")) data = rewrite(n, new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        // Only the first package attribute is taken; the TreeSet drops duplicates
                        // and sorts the names.
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // An AAR with no res/ entries adds no -S folder.
            if (Files.isDirectory(res)) resDirs.add(res.toString());
        }
        // -f overwrites earlier output and -m creates package folders under the -J folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", a[6], "-J", gen.toString(),
                "-F", work.resolve("resources.ap_").toString(), "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The packages are joined with colons, as in a:b, so that an R class is generated for each
        // of them.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt writes to this process's console through inheritIO; a non-zero exit fails the step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** The three rewrites that make aapt2-era library resources readable by aapt 1. */
    static String rewrite(String name, String xml) {
        // startsWith also matches qualified folders such as res/values-v21.
        if (name.startsWith("res/values")) {
            // <id name="foo"/> becomes <item type="id" name="foo"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // Only inside each declare-styleable, the format attribute is dropped from
                // android: attrs, whether it stands after or before the name; an attr without the
                // android: prefix keeps its format.
                String block = m.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // quoteReplacement stops a $ or \ in the block from being read as a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(block));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        // In layouts and other non-values XML, "@id/x" becomes "@+id/x", so aapt creates the id
        // when nothing declares it.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Only .class and .kotlin_module entries are written; every other entry in the jar
                // is skipped.
                if (e.isDirectory() || !(e.getName().endsWith(".class") || e.getName().endsWith(".kotlin_module"))) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.write(out, z.readAllBytes());
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
