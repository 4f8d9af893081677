// Stand-in for Minecraft's BlockEntity (class_2586): type, position, cached state, world; saves through views.
package net.minecraft;

public class class_2586 {
    protected final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_2680 method_11010() { return cachedState; }

    /** getType */
    public class_2591<?> method_11017() { return type; }

    /** getPos */
    public class_2338 method_11016() { return field_11867; }

    /** stand-in: the world sets itself and the state when it places this entity */
    public void placeIn(class_1937 world, class_2680 state) { field_11863 = world; cachedState = state; }

    /** markDirty */
    public void method_5431() {}

    /** writeData */
    protected void method_11007(class_11372 view) {}

    /** readData */
    protected void method_11014(class_11368 view) {}

    public class_2596<class_2602> method_38235() { return null; }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    /** createNbt: what method_11007 writes */
    public final class_2487 method_58692(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt);
        return nbt;
    }

    /** stand-in: read back what method_58692 wrote */
    public final void readNbt(class_2487 nbt) { method_11014(nbt); }
}
