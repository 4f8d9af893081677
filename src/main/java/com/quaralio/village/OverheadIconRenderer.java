/*
 * For each loaded entity whose UUID is in AvatarRegistry, draws a square facing the camera,
 * textured with that entry's avatar and floating above the entity. Textures come from
 * AvatarRenderer's shared cache. Each quad is queued while the matrix stack is pushed, moved and
 * rotated for that entity.
 */
package com.quaralio.village;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/**
 * Kayıtlı varlıkların başının üstünde kameraya dönük avatar ikonu çizer.
 */
public final class OverheadIconRenderer {
    private OverheadIconRenderer() {
    }

    public static void renderOverheadIcons(WorldRenderContext ctx) {
        if (AvatarRegistry.entries.isEmpty()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1690.field_1842) return;

        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_71156();
        float partial = client.method_61966().method_60637(true);
        class_4587 matrices = ctx.matrices();
        // Compared with squared distance, so icons show only within 48 blocks and no square root
        // is needed.
        final double maxDistanceSq = 48.0 * 48.0;

        for (class_1297 entity : client.field_1687.method_18112()) {
            AvatarRegistry.AvatarEntry info = AvatarRegistry.entries.get(entity.method_5667());
            if (info == null || !entity.method_5805() || entity.method_5707(camPos) > maxDistanceSq) continue;

            class_2960 texId = AvatarRenderer.loadAvatarTexture(info.viewerId(), info.adText(), info.avatar());
            class_243 pos = entity.method_30950(partial);
            float height = entity.method_17682();
            // The size grows with entity height, adding at most 0.5. Height 1.8 gives 0.55 + 0.216
            // = 0.766, and heights from about 4.17 up give 1.05.
            float size = 0.55f + Math.min(0.5f, height * 0.12f);

            matrices.method_22903();
            // Offsets are relative to the camera. The centre is placed size/2 above height + 0.75,
            // so the icon's lower edge sits 0.75 above the entity's top.
            matrices.method_22904(pos.field_1352 - camPos.field_1352, pos.field_1351 - camPos.field_1351 + height + 0.75 + size / 2.0f, pos.field_1350 - camPos.field_1350);
            // Rotating by the camera's orientation turns the quad, built in the z = 0 plane,
            // toward the viewer.
            matrices.method_22907(camera.method_23767());
            ctx.commandQueue().method_73483(matrices, class_12249.method_75994(texId), (entry, buffer) -> renderBillboard(entry, buffer, size));
            matrices.method_22909();
        }
    }

    private static void renderBillboard(class_4587.class_4665 entry, class_4588 buffer, float size) {
        float half = size / 2;
        addIconVertex(entry, buffer, -half, half, 0.0f, 0.0f);
        addIconVertex(entry, buffer, half, half, 1.0f, 0.0f);
        addIconVertex(entry, buffer, half, -half, 1.0f, 1.0f);
        addIconVertex(entry, buffer, -half, -half, 0.0f, 1.0f);
    }

    private static void addIconVertex(class_4587.class_4665 entry, class_4588 buffer, float x, float y, float u, float v) {
        // Texture u is mirrored, so the left corners sample u = 1 and the right corners u = 0.
        buffer.method_56824(entry, x, y, 0.0f).method_1336(255, 255, 255, 255).method_22913(1.0f - u, v).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 0.0f, 1.0f);
    }
}
