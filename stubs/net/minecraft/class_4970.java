// Stand-in for Minecraft's AbstractBlock (class_4970): block settings and the overridable render type.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    /** getRenderType */
    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }

    /** Block settings; the plain flags (collision, replaceable, liquid) are stand-in-only. */
    public static class class_2251 {
        public boolean collision = true, replaceable, liquid;
        public class_5321<class_2248> key;
        public float strength;
        public class_2498 sounds;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
        public class_2251 method_9632(float strength) { this.strength = strength; return this; }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }

        /** stand-in: nothing collides with it and it can be replaced (plants, air) */
        public class_2251 noCollision() { collision = false; replaceable = true; return this; }
        /** stand-in: a liquid: no collision, replaceable, with a fluid state */
        public class_2251 liquid() { noCollision(); liquid = true; return this; }
    }
}
