// Stand-in for Minecraft's TitleScreen (class_442): a title and a quit button.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Minecraft")); }

    /**
     * Adds only a quit button; the real screen also offers singleplayer, multiplayer and options.
     */
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"), b -> field_22787.method_1592())
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 96, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF2B2B2B);
        ctx.method_27534(field_22787.field_1772, class_2561.method_43470("MINECRAFT"), field_22789 / 2, 40, 0xFFFFFFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25422() { return false; }
}
