// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): the player's game mode.
package net.minecraft;

public class class_3225 {
    class_1934 mode = class_1934.SURVIVAL;

    /** getGameMode */
    public class_1934 method_14257() { return mode; }
}
