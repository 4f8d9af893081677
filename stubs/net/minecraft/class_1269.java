// Stand-in for Minecraft's ActionResult (class_1269): what an interaction callback answers.
package net.minecraft;

public enum class_1269 {
    SUCCESS,
    field_5814, // FAIL
    field_5811  // PASS
}
