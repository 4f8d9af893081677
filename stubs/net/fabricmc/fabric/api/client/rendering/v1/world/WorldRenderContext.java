// Stand-in for Fabric API's WorldRenderContext: the matrices and the command queue of a world frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;
import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_4587 matrices();

    class_11659 commandQueue();
}
