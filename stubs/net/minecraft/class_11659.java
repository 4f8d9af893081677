// Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659): runs each submitted custom draw at once with a vertex-recording consumer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    /** stand-in: the layers submitted, in order */
    public final List<class_1921> layers = new ArrayList<>();
    /** stand-in: the vertices received, each as x, y, z */
    public final List<float[]> vertices = new ArrayList<>();

    /** submitCustom */
    public void method_73483(class_4587 matrices, class_1921 layer, class_11660 renderer) {
        layers.add(layer);
        renderer.render(matrices.method_23760(), new class_4588() {
            public class_4588 method_22912(float x, float y, float z) { vertices.add(new float[] {x, y, z}); return this; }
            public class_4588 method_1336(int r, int g, int b, int a) { return this; }
            public class_4588 method_22913(float u, float v) { return this; }
            public class_4588 method_22922(int overlay) { return this; }
            public class_4588 method_60803(int light) { return this; }
            public class_4588 method_22914(float x, float y, float z) { return this; }
        });
    }

    /** Stand-in for the custom renderer callback. */
    public interface class_11660 {
        void render(class_4587.class_4665 entry, class_4588 consumer);
    }
}
