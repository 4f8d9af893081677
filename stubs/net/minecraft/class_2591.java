// Stand-in for Minecraft's BlockEntityType (class_2591): makes the block entity of its blocks.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public final class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, T> factory;
    private final Set<class_2248> blocks;

    /** stand-in: built by FabricBlockEntityTypeBuilder */
    public class_2591(BiFunction<class_2338, class_2680, T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    /** stand-in: a new block entity of this type */
    public T create(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }

    /** stand-in: the blocks of this type */
    public Set<class_2248> blocks() { return blocks; }
}
