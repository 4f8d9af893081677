// Stand-in for Minecraft's GameMode (class_1934).
package net.minecraft;

public enum class_1934 {
    SURVIVAL("survival"),
    field_9220("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String id;

    class_1934(String id) { this.id = id; }

    /** getId */
    public String method_8381() { return id; }

    /** byIndex (0 survival … 3 spectator) */
    public static class_1934 method_8384(int index) { return index >= 0 && index < 4 ? values()[index] : SURVIVAL; }

    /** stand-in: by id, or null */
    public static class_1934 byId(String id) {
        for (class_1934 m : values()) if (m.id.equals(id)) return m;
        return null;
    }
}
