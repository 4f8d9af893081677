// Stand-in for Minecraft's MutableText (class_5250): a literal with formatting and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class class_5250 implements class_2561 {
    public final String literal;
    public final Set<class_124> formatting = EnumSet.noneOf(class_124.class);
    public final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String literal) { this.literal = literal == null ? "" : literal; }

    /**
     * Formatting only collects in a set; a later colour doesn't replace an earlier one, unlike
     * Minecraft.
     */
    public class_5250 method_27692(class_124 f) { formatting.add(f); return this; }

    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) formatting.add(f); return this; }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }
}
