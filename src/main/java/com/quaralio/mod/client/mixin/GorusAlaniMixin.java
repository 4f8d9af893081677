/*
 * Hooks class_757.method_3196 at return, so the zoom is applied after the original value is
 * computed; calls with useZoom false keep their result.
 */
package com.quaralio.mod.client.mixin;

import com.quaralio.village.ZoomController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Yakınlaştırma: görüş açısını o anki yakınlaştırma oranına böler.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GorusAlaniMixin {

    @Inject(method = "method_3196",
            at = @At("RETURN"), cancellable = true)
    private void quaralio$yakinlastir(class_4184 camera, float tickDelta,
            boolean useZoom, CallbackInfoReturnable<Float> cir) {
        if (!useZoom) {
            return;
        }
        float z = ZoomController.interpolatedZoom(tickDelta);
        // The threshold leaves values at or near 1 untouched; example: zoom 2 turns a returned 70
        // into 35.
        if (z > 1.001f) {
            cir.setReturnValue(cir.getReturnValue() / z);
        }
    }
}
