// Stand-in for Minecraft's ScreenshotRecorder (class_318): writes the framebuffer image to <dir>/screenshots/<name>.png.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class class_318 {
    public static void method_22690(File gameDir, String fileName, class_276 framebuffer, int downscale, Consumer<class_2561> messageReceiver) {
        File dir = new File(gameDir, "screenshots");
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, fileName != null ? fileName : stamp + ".png");
        for (int i = 1; fileName == null && file.exists(); i++) file = new File(dir, stamp + "_" + i + ".png");
        int f = Math.max(1, downscale);
        BufferedImage src = framebuffer.image;
        BufferedImage out = new BufferedImage(src.getWidth() / f, src.getHeight() / f, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
        // The file is written on the calling thread with a plain message; Minecraft saves on an IO
        // worker and sends a translatable message.
        try {
            dir.mkdirs();
            ImageIO.write(out, "png", file);
            messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
