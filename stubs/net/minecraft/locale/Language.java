// Stand-in for Minecraft's Language: the en_us translations of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> translations;

    /** A language of the given key → text map. */
    public Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /** The current language; loaded from the class path on first use. */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    /** Makes {@code language} the current one (what a resource reload does). */
    public static void inject(Language language) {
        instance = language;
    }

    /**
     * Reads every assets/NAMESPACE/lang/en_us.json found in the class path's folders and jars (also jars
     * named by a jar manifest's Class-Path) and in the context class loader's "assets" roots, merged.
     */
    public static Language loadDefault() {
        Set<File> roots = new LinkedHashSet<>();
        for (String p : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!p.isEmpty()) addRoot(new File(p).getAbsoluteFile(), roots);
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = Language.class.getClassLoader();
            for (Enumeration<URL> e = cl.getResources("assets"); e.hasMoreElements(); ) {
                URL u = e.nextElement();
                if (u.getProtocol().equals("file")) addRoot(new File(u.toURI()).getParentFile(), roots);
                else if (u.getProtocol().equals("jar") && u.openConnection() instanceof JarURLConnection j)
                    addRoot(new File(j.getJarFileURL().toURI()), roots);
            }
        } catch (Exception ignored) {
            // the class path entries already read are enough
        }
        Map<String, String> all = new HashMap<>();
        for (File root : roots) {
            try {
                if (root.isDirectory()) {
                    Path assets = root.toPath().resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (Stream<Path> ns = Files.list(assets)) {
                        for (Path f : ns.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                            try (InputStream in = Files.newInputStream(f)) { read(in, all); }
                    }
                } else if (root.isFile()) {
                    try (JarFile jar = new JarFile(root)) {
                        for (var en : jar.stream().filter(x -> LANG_FILE.matcher(x.getName()).matches()).toList())
                            try (InputStream in = jar.getInputStream(en)) { read(in, all); }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable entry or a malformed file adds nothing
            }
        }
        return new Language(all);
    }

    private static void addRoot(File f, Set<File> roots) {
        if (!roots.add(f) || !f.isFile()) return;
        try (JarFile jar = new JarFile(f)) {
            Manifest m = jar.getManifest();
            String cp = m == null ? null : m.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String s : cp.trim().split("\\s+")) {
                URL u = new URL(f.toURI().toURL(), s);
                if (u.getProtocol().equals("file")) addRoot(new File(u.toURI()), roots);
            }
        } catch (Exception ignored) {
            // not a jar: nothing more to follow
        }
    }

    private static void read(InputStream in, Map<String, String> into) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public boolean has(String key) { return translations.containsKey(key); }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return translations.getOrDefault(key, fallback); }

    /** The text's styled code points in display order (left to right here). */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            if (!s.isEmpty()) parts.add(FormattedCharSequence.forward(s, style));
            return java.util.Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }
}
