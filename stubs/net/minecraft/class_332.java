// Stand-in for Minecraft's DrawContext (class_332): paints into the framebuffer image under the current JOML transform (GUI units times the GUI scale).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private final class_310 client;
    private final Graphics2D g;
    private final int guiScale;
    private final int scaledWidth, scaledHeight;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(32);

    /** stand-in: a context painting into the given image */
    public class_332(class_310 client, BufferedImage target, int guiScale) {
        this.client = client;
        this.g = target.createGraphics();
        this.guiScale = guiScale;
        this.scaledWidth = target.getWidth() / guiScale;
        this.scaledHeight = target.getHeight() / guiScale;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** stand-in: ends painting */
    public void dispose() { g.dispose(); }

    public int method_51421() { return scaledWidth; }

    public int method_51443() { return scaledHeight; }

    public Matrix3x2fStack method_51448() { return matrices; }

    private void apply(int argb) {
        Matrix3x2f m = matrices;
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((argb >>> 24) & 0xFF) / 255f));
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        apply(0xFF000000);
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawTexture: a region of a registered texture, with the colour's alpha as opacity */
    public void method_25291(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight, int argb) {
        // The pipeline argument is ignored, and only a texture that is a class_1043 with an
        // uploaded image is drawn; any other id returns without painting, whereas Minecraft draws
        // through the given pipeline.
        class_1044 tex = client.method_1531().method_4619(id);
        BufferedImage img = tex instanceof class_1043 t ? t.uploaded() : null;
        if (img == null) return;
        apply(argb);
        double sx = img.getWidth() / (double) textureWidth, sy = img.getHeight() / (double) textureHeight;
        g.drawImage(img, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + width) * sx), (int) Math.round((v + height) * sy), null);
    }

    /** drawGuiTexture: a GUI sprite, painted as a plain box */
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        method_25294(x, y, x + width, y + height, 0x60000000);
        method_25294(x, y, x + width, y + 1, 0x90FFFFFF);
        method_25294(x, y + height - 1, x + width, y + height, 0x90FFFFFF);
    }

    /** drawText */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        // Only bold on the top-level text is honoured here; colour formatting and sibling styles
        // are ignored, whereas Minecraft draws each styled part in its own style.
        Font font = class_327.isBold(text) ? class_327.FONT.deriveFont(Font.BOLD) : class_327.FONT;
        apply(argb);
        g.setFont(font);
        int baseline = y + g.getFontMetrics().getAscent() - 1;
        String s = text.getString();
        if (shadow) {
            g.setColor(new Color((argb & 0xFCFCFC) >> 2));
            g.drawString(s, x + 1, baseline + 1);
        }
        g.setColor(new Color(argb & 0xFFFFFF));
        g.drawString(s, x, baseline);
    }

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int argb) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, argb, true);
    }

    /** drawItem: an item as a plain box */
    public void method_51428(class_1799 stack, int x, int y, int seed) {
        if (stack == null || stack.method_7960()) return;
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        method_25294(x + 3, y + 3, x + 13, y + 13, 0xFFC6C6C6);
    }

    /** drawStackOverlay: the count when above one */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        // Only the count is drawn here; Minecraft's overlay also shows the durability bar and
        // cooldown.
        if (stack == null || stack.method_7960() || stack.method_7947() <= 1) return;
        class_2561 count = class_2561.method_43470(String.valueOf(stack.method_7947()));
        method_51439(renderer, count, x + 17 - renderer.method_27525(count), y + 9, 0xFFFFFFFF, true);
    }
}
