// Stand-in for Minecraft's NativeImage (class_1011): pixels kept in an ARGB BufferedImage.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1011 implements AutoCloseable {
    /** stand-in: the pixels */
    public final BufferedImage image;

    public class_1011(int width, int height, boolean useStb) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    public int method_4307() { return image.getWidth(); }

    public int method_4323() { return image.getHeight(); }

    /** setColorArgb */
    public void method_61941(int x, int y, int argb) { image.setRGB(x, y, argb); }

    /** getColorArgb */
    public int method_61940(int x, int y) { return image.getRGB(x, y); }

    @Override public void close() { }
}
