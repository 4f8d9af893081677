// Stand-in for Fabric API's KeyBindingHelper: a key binding registers itself on creation, so this only hands it back.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() { }

    public static class_304 registerKeyBinding(class_304 keyBinding) { return keyBinding; }
}
