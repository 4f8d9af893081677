// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622): holds the block entity; nothing is sent.
package net.minecraft;

public record class_2622(class_2586 blockEntity) implements class_2596<class_2602> {
    public static class_2622 method_38585(class_2586 blockEntity) { return new class_2622(blockEntity); }
}
