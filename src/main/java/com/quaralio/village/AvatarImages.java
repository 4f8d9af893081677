/*
 * Turns a viewer's profile photo, fetched from the launcher's local HTTP server, into one map item
 * stack or a grid of them, whose pixels are filled in once the photo arrives. createAvatarItems
 * creates the stacks on the calling thread. It then chains fetchAvatar, renderMapColors (which
 * calls drawAvatar and then nearestMapColor for every pixel) and a task passed to
 * runner.server.execute that writes the colors into each map state. initPalette builds the palette
 * arrays once and every later color lookup shares them. Downloads are shared through avatarCache,
 * and failed ones are dropped so they can be retried; a missing photo falls back to a drawn
 * initial.
 */
package com.quaralio.village;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_22;
import net.minecraft.class_2561;
import net.minecraft.class_3620;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

public final class AvatarImages {

    /**
     * Shared by every download; the 3 s connect timeout is paired with the 5 s per-request timeout
     * set in fetchAvatar.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3))
            .build();

    /**
     * Minecraft harita renk paleti: RGB -> harita renk id'si. Profil fotoğrafını
     * en yakın harita rengine eşlemek için kullanılır.
     */
    private static int[] paletteRgb;
    /**
     * Parallel to paletteRgb: the entry at the same index is the id written to the map for that
     * RGB. Both stay null until initPalette runs.
     */
    private static byte[] paletteIds;

    /**
     * Synchronized together with the null check, so only the first caller builds the tables and
     * later calls return at once.
     */
    private static synchronized void initPalette() {
        if (paletteRgb != null) {
            return;
        }
        List<int[]> entries = new ArrayList<>();
        // Walks color indices 1 to 63 and skips those where method_38479 gives null or
        // field_16008. For each class_6594 value it adds one entry, pairing the RGB from
        // method_15820 (alpha bits masked off) with the id from method_38481.
        for (int i = 1; i < 64; i++) {
            class_3620 base = class_3620.method_38479(i);
            if (base == null || base == class_3620.field_16008) {
                continue;
            }
            for (class_3620.class_6594 brightness : class_3620.class_6594.values()) {
                int rgb = base.method_15820(brightness) & 0xFFFFFF;
                entries.add(new int[]{rgb, base.method_38481(brightness)});
            }
        }
        // Copies the collected pairs into two flat arrays, so the per-pixel search in
        // nearestMapColor scans primitives only.
        paletteRgb = new int[entries.size()];
        paletteIds = new byte[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            paletteRgb[i] = entries.get(i)[0];
            paletteIds[i] = (byte) entries.get(i)[1];
        }
    }

    /** RGB rengin en yakın harita renk id'sini bulur (ağırlıklı Öklid). */
    private static byte nearestMapColor(int rgb) {
        // Requires initPalette to have run. The shifts and masks drop the alpha, so a transparent
        // pixel is matched by its RGB alone.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int bestIndex = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < paletteRgb.length; i++) {
            int p = paletteRgb[i];
            long dr = r - ((p >> 16) & 0xFF);
            long dg = g - ((p >> 8) & 0xFF);
            long db = b - (p & 0xFF);
            // Green is weighted most and red least. Example: 0x102030 against palette black gives
            // dr=16, dg=32, db=48, so the distance is 2*256 + 4*1024 + 3*2304 = 11520.
            long distance = 2 * dr * dr + 4 * dg * dg + 3 * db * db;
            // Strict less-than means the earliest palette entry wins a tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }
        return paletteIds[bestIndex];
    }

    private AvatarImages() {
    }

    /**
     * Profil fotoğrafından (/avatar/ URL'i) bir FİZİKSEL HARİTA eşyası üretir.
     * Arka planda indirilir (ana thread bloklanmaz), harita renkleri yüklenince
     * eşya içeriği güncellenir. İndirme başarısızsa varsayılan avatar çizilir.
     */
    public static class_1799 createAvatarItem(CommandRunner runner, String viewerId, String name,
                                              String avatarUrl, Runnable onContentReady) {
        // With size 1 the array has a single element, so index 0 is the only stack.
        return createAvatarItems(runner, viewerId, name, avatarUrl, 1, onContentReady)[0];
    }

