// Stand-in for Minecraft's TextRenderer (class_327): a plain Java2D font, 9 GUI units a line.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    public final int field_2000 = 9;
    /** stand-in: the font text is drawn with, in GUI units */
    public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private static final FontMetrics METRICS;
    private static final FontMetrics BOLD_METRICS;
    static {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        METRICS = g.getFontMetrics(FONT);
        BOLD_METRICS = g.getFontMetrics(FONT.deriveFont(Font.BOLD));
        g.dispose();
    }

    /** getWidth */
    public int method_27525(class_5348 text) {
        return (isBold(text) ? BOLD_METRICS : METRICS).stringWidth(text.getString());
    }

    public int method_1727(String text) { return METRICS.stringWidth(text); }

    /** stand-in: bold when the text is formatted bold */
    public static boolean isBold(class_5348 text) {
        return text instanceof class_5250 m && m.formatting.contains(class_124.field_1067);
    }
}
