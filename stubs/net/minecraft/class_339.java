// Stand-in for Minecraft's ClickableWidget (class_339): a box with a label that reacts to a left click.
package net.minecraft;

public abstract class class_339 {
    protected int x, y, width, height;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public class_2561 method_25369() { return message; }

    public boolean method_25405(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        boolean hovered = method_25405(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, hovered ? 0xFFA0A0A0 : 0xFF6F6F6F);
        ctx.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF7F7FB0 : 0xFF3F3F3F);
        ctx.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // This stub has no active or visible check, unlike Minecraft, where an inactive or hidden
        // widget ignores clicks.
        if (click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        method_62888(class_310.method_1551().method_1483());
        onClick(click);
        return true;
    }

    protected void onClick(class_11909 click) { }

    /** playClickSound */
    public static void method_62888(class_1144 soundManager) { }
}
