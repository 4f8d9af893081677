// Stand-in for Minecraft's WallSignBlock: its block entity is a sign (class_2551).
package net.minecraft;

public class class_2551 extends class_2248 implements class_2343 {
    public static final class_2769<class_2350> field_11726 = class_2741.HORIZONTAL_FACING;

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2625(pos, state); }

    public class_2551(class_4970.class_2251 settings) { super(settings); }
}
