// Stand-in for Minecraft's ResourceLocation: a validated "namespace:path" identifier.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(s -> {
        ResourceLocation rl = tryParse(s);
        return rl != null ? DataResult.success(rl) : DataResult.error(() -> "Not a valid resource location: " + s);
    }, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Builds an id, throwing on characters outside [a-z0-9_.-] (path also '/'). */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // An invalid id throws IllegalArgumentException here, where Minecraft's ResourceLocation
        // throws its own ResourceLocationException.
        if (!valid(namespace, false) || !valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in resource location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; throws on invalid input. */
    public static ResourceLocation parse(String s) {
        int at = s.indexOf(':');
        return at < 0 ? withDefaultNamespace(s)
                : fromNamespaceAndPath(at == 0 ? DEFAULT_NAMESPACE : s.substring(0, at), s.substring(at + 1));
    }

    /** As {@link #parse}, but null for null or invalid input. */
    public static ResourceLocation tryParse(String s) {
        if (s == null) return null;
        try {
            return parse(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/'))
                return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    /** "path" in the minecraft namespace, else "namespace.path". */
    public String toShortLanguageKey() {
        return namespace.equals(DEFAULT_NAMESPACE) ? path : namespace + "." + path;
    }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    /** Orders by path, then namespace. */
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
