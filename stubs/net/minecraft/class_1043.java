// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a NativeImage; upload copies its pixels to what is drawn.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final class_1011 image;
    private BufferedImage uploaded;

    public class_1043(Supplier<String> name, int width, int height, boolean useStb) {
        this.image = new class_1011(width, height, useStb);
    }

    public class_1011 method_4525() { return image; }

    /** upload */
    public void method_4524() {
        BufferedImage src = image.image;
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.setRGB(0, 0, src.getWidth(), src.getHeight(), src.getRGB(0, 0, src.getWidth(), src.getHeight(), null, 0, src.getWidth()), 0, src.getWidth());
        uploaded = copy;
    }

    /** stand-in: the pixels as last uploaded, or null (nothing drawn) when closed or never uploaded */
    public BufferedImage uploaded() { return closed ? null : uploaded; }
}
