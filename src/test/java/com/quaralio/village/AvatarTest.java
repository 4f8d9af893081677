/*
 * Integration tests for viewer avatars. They cover a launcher image reaching an avatar block
 * entity, its texture and framed map portraits; overhead icons drawn for siege attackers; the
 * block entity's NBT round-trip; the seeded placeholder drawing; and splitting a portrait into
 * size² maps. await, texturePixel and portraits poll or read client and world state. GREY is
 * chosen so an image pixel and a map byte can both be checked exactly.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.Host;
import launcher.Launcher;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11659;
import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_9209;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Avatar bloğu, dokusu, baş üstü ikonu ve panodaki harita portreleri. */
class AvatarTest {
    /** Harita paletinde tam karşılığı olan açık gri (id 7, en parlak: bayt 30). */
    private static final int GREY = 0xFCFCFC;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of one client tick plus a 50 ms sleep, about ten seconds in total; the
        // final assertTrue fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            TestHost.clientTick(1);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int texturePixel(class_2960 id, int x, int y) {
        BufferedImage image = ((class_1043) Host.client().method_1531().method_4619(id)).uploaded();
        // Returns 0 while the texture has no uploaded image yet, so await just keeps polling.
        return image == null ? 0 : image.getRGB(x, y);
    }

    private static List<class_22> portraits() {
        List<class_22> maps = new ArrayList<>();
        for (class_1297 e : TestHost.world().method_27909()) {
            // Only item frames count; each frame whose item yields a non-null id for this
            // component adds the world's map data for that id.
            if (!(e instanceof class_1533 frame)) continue;
            class_9209 id = frame.method_6940().method_58694(class_9334.field_49646);
            if (id != null) maps.add(TestHost.world().method_17891(id));
        }
        return maps;
    }

    @Test
    void aDonorsBlocksWearTheLauncherImageAndTheWallGetsTheirPortrait() throws Exception {
        TestHost.startClient("blok-dizme");
        Path dir = TestHost.root().resolve("quaralio/launcher/avatarlar");
        Files.createDirectories(dir);
        // A 40×40 all-GREY PNG named after the donor is written to the launcher's avatar folder
        // before the launcher starts.
        BufferedImage photo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        fill(photo);
        ImageIO.write(photo, "png", dir.resolve("Ayse.png").toFile());
        Launcher launcher = Launcher.start(TestHost.root(), "blok-dizme");
        try {
            await(LauncherBridge::isConnected);
            launcher.console("hediye Ayse rose");
            // The gift must first show up as the game's last donor before the block checks run.
            await(() -> TestHost.game().getStatus().contains("sonBagisci=Ayse"));
            class_2338 cell = new class_2338(0, 101, 0);
            // Plain stone set at (0, 101, 0) must turn into the AvatarBlock within two client
            // ticks.
            TestHost.world().method_8652(cell, class_2246.field_10340.method_9564(), 3);
            TestHost.clientTick(2);
            assertSame(AvatarBlock.instance, TestHost.world().method_8320(cell).method_26204());
            AvatarBlock.AvatarBlockEntity entity = (AvatarBlock.AvatarBlockEntity) TestHost.world().method_8321(cell);
            // The three fields are joined with | so one assertion covers the viewer id, the name
            // text and the avatar URL.
            assertEquals("Ayse|Ayse|/avatar/Ayse", entity.viewerId + "|" + entity.adText + "|" + entity.avatarUrl);
            class_2960 texture = AvatarRenderer.loadAvatarTexture("Ayse", "Ayse", "/avatar/Ayse");
            // The alpha byte is OR-ed in because getRGB returns opaque ARGB while GREY holds RGB
            // only.
            await(() -> texturePixel(texture, 32, 32) == (0xFF000000 | GREY));
            // Index 64 + 64*128 is column 64, row 64 of a 128-wide map, the map's centre cell.
            await(() -> portraits().stream().anyMatch(m -> m.colors[64 + 64 * 128] == 30));
        } finally {
            // Runs even when an assertion fails, so later tests start without a connected
            // launcher.
            launcher.stop();
            TestHost.forgetLauncher();
        }
    }

    private static void fill(BufferedImage photo) {
        for (int y = 0; y < photo.getHeight(); y++)
            for (int x = 0; x < photo.getWidth(); x++) photo.setRGB(x, y, GREY);
    }

    @Test
    void siegeAttackersCarryTheirViewersIconOverhead() throws Exception {
        TestHost.startClient("kusatma");
        TestHost.gift("Deniz", "asker", 1);
        // A single asker gift must register exactly one avatar entry.
        assertEquals(1, AvatarRegistry.entries.size());
        AvatarRegistry.AvatarEntry entry = AvatarRegistry.entries.values().iterator().next();
        class_4587 matrices = new class_4587();
        class_11659 queue = new class_11659();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            public class_4587 matrices() { return matrices; }
            public class_11659 commandQueue() { return queue; }
        });
        // Firing the after-entities event must queue exactly one layer bound to that entry's
        // texture and four vertices, a single quad.
        assertEquals(List.of(new class_1921(AvatarRenderer.loadAvatarTexture(entry.viewerId(), entry.adText(), entry.avatar()))),
                queue.layers);
        assertEquals(4, queue.vertices.size());
    }

    @Test
    void theBlockEntityWritesAndReadsKisiAdAvatar() throws Exception {
        TestHost.root();
        AvatarBlock.AvatarBlockEntity saved = new AvatarBlock.AvatarBlockEntity(new class_2338(1, 2, 3), AvatarBlock.instance.method_9564());
        saved.setAvatar("id-7", "Zeynep", null);
        class_2487 nbt = saved.method_58692(null);
        // Keys kisi, ad and avatar are written in that order, and a null avatar is stored as an
        // empty string.
        assertEquals("{kisi=id-7, ad=Zeynep, avatar=}", nbt.values.toString());
        AvatarBlock.AvatarBlockEntity loaded = new AvatarBlock.AvatarBlockEntity(new class_2338(1, 2, 3), AvatarBlock.instance.method_9564());
        loaded.readNbt(nbt);
        assertEquals("id-7|Zeynep|", loaded.viewerId + "|" + loaded.adText + "|" + loaded.avatarUrl);
        // Reading an empty compound resets all three fields to empty strings.
        loaded.readNbt(new class_2487());
        assertEquals("||", loaded.viewerId + "|" + loaded.adText + "|" + loaded.avatarUrl);
        assertEquals(AvatarBlock.blockId, class_7923.field_41175.method_10221(AvatarBlock.instance));
    }

    @Test
    void withoutAnImageTheAvatarIsTheInitialOnTheSeedsColour() throws Exception {
        TestHost.root();
        // The expected accent is derived from the seed's hashCode: hue |hash| mod 360 degrees,
        // saturation 0.65, brightness 0.85.
        Color accent = Color.getHSBColor(Math.abs("seed".hashCode()) % 360 / 360f, 0.65f, 0.85f);
        BufferedImage drawn = AvatarImages.drawAvatar(null, "ılgın", "seed", 64);
        assertEquals(accent.getRGB(), drawn.getRGB(8, 8));
        assertEquals(accent.getRGB(), drawn.getRGB(1, 1));
        int white = 0;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) if (drawn.getRGB(x, y) == 0xFFFFFFFF) white++;
        // More than 30 pure white pixels are taken as the drawn initial letter.
        assertTrue(white > 30);
        // Bir fotoğraf kırpılıp kareyi doldurur; çerçeve yine tohum rengindedir.
        BufferedImage photo = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        fill(photo);
        BufferedImage framed = AvatarImages.drawAvatar(photo, "ılgın", "seed", 64);
        assertEquals(0xFF000000 | GREY, framed.getRGB(32, 32));
        assertEquals(accent.getRGB(), framed.getRGB(1, 1));
        // Bloğun dokusu da ilk anda bu yer tutucudur.
        class_2960 id = AvatarRenderer.loadAvatarTexture("tohum", "Bora", "");
        // The argument order differs: loadAvatarTexture takes id, name, url, while drawAvatar
        // takes image, name, seed. Here seed tohum matches id tohum.
        assertEquals(AvatarImages.drawAvatar(null, "Bora", "tohum", 64).getRGB(8, 8), texturePixel(id, 8, 8));
    }

    @Test
    void mapPortraitsAreSplitIntoSizeSquaredMapsOfNearestColours() throws Exception {
        TestHost.start("piramit-insaat");
        CommandRunner runner = new CommandRunner(TestHost.server(), TestHost.world());
        boolean[] ready = {false};
        // Size 2 must yield 2×2 = 4 map items, and the ready callback must fire within one server
        // tick.
        class_1799[] items = AvatarImages.createAvatarItems(runner, "tohum", "Bora", "", 2, () -> ready[0] = true);
        assertEquals(4, items.length);
        TestHost.tick(1);
        assertTrue(ready[0]);
        byte[][] maps = new byte[4][];
        for (int i = 0; i < 4; i++) maps[i] = TestHost.world().method_17891(items[i].method_58694(class_9334.field_49646)).colors;
        // Zemin rengi her parçada aynı bayta, harfin beyazı en açık griye (30) düşer.
        assertEquals(maps[0][20 + 20 * 128], maps[3][100 + 100 * 128]);
        assertNotEquals(30, maps[0][20 + 20 * 128]);
        int letter = 0;
        for (byte[] map : maps) for (byte b : map) if (b == 30) letter++;
        // Across the four maps, more than 100 bytes equal to 30 count as the letter's white.
        assertTrue(letter > 100);
    }
}