    /**
     * size*size adet harita eşyası üretir (tek resim büyük boyuttan
     * parçalanır). size=1 ise tek harita döner.
     */
    public static class_1799[] createAvatarItems(CommandRunner runner, String viewerId, String name,
                                                 String avatarUrl, int size, Runnable onContentReady) {
        // Built here on the calling thread, so the palette exists before any background rendering
        // calls nearestMapColor.
        initPalette();
        // Sizes below 1 become 1. The stacks are laid out row by row, at index y*mapSize+x.
        int mapSize = Math.max(1, size);
        class_1799[] stacks = new class_1799[mapSize * mapSize];
        class_9209[] ids = new class_9209[mapSize * mapSize];
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = class_1806.method_8005(runner.level, 0, 0, (byte) 0, false, false);
            stacks[i].method_57379(class_9334.field_49631,
                    class_2561.method_43470(CommandRunner.trimName(name)));
            // The later server task uses the id read back from each stack to find that map's
            // state, so ids stays index-aligned with stacks.
            ids[i] = stacks[i].method_58694(class_9334.field_49646);
        }
        // If the fetch completes asynchronously, rendering runs on the completing thread; if a
        // cached future is already done, thenApply runs it right here. Only the writes to map
        // state are moved onto the server thread, through execute.
        fetchAvatar(viewerId, avatarUrl)
                .thenApply(image -> renderMapColors(image, name, viewerId, mapSize))
                .thenAccept(colors -> runner.server.execute(() -> {
                    int width = 128 * mapSize;
                    for (int y = 0; y < mapSize; y++) {
                        for (int x = 0; x < mapSize; x++) {
                            // A tile whose state is not found is left blank while the other tiles
                            // are still filled.
                            class_22 state = runner.level.method_17891(ids[y * mapSize + x]);
                            if (state == null) {
                                continue;
                            }
                            for (int py = 0; py < 128; py++) {
                                for (int px = 0; px < 128; px++) {
                                    // Each tile is a 128x128 window of one large row-major image.
                                    // Example with mapSize 2: tile x=1, y=0, pixel (5,3) reads
                                    // colors[(128+5) + 3*256] = colors[901].
                                    state.method_32365(px, py, colors[(x * 128 + px)
                                            + (y * 128 + py) * width]);
                                }
                            }
                        }
                    }
                    // Runs once, on the server thread, after every tile is written; null means the
                    // caller wants no notice.
                    if (onContentReady != null) {
                        onContentReady.run();
                    }
                }));
        return stacks;
    }

    /** Görseli (size*128)x(size*128) kareye çizip her pikseli en yakın harita rengine eşler. */
    private static byte[] renderMapColors(BufferedImage image, String name, String seed, int size) {
        // One 128-pixel side per map tile. The result is row-major with index x + y*pixels, the
        // layout that createAvatarItems indexes into.
        int pixels = 128 * size;
        BufferedImage drawn = drawAvatar(image, name, seed, pixels);
        byte[] colors = new byte[pixels * pixels];
        for (int y = 0; y < pixels; y++) {
            for (int x = 0; x < pixels; x++) {
                colors[x + y * pixels] = nearestMapColor(drawn.getRGB(x, y));
            }
        }
        return colors;
    }

    /**
     * Keyed by viewerId|avatarUrl. The value is the in-flight or finished download, so concurrent
     * callers for the same key share one request.
     */
    private static final Map<String, CompletableFuture<BufferedImage>> avatarCache
            = new ConcurrentHashMap<>();

    /** Profil fotoğrafı (launcher'ın /avatar/ yolu) indirilip ÖNBELLEKLENIR. */
    public static CompletableFuture<BufferedImage> fetchAvatar(String viewerId, String avatarUrl) {
        // Only launcher-relative /avatar/ paths are fetched. Anything else, including null,
        // completes with null, and drawAvatar then paints the initial.
        if (avatarUrl == null || !avatarUrl.startsWith("/avatar/")) {
            return CompletableFuture.completedFuture(null);
        }
        String cacheKey = viewerId + "|" + avatarUrl;
        CompletableFuture<BufferedImage> avatar = avatarCache.computeIfAbsent(cacheKey, key -> {
            // With no launcher info the result is null, which the removal step below also clears
            // from the cache.
            LauncherBridge.BridgeInfo info = LauncherBridge.getCurrentInfo();
            if (info == null) {
                return CompletableFuture.completedFuture(null);
            }
            // The avatar path is appended to a loopback URL on the port the launcher reported.
            HttpRequest request = HttpRequest.newBuilder(
                            URI.create("http://127.0.0.1:" + info.port() + avatarUrl))
                    .timeout(Duration.ofSeconds(5))
                    .build();
            return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                    .thenApply(response -> {
                        try {
                            // Non-200 responses give null, and ImageIO.read also returns null when
                            // no reader recognizes the bytes. exceptionally turns transport errors
                            // into null, so callers only ever get an image or null.
                            return response.statusCode() == 200
                                    ? ImageIO.read(new ByteArrayInputStream(response.body()))
                                    : null;
                        } catch (Exception e) {
                            return null;
                        }
                    })
                    .exceptionally(exception -> null);
        });
        // Alınamayan fotoğraf önbellekte kalmaz; sonraki istek yeniden dener.
        avatar.thenAccept(image -> {
            // The two-argument remove only drops this exact future, so a newer retry stored under
            // the same key is left alone.
            if (image == null) avatarCache.remove(cacheKey, avatar);
        });
        return avatar;
    }

    /**
     * Fotoğrafı size x size kareye çizer; fotoğraf yoksa adın baş harfini renkli
     * zemine yazar. Etrafına seed'den türeyen renkte çerçeve çizer.
     */
    public static BufferedImage drawAvatar(BufferedImage source, String name, String seed, int size) {
        // ARGB canvas; renderMapColors later reads only the RGB part of each pixel.
        BufferedImage canvas = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // The hue comes from the seed's hash modulo 360, so the same seed always gets the same
        // accent; a null seed hashes as the empty string.
        Color accent = Color.getHSBColor(
                Math.abs(((seed == null ? "" : seed)).hashCode()) % 360 / 360f, 0.65f, 0.85f);

        if (source != null) {
            // Kareye ortalayarak (crop) çiz.
            int w = source.getWidth();
            int h = source.getHeight();
            // Crops the largest centered square. Example: a 200x100 photo gives s=100 and the
            // source rectangle x 50..150, y 0..100, scaled to size x size.
            int s = Math.min(w, h);
            g.drawImage(source, 0, 0, size, size,
                    (w - s) / 2, (h - s) / 2, (w - s) / 2 + s, (h - s) / 2 + s, null);
        } else {
            g.setColor(accent);
            g.fillRect(0, 0, size, size);
            g.setColor(Color.WHITE);
            // The font size is 55% of the side and the baseline sits at 70% of it; the glyph is
            // centered horizontally by its measured width.
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, (int) (size * 0.55)));
            String letter = name == null || name.isBlank()
                    ? "?" : name.substring(0, 1).toUpperCase(Locale.forLanguageTag("tr"));
            int letterWidth = g.getFontMetrics().stringWidth(letter);
            g.drawString(letter, (int) (size / 2.0 - letterWidth / 2.0), (int) (size * 0.7));
        }
        // Kare çerçeve.
        float strokeWidth = Math.max(2f, size / 32f);
        g.setStroke(new BasicStroke(strokeWidth));
        g.setColor(accent);
        g.drawRect((int) (strokeWidth / 2), (int) (strokeWidth / 2),
                (int) (size - strokeWidth), (int) (size - strokeWidth));
        // Releases the graphics context; the returned canvas stays usable.
        g.dispose();
        return canvas;
    }

}
