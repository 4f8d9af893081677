// Stand-in for Minecraft's Framebuffer (class_276): the image each frame is painted into.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_276 {
    /** stand-in: the pixels of the last frame */
    public final BufferedImage image;

    public class_276(int width, int height) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }
}
