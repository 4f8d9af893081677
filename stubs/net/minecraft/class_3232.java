// Stand-in for Minecraft's FlatChunkGeneratorConfig (class_3232): biome and layers.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class class_3232 {
    private final List<class_3229> layers;

    /**
     * All three arguments are ignored and there are no layers; Minecraft keeps the biome and
     * structure overrides.
     */
    public class_3232(Optional<?> structureOverrides, class_6880<?> biome, List<?> features) { this(List.of()); }

    private class_3232(List<class_3229> layers) { this.layers = layers; }

    /** with these layers */
    public class_3232 method_46727(List<class_3229> layers, Optional<?> structureOverrides, class_6880<?> biome) { return new class_3232(layers); }

    public List<class_3229> layers() { return layers; }

    /** stand-in: e.g. "1×hava" */
    public String describeLayers() {
        if (layers.isEmpty()) return "yok";
        return layers.stream().map(l -> l.thickness() + "×" + (l.block() == class_2246.field_10124 ? "hava" : String.valueOf(class_7923.field_41175.method_10221(l.block()))))
                .collect(Collectors.joining(", "));
    }
}
