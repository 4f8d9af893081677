/*
 * Hooks class_312.method_1598 at head and hands only the vertical scroll amount to
 * ZoomController.onScroll.
 */
package com.quaralio.mod.client.mixin;

import com.quaralio.village.ZoomController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Yakınlaştırma: fare tekerleği yakınlaştırmayı değiştirir.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class TekerlekMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void quaralio$tekerlek(long window, double horizontal,
            double vertical, CallbackInfo ci) {
        // When onScroll returns false, the original scroll handling runs unchanged; horizontal
        // scroll is never inspected.
        if (ZoomController.onScroll(vertical)) {
            ci.cancel(); // hotbar kaydırmaya düşmesin
        }
    }
}
