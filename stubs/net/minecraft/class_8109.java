// Stand-in for Minecraft's DamageSources (class_8109): the damage sources the code names.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48829() { return new class_1282("outOfWorld", null); }
    public class_1282 method_51846() { return new class_1282("outsideBorder", null); }
    public class_1282 method_48812(class_1309 attacker) { return new class_1282("mob", attacker); }
    public class_1282 method_48831() { return new class_1282("magic", null); }
    /** stand-in: a player's attack */
    public class_1282 playerAttack(class_1657 attacker) { return new class_1282("player", attacker); }
}
