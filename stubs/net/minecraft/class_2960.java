// Stand-in for Minecraft's Identifier (class_2960): namespace and path.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** "minecraft:" id, or "ns:path" */
    public static class_2960 method_60656(String path) {
        int c = path.indexOf(':');
        // Splits "ns:path" with no checks; Minecraft's ofVanilla keeps the minecraft namespace and
        // throws on a colon in the path.
        return c < 0 ? new class_2960("minecraft", path) : new class_2960(path.substring(0, c), path.substring(c + 1));
    }

    public String method_12832() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
    }
    @Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
