// Stand-in for Minecraft's SignText (class_8242): four immutable lines.
package net.minecraft;

/**
 * Only message lines; Minecraft's SignText also holds filtered lines, a color and a glow flag.
 */
public final class class_8242 {
    private final class_2561[] lines;

    public class_8242() { this(new class_2561[]{class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()}); }

    private class_8242(class_2561[] lines) { this.lines = lines; }

    /** withMessage */
    public class_8242 method_49857(int line, class_2561 text) {
        class_2561[] copy = lines.clone();
        copy[line] = text;
        return new class_8242(copy);
    }

    /** stand-in: one line */
    public class_2561 line(int line) { return lines[line]; }
}
