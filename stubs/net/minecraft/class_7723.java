// Stand-in for Minecraft's DimensionOptionsRegistryHolder (class_7723): only the overworld's generator, null for the normal one.
package net.minecraft;

public class class_7723 {
    /** stand-in: the overworld generator, or null for normal terrain */
    public final class_2794 overworldGenerator;

    public class_7723(class_2794 overworldGenerator) { this.overworldGenerator = overworldGenerator; }

    /** with the overworld's generator replaced */
    public class_7723 method_45522(class_7225.class_7874 registries, class_2794 generator) { return new class_7723(generator); }

    /** stand-in: what kind of world this gives, in words */
    public String describe() {
        if (overworldGenerator instanceof class_2897 flat) {
            boolean empty = flat.config().layers().stream().allMatch(l -> l.block() == class_2246.field_10124);
            return (empty ? "düz boş dünya" : "düz dünya") + ", katmanlar: " + flat.config().describeLayers();
        }
        return "normal dünya";
    }
}
