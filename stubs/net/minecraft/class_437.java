// Stand-in for Minecraft's Screen (class_437): title, size, widgets; default render draws the widgets, default click presses them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    /** stand-in: the screen's buttons (what Screens.getButtons returns) */
    public final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** init(client, width, height) */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        method_25426();
    }

    protected void method_25426() { }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public class_2561 method_25440() { return field_22785; }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 w : new ArrayList<>(widgets)) w.method_25394(ctx, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_339 w : new ArrayList<>(widgets)) {
            if (w.method_25402(click, doubleClick)) return true;
        }
        return false;
    }

    /**
     * Always false here, whereas Minecraft passes scrolling to the hovered child widget.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }
}
