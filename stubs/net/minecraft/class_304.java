// Stand-in for Minecraft's KeyBinding (class_304): a named key with its bound code, pressed state and press count.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** stand-in: the code used for the right mouse button */
    public static final int MOUSE_RIGHT = -2;
    private static final List<class_304> ALL = new ArrayList<>();

    private final String id;
    private final int defaultCode;
    private int boundCode;
    private final class_11900 category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String id, int code, class_11900 category) {
        this.id = id;
        this.defaultCode = code;
        this.boundCode = code;
        this.category = category;
        ALL.removeIf(k -> k.id.equals(id));
        ALL.add(this);
    }

    /** wasPressed: consumes one press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed */
    public boolean method_1434() { return pressed; }

    /** updateKeysByCode */
    public static void method_1426() { }

    public class_11900 method_74195() { return category; }

    // stand-in members used by the host and the options
    public static List<class_304> all() { return ALL; }
    public String getId() { return id; }
    public int getBoundCode() { return boundCode; }
    public int getDefaultCode() { return defaultCode; }
    public void setBoundCode(int code) { boundCode = code; }
    public void press() { pressed = true; timesPressed++; }
    public void release() { pressed = false; }

    /** key.keyboard.m style name of a code */
    public static String codeName(int code) {
        if (code == MOUSE_RIGHT) return "key.mouse.right";
        if (code >= 'A' && code <= 'Z') return "key.keyboard." + Character.toLowerCase((char) code);
        return "key.keyboard." + code;
    }

    public static int codeOf(String name) {
        if (name.equals("key.mouse.right")) return MOUSE_RIGHT;
        String s = name.substring(name.lastIndexOf('.') + 1);
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) return Character.toUpperCase(s.charAt(0));
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    /** Stand-in for KeyBinding.Category (class_11900). */
    public record class_11900(class_2960 id) {
        public static final class_11900 field_62556 = new class_11900(class_2960.method_60656("gameplay"));

        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
