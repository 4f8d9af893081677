// Stand-in for Minecraft's GameMenuScreen (class_433): the pause menu with back-to-game and save-and-quit buttons.
package net.minecraft;

public class class_433 extends class_437 {
    /**
     * The showMenu argument is ignored here; the real screen shows no buttons and a paused title
     * when it is false.
     */
    public class_433(boolean showMenu) { super(class_2561.method_43470("Game Menu")); }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 24, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save and Quit to Title"),
                        b -> field_22787.method_73360(class_638.field_61021))
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 48, 204, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0x80101010);
        ctx.method_27534(field_22787.field_1772, field_22785, field_22789 / 2, 40, 0xFFFFFFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
