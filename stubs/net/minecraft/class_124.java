// Stand-in for Minecraft's Formatting (class_124): chat colours and styles with their RGB.
package net.minecraft;

public enum class_124 {
    BLACK(0x000000), DARK_BLUE(0x0000AA), field_1077(0x00AA00) /* DARK_GREEN */, DARK_AQUA(0x00AAAA),
    field_1079(0xAA0000), // DARK_RED
    field_1064(0xAA00AA), // DARK_PURPLE
    field_1065(0xFFAA00), // GOLD
    field_1080(0xAAAAAA), // GRAY
    field_1063(0x555555), // DARK_GRAY
    BLUE(0x5555FF),
    field_1060(0x55FF55), // GREEN
    field_1075(0x55FFFF), // AQUA
    field_1061(0xFF5555), // RED
    field_1076(0xFF55FF), // LIGHT_PURPLE
    field_1054(0xFFFF55), // YELLOW
    field_1068(0xFFFFFF), // WHITE
    OBFUSCATED(-1),
    field_1067(-1),       // BOLD
    STRIKETHROUGH(-1), UNDERLINE(-1),
    ITALIC(-1),
    RESET(-1);

    private final int rgb;

    class_124(int rgb) { this.rgb = rgb; }

    /** stand-in: the colour as 0xRRGGBB, or null for a style */
    public Integer colorValue() { return rgb < 0 ? null : rgb; }
}
