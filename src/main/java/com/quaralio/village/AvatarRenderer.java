package com.quaralio.village;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_827;

/** Avatar bloklarının üzerindeki karakter avatarını prizmatik (küp) biçimde çizer. */
public class AvatarRenderer implements class_827<AvatarBlock.AvatarBlockEntity, AvatarRenderer.AvatarState> {
    /**
     * Keys are "<viewer id or ?>|<avatar URL>", and adText is not part of the key, so a pair
     * keeps the adText it was first drawn with. The shown code only adds entries.
     */
    private static final Map<String, class_2960> textureCache = new ConcurrentHashMap<>();

    /** Avatar dokusunun piksel boyutu. */
    private static final int AVATAR_SIZE = 64;

    /**
     * Carries the texture id from the extract step to the render step.
     */
    public static final class AvatarState extends class_11954 {
        class_2960 texture;
    }

    @Override
    public AvatarState method_74335() {
        return new AvatarState();
    }

    @Override
    public void method_74331(AvatarBlock.AvatarBlockEntity blockEntity, AvatarState state, float tickDelta, class_243 cameraPos, class_11683.class_11792 crumbling) {
        class_827.super.method_74331(blockEntity, state, tickDelta, cameraPos, crumbling);
        // Runs on every extract, so it relies on the cache to avoid redrawing the texture each
        // frame.
        state.texture = loadAvatarTexture(blockEntity.viewerId, blockEntity.adText, blockEntity.avatarUrl);
    }

    @Override
    public void method_3569(AvatarState state, class_4587 matrices, class_11659 commandQueue, class_12075 cameraState) {
        if (state.texture == null) return;
        commandQueue.method_73483(matrices, class_12249.method_75994(state.texture), (entry, buffer) -> addCube(entry, buffer));
    }

    /** Tek texture'lı küpü (6 yüz) üretir. Gölgelendirme yüz yönüyle ayarlanır. */
    private static void addCube(class_4587.class_4665 entry, class_4588 buffer) {
        // The cube spans -0.0005 to 1.0005 on every axis, so its faces sit just outside the
        // block's own faces.
        final float e = 0.0005f;              // z-fighting için çok hafif şişirme
        final float min = -e, max = 1f + e;
        // Üst yüz (parlak)
        addQuad(entry, buffer, min, max, max, max, max, max, max, max, min, min, max, min, 0, 1, 0, 1.00f);
        // Alt yüz (loş)
        addQuad(entry, buffer, min, min, min, max, min, min, max, min, max, min, min, max, 0, -1, 0, 0.55f);
        // -Z yüzü (arka)
        addQuad(entry, buffer, max, max, min, min, max, min, min, min, min, max, min, min, 0, 0, -1, 0.80f);
        // +Z yüzü (ön)
        addQuad(entry, buffer, min, max, max, max, max, max, max, min, max, min, min, max, 0, 0, 1, 0.80f);
        // -X yüzü (sol)
        addQuad(entry, buffer, min, max, min, min, max, max, min, min, max, min, min, min, -1, 0, 0, 0.68f);
        // +X yüzü (sağ)
        addQuad(entry, buffer, max, max, max, max, max, min, max, min, min, max, min, max, 1, 0, 0, 0.68f);
    }

    /** Bir quad yüzü ekler; 4 köşe, UV düz, tam aydınlık ve gölgelendirme sayısı. */
    private static void addQuad(class_4587.class_4665 entry, class_4588 buffer,
                                float x1, float y1, float z1, float x2, float y2, float z2,
                                float x3, float y3, float z3, float x4, float y4, float z4,
                                float nx, float ny, float nz, float shade) {
        // Shade becomes a grey vertex tint that darkens the texture, e.g. 0.55 gives round(140.25)
        // = 140.
        int s = Math.round(255 * shade);
        // 15728880 = tam ışık (sky 15, block 15)
        buffer.method_56824(entry, x1, y1, z1).method_1336(s, s, s, 255).method_22913(0f, 0f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, nx, ny, nz);
        // The four vertices take UVs (0,0), (1,0), (1,1), (0,1) in order, so the corner order
        // given in addCube decides how the texture is oriented on each face.
        buffer.method_56824(entry, x2, y2, z2).method_1336(s, s, s, 255).method_22913(1f, 0f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, nx, ny, nz);
        buffer.method_56824(entry, x3, y3, z3).method_1336(s, s, s, 255).method_22913(1f, 1f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, nx, ny, nz);
        buffer.method_56824(entry, x4, y4, z4).method_1336(s, s, s, 255).method_22913(0f, 1f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, nx, ny, nz);
    }

    /**
     * A null or empty viewer id shares the "?" key. A null avatarUrl becomes the text "null" in
     * the key.
     */
    static class_2960 loadAvatarTexture(String viewerId, String adText, String avatarUrl) {
        String key = ((viewerId == null || viewerId.isEmpty()) ? "?" : viewerId) + "|" + avatarUrl;
        class_2960 cached = textureCache.get(key);
        if (cached != null) return cached;
        // The id path is the hex of the key's hash, e.g. "avatar/1a2b3c".
        class_2960 texId = class_2960.method_60655("quaralio", "avatar/" + Integer.toHexString(key.hashCode()));
        // The id is cached and registered with a placeholder on the calling thread, so the caller
        // can use it at once.
        textureCache.put(key, texId);
        class_1043 texture = new class_1043(() -> "quaralio-avatar", AVATAR_SIZE, AVATAR_SIZE, false);
        // Passing null draws the placeholder that shows until the fetch finishes.
        copyImageToTexture(texture, AvatarImages.drawAvatar(null, adText, viewerId, AVATAR_SIZE));
        class_310.method_1551().method_1531().method_4616(texId, texture);
        // The fetch completes asynchronously. The upload is handed back to the client thread with
        // execute. A null image leaves the placeholder in place.
        AvatarImages.fetchAvatar(viewerId, avatarUrl).thenAccept(image -> {
            if (image != null) class_310.method_1551().execute(() -> copyImageToTexture(texture, AvatarImages.drawAvatar(image, adText, viewerId, AVATAR_SIZE)));
        });
        return texId;
    }

    /**
     * Copies exactly 64x64 pixels, so img must be at least that large. Alpha is forced to 255.
     * Nothing is copied if the texture has no pixel buffer.
     */
    private static void copyImageToTexture(class_1043 tex, BufferedImage img) {
        class_1011 pixels = tex.method_4525();
        if (pixels == null) return;
        for (int y = 0; y < AVATAR_SIZE; y++)
            for (int x = 0; x < AVATAR_SIZE; x++) pixels.method_61941(x, y, img.getRGB(x, y) | 0xFF000000);
        // Called only after every pixel has been written.
        tex.method_4524();
    }
}
