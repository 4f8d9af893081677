// Stand-in for Minecraft's MapColor (class_3620): a plain 64-entry palette (id 0 clear) with four brightness steps.
package net.minecraft;

public final class class_3620 {
    private static final class_3620[] COLORS = new class_3620[64];
    public static final class_3620 field_16008 = new class_3620(0, 0);
    static {
        for (int i = 1; i < 62; i++) {
            // stand-in palette: greys, then hues at three lightness levels
            int rgb = i <= 7 ? 0x242424 * i : java.awt.Color.HSBtoRGB((i % 18) / 18f, 0.8f, 0.45f + (i / 18) * 0.18f) & 0xFFFFFF;
            new class_3620(i, rgb);
        }
    }

    private final int id, rgb;

    private class_3620(int id, int rgb) { this.id = id; this.rgb = rgb; COLORS[id] = this; }

    /** get by id; null when none */
    public static class_3620 method_38479(int id) { return id >= 0 && id < 64 ? COLORS[id] : null; }

    /** the colour at a brightness, as 0xAARRGGBB */
    public int method_15820(class_6594 b) {
        int r = (rgb >> 16 & 255) * b.factor / 255, g = (rgb >> 8 & 255) * b.factor / 255, bl = (rgb & 255) * b.factor / 255;
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    /** the map colour byte: id × 4 + brightness */
    public byte method_38481(class_6594 b) { return (byte) (id * 4 + b.ordinal()); }

    public enum class_6594 {
        LOW(180), NORMAL(220), HIGH(255), LOWEST(135);

        final int factor;

        class_6594(int factor) { this.factor = factor; }
    }
}
