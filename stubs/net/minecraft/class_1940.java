// Stand-in for Minecraft's LevelInfo (class_1940): the new world's name and settings.
package net.minecraft;

public record class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty, boolean allowCommands,
                         class_1928 gameRules, class_7712 dataConfiguration) {
    public String method_150() { return name; }
}
