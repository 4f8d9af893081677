// Stand-in for Minecraft's SignBlockEntity (class_2625): front and back sign text.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 front = new class_8242(), back = new class_8242();

    public class_2625(class_2338 pos, class_2680 state) { super(null, pos, state); }

    /** setText */
    public boolean method_49840(class_8242 text, boolean isFront) {
        if (isFront) front = text; else back = text;
        return true;
    }

    /** stand-in: the front or back text */
    public class_8242 text(boolean isFront) { return isFront ? front : back; }
}
