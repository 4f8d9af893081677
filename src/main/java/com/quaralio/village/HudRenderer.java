/*
 * Draws a heads-up overlay by painting each panel with Java2D into an offscreen ARGB image,
 * copying that image into a texture, and blitting the texture each frame. renderHud is the entry
 * point. It derives uiScale from the physical screen size, then lays out the logo, leaderboard,
 * effect cards, summary line, gift notifications, chat feed and world map. Each of these goes
 * through renderSprite, which repaints and re-uploads only when a content key changes. Fonts, the
 * processed logo, both caches and uiScale are shared static state: painters read boldFont and
 * regularFont, and scaled() reads uiScale, so fonts must be loaded and uiScale set before any
 * painter runs. The title banner is drawn last, with the game's own text renderer in GUI
 * coordinates rather than as a sprite.
 */
package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralio.mod.QuaralioMod;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_9779;

/**
 * Quaralio HUD'unu Java2D ile çizer, sonuçları dokulara yükler ve ekrana basar.
 *
 * Ekranda şunlar vardır:
 * - Sol üstte logo, sağ üstte skor tablosu.
 * - Üstte aktif etkilenim kartları ve altında etkileşim özeti.
 * - Solda hediye bildirimleri, sol altta mesaj akışı.
 * - Ayara göre konumlanan dünya haritası ve ortada büyük başlık.
 */
public final class HudRenderer {
    /**
     * Shared palette for every painter; the alpha values make panels translucent, e.g. 214 of 255
     * is about 84% opaque.
     */
    static final Color panelColor = new Color(26, 19, 31, 214);
    static final Color cardColor = new Color(16, 12, 22, 230);
    static final Color borderColor = new Color(255, 255, 255, 34);
    static final Color accentColor = new Color(201, 245, 69); // limon yeşili vurgu
    static final Color accentDarkColor = new Color(146, 214, 40);
    static final Color goldColor = new Color(255, 209, 148); // krem altın
    static final Color textColor = Color.WHITE;
    static final Color mutedTextColor = new Color(196, 188, 208);
    static final Color inkColor = new Color(10, 18, 16);

    /**
     * Both fonts stay null until loadFonts runs; renderHud tests boldFont for null to trigger that
     * load on the first frame. On failure both point to one bold sans-serif fallback.
     */
    private static Font boldFont;
    private static Font regularFont;
    /**
     * Keyed by slot name such as "tablo", "kart0" or "hediye2"; each entry owns one texture that
     * is reused and overwritten across frames.
     */
    private static final Map<String, HudSprite> spriteCache = new HashMap<>();
    /**
     * Set at the start of every renderHud call and read by scaled(); it is also part of every
     * sprite cache key, so a change forces all sprites to repaint.
     */
    private static float uiScale = 1f;
    /**
     * Holds the output of prepareLogo; stays null when the logo resource is absent, in which case
     * drawLogo paints nothing.
     */
    private static java.awt.image.BufferedImage logoImage;
    /**
     * Keyed only by target side length, not by source image, so every request for a given size
     * returns the image first built for that size.
     */
    private static final Map<Integer, java.awt.image.BufferedImage> scaledImageCache = new HashMap<>();
    /**
     * A 1x1 image whose only job is to supply a Graphics2D for text measurement outside any
     * painter.
     */
    private static final java.awt.image.BufferedImage scratchImage =
            new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);

    private HudRenderer() {
    }

    /**
     * Runs once per frame and does all layout in physical pixels; the sprite draws are bracketed
     * by a matrix push/pop and followed by the title banner.
     */
    public static void renderHud(class_332 guiGraphics, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        // Nothing is drawn when the controller has no game or when either of the two client-side
        // checks fails.
        if (GameController.getGame() == null || minecraft.field_1690.field_1842 || minecraft.field_1687 == null) {
            return;
        }
        if (boldFont == null && !loadFonts()) {
            return;
        }

        // The GUI scale is at least 1, so the later 1/guiScale is never a division by zero;
        // multiplying the GUI size by it gives the physical pixel size.
        int guiScale = Math.max(1, minecraft.method_22683().method_4495());
        int screenW = guiGraphics.method_51421() * guiScale;
        int screenH = guiGraphics.method_51443() * guiScale;
        // The smaller of the height ratio and the boosted width ratio wins, clamped to 0.55..2.0.
        // 1920x1080 gives min(1.0, 1.15) = 1.0; 2560x1440 gives 1.333; 1600x1080 gives min(1.0,
        // 0.958) = 0.958, so width limits.
        uiScale = Math.max(0.55f, Math.min(2.0f, Math.min(screenH / 1080.0f, (screenW / 1920.0f) * 1.15f)));
        long now = System.currentTimeMillis();

        // Sprite'lar fiziksel piksel boyutunda çizilir; GUI ölçeği burada geri alınır.
        guiGraphics.method_51448().pushMatrix();
        // After this scale, a sprite N pixels wide covers N physical pixels. The finally block
        // pops the matrix even if a painter or upload throws.
        guiGraphics.method_51448().scale(1f / guiScale, 1f / guiScale);
        try {
            int margin = scaled(24f);

            // Logo çerçevesiz, tek başına çizilir.
            int logoSize = scaled(84f);
            // Drawn 6 px up and left because drawLogo paints the image with a 6 px inner pad, so
            // the visible logo lands exactly at the margin. The key never changes, so only size or
            // uiScale trigger a repaint.
            blitSprite(guiGraphics, renderSprite("logo", "logo", logoSize, logoSize, HudRenderer::drawLogo), margin - scaled(6f), margin - scaled(6f), 1f);
            int leftStackBottom = margin + logoSize - scaled(6f);

            // Liderlik tablosu üst hizada sağ kenara yapışır; görünürlüğe göre kayarak girer.
            List<Map.Entry<String, Integer>> sidebarLines = HudState.topScores(6);
            // Height is a 64 px header, plus 42 px per row, plus 20 px; six rows at scale 1 give
            // 336. The content key embeds the list's text form, so any name or score change
            // repaints.
            int sidebarWidth = scaled(330f);
            float sidebarFade = ModConfig.updateFade();
            boolean sidebarVisible = !sidebarLines.isEmpty() && sidebarFade > 0.01f;
            if (sidebarVisible) {
                HudSprite sprite = renderSprite("tablo", HudState.sidebarTitle + sidebarLines + HudState.isRankedObjective(),
                        sidebarWidth, scaled(64f) + sidebarLines.size() * scaled(42f) + scaled(20f),
                        (g, w, h) -> drawLeaderboard(g, w, h, sidebarLines));
                // At full fade the slide is 0. At fade 0.5, easeOut gives 0.875, so the panel sits
                // 0.125 * (330 + 24) = 44 px to the right, off its resting place.
                int slide = (int) ((1f - easeOut(sidebarFade)) * (sidebarWidth + margin));
                blitSprite(guiGraphics, sprite, screenW - margin - sidebarWidth + slide, margin, sidebarFade);
            }

            // Boss listesi
            List<HudState.BossBar> activeBars;
            int bossAreaLeft = 0;
            // Copies the bars while holding the map's monitor, so the loop below iterates a
            // private list instead of the shared map.
            synchronized (HudState.bossBars) {
                activeBars = new ArrayList<>(HudState.bossBars.values());
                if (sidebarVisible) {
                    bossAreaLeft = sidebarWidth + margin;
                }
            }
            // The card box spans from the larger of the logo edge and the sidebar width, mirrored
            // on the right. Example at 1920 wide with the sidebar shown: boxLeft = 354 + 20 = 374,
            // boxRight = 1546.
            int boxLeft = Math.max(margin + logoSize, bossAreaLeft) + scaled(20f);
            int boxRight = screenW - boxLeft;
            // Using at least one column keeps the division below defined when there are no bars;
            // with no bars the card loop simply does nothing.
            int columns = Math.max(1, activeBars.size());
            int y = margin;
            // If the cards cannot each get 380 px plus 16 px gaps, the row drops under the logo
            // and uses the full width. Four bars need 1568 px, which exceeds 1172 and triggers
            // this branch.
            if (boxRight - boxLeft < columns * scaled(380f) + (columns - 1) * scaled(16f)) {
                boxLeft = margin;
                boxRight = screenW - margin;
                y = leftStackBottom + scaled(8f);
            }
            int availableWidth = boxRight - boxLeft;
            int gap = scaled(16f);
            // Cards are capped at 500 px when several share the row, or 640 px for a single card.
            // Two cards in 1172 px get min(500, 578) = 500, and startX = 374 + (1172 - 1016) / 2 =
            // 452.
            int cardWidth = Math.min(columns > 1 ? scaled(500f) : scaled(640f),
                    (availableWidth - (columns - 1) * gap) / columns);
            int totalCardsWidth = columns * cardWidth + (columns - 1) * gap;
            int startX = boxLeft + (availableWidth - totalCardsWidth) / 2;

            // Etkilenim kartları yan yana ortalanır.
            int rowBottom = y;
            for (int i = 0; i < activeBars.size(); i++) {
                HudState.BossBar bar = activeBars.get(i);
                String safeName = stripEmoji(bar.name);
                // Clamped to 0..1, and the max is floored at 1 to avoid division by zero. The key
                // rounds progress to 1/400 steps: 37 of 200 gives 0.185, keyed as 74, so smaller
                // changes reuse the cached sprite.
                double progress = Math.max(0.0, Math.min(1.0, bar.value / (double) Math.max(1, bar.max)));
                // The slot key depends only on the position, so the i-th card always reuses
                // texture slot i whatever bar occupies it.
                HudSprite kartSprite = renderSprite("kart" + i,
                        safeName + "|" + Math.round(progress * 400) + "|" + bar.color + "|" + cardWidth,
                        cardWidth, scaled(92f), (g, w, h) -> drawBossBarCard(g, w, h, safeName, progress, bar.color));
                blitSprite(guiGraphics, kartSprite, startX + i * (cardWidth + gap), y, 1f);
                rowBottom = y + kartSprite.height;
            }

            // Kartların altında etkileşim özet satırı.
            String summary = getSummaryText();
            // The summary is shown only when there is text and at least one card to sit under.
            if (!summary.isEmpty() && !activeBars.isEmpty()) {
                // measureText applies scaled() to the 18 px size itself, so the raw size is
                // passed; 60 px is added for padding and the width is capped to the card row.
                int summaryWidth = Math.min(availableWidth, measureText(regularFont, 18f, summary) + scaled(60f));
                HudSprite summarySprite = renderSprite("kural", summary, summaryWidth, scaled(40f),
                        (g, w, h) -> drawRuleBar(g, w, h, summary));
                blitSprite(guiGraphics, summarySprite, boxLeft + (availableWidth - Math.min(summarySprite.width, availableWidth)) / 2,
                        rowBottom + scaled(12f), 1f);
                rowBottom = rowBottom + scaled(12f) + summarySprite.height;
            }
            // If the cards dropped below the logo (y > margin), the gift stack starts under the
            // cards and summary. Otherwise it starts just under the logo, never higher than
            // leftStackBottom + 10.
            y = Math.max(leftStackBottom + scaled(10f), y > margin ? rowBottom + scaled(16f) : leftStackBottom + scaled(10f));

            // Hediye bildirimleri solda alt alta dizilir.
            int index = 0;
            // Only entries younger than 7 s are drawn, and at most three of them, because index
            // advances only for entries that are actually drawn.
            for (HudState.TitleEntry entry : HudState.giftCards) {
                long age = now - entry.addedAt();
                if (age > 7000L || index > 2) {
                    continue;
                }
                // addedAt is part of the key, so a new gift with identical text still gets a fresh
                // paint. Cards with an effect label are 140 px tall to fit the badge, otherwise 88
                // px.
                HudSprite notification = renderSprite("hediye" + index++,
                        entry.title() + entry.subtitle() + entry.amount() + entry.effectLabel() + entry.addedAt(),
                        scaled(400f), entry.effectLabel().isEmpty() ? scaled(88f) : scaled(140f),
                        (g, w, h) -> drawGiftCard(g, w, h, entry));
                // Slides in from 80 px left over 320 ms. At 160 ms, easeOut(0.5) = 0.875, so the
                // card is 10 px short of its resting x.
                float appear = easeOut(Math.min(1f, age / 320f));
                // Fades in over the first 200 ms and out over the last 600 ms; at age 6700 the
                // alpha is (7000 - 6700) / 600 = 0.5.
                blitSprite(guiGraphics, notification, margin + (int) ((1f - appear) * -scaled(80f)), y,
                        fadeProgress(age, 7000L));
                y += notification.height + scaled(12f);
            }

            // The chat feed grows upward from 110 px above the bottom edge.
            int bannerY = screenH - scaled(110f);
            // Akış mesajları alttan yukarı doğru dizilir.
            int idx = 0;
            for (HudState.ChatEntry chatEntry : HudState.chatMessages) {
                long age = now - chatEntry.time();
                // At most five messages (idx 0..4), each younger than 9 s.
                if (age > 9000L || idx > 4) {
                    continue;
                }
                String phrase = stripEmoji(chatEntry.message().getString());
                // Panel width is the text width plus 60 px padding, capped at 760 px; longer text
                // is cut with an ellipsis by drawTextPanel.
                int w = Math.min(scaled(760f), measureText(boldFont, 19f, phrase) + scaled(60f));
                HudSprite phraseSprite = renderSprite("akis" + idx++, phrase, w, scaled(42f),
                        (g, cw, ch) -> drawTextPanel(g, cw, ch, phrase, textColor, borderColor, scaled(19f), false));
                // The height is subtracted before the blit, so each newer-listed message sits
                // above the previous one, with an 8 px gap.
                bannerY -= phraseSprite.height;
                blitSprite(guiGraphics, phraseSprite, margin, bannerY, fadeProgress(age, 9000L));
                bannerY -= scaled(8f);
            }

            // Dünya haritası; konum ve boyut ayarlardan okunur.
            int[] tiles = HudState.mapTiles;
            int mapW = HudState.mapWidth;
            int mapH = HudState.mapHeight;
            String mapPos = getConfigText("haritaKonum", "sagalt");
            // The map is drawn only when the tile count matches width times height and the
            // position setting is not "kapali".
            if (tiles != null && mapW > 0 && tiles.length == mapW * mapH && !"kapali".equals(mapPos)) {
                // Box width is a percentage of the screen, clamped to 15..50 with a default of 27;
                // at 1920 px wide that gives 518 px.
                int mapBoxW = screenW * Math.max(15, Math.min(50, getConfigInt("haritaBoyut", 27))) / 100;
                // The height keeps the tile aspect ratio for the inner width (box minus 20) and
                // adds 52 px for the header and padding; a square map in a 518 px box is 550 px
                // tall.
                int mapBoxH = (int) ((mapBoxW - scaled(20f)) * (double) mapH / mapW) + scaled(52f);
                // The content key holds only HudState.mapRevision, so the map is redrawn when
                // that value, the size or uiScale changes. Changing the tiles alone does not
                // trigger a redraw.
                HudSprite mapSprite = renderSprite("harita", "h" + HudState.mapRevision, mapBoxW, mapBoxH,
                        (g, w, h) -> drawWorldMap(g, w, h, tiles, mapW, mapH));
                // A "sol" prefix pins the map left and an "ust" suffix pins it top. Top placement
                // adds 110 px to clear the logo; the default "sagalt" puts it bottom right.
                int mapX = mapPos.startsWith("sol") ? margin : screenW - margin - mapBoxW;
                int mapY = mapPos.endsWith("ust") ? margin + scaled(110f) : screenH - margin - mapBoxH;
                blitSprite(guiGraphics, mapSprite, mapX, mapY, 1f);
            }
        } finally {
            guiGraphics.method_51448().popMatrix();
        }

        // Called after popMatrix, so the banner works in GUI coordinates rather than physical
        // pixels.
        renderTitleBanner(guiGraphics, minecraft, now);
    }

    /** Ekranın üst-orta kısmında ölçekli başlık ve alt başlığı giriş/çıkış geçişiyle çizer. */
    private static void renderTitleBanner(class_332 pg, class_310 mc, long nowMs) {
        // titleExpiry is an absolute time in milliseconds; once it has passed, nothing is drawn.
        if (nowMs >= HudState.titleExpiry) {
            return;
        }
        long msLeft = HudState.titleExpiry - nowMs;
        // elapsed is the time shown so far, assuming titleStay is the full display time in ms.
        long elapsed = HudState.titleStay - msLeft;
        // Fades in over 200 ms and out over the final 450 ms. With titleStay 3000 and 300 ms left,
        // elapsed is 2700 and visibility is min(13.5, 0.667) = 0.667.
        float visibility = Math.max(0f, Math.min(1f, Math.min(elapsed / 200f, msLeft / 450f)));
        if (visibility < 0.03f) {
            return;
        }
        class_327 font = mc.field_1772;
        int screenW = pg.method_51421();
        int screenH = pg.method_51443();
        class_5250 title = class_2561.method_43470(HudState.titleText)
                .method_27692(class_124.field_1067);
        class_5250 sub = class_2561.method_43470(HudState.subtitle);
        // The configured size is a percentage, default 100, clamped to 0.4..1.5 as a multiplier.
        float configuredScale = Math.max(0.4f, Math.min(1.5f, getConfigInt("baslikBoyut", 100) / 100f));
        // Up to 4x the configured scale, but shrunk so the title fits 84% of the screen width. A
        // 150 px title on a 480 px GUI gets 403.2 / 150 = 2.69.
        float titleScale = Math.min(4.0f * configuredScale, (screenW * 0.84f) / Math.max(1, font.method_27525(title)));
        float subScale = Math.min(2.0f * configuredScale, (screenW * 0.80f) / Math.max(1, font.method_27525(sub)));
        // Grows from 92% to full size over the first 220 ms, giving a short pop-in.
        float popEase = 0.92f + 0.08f * Math.min(1f, elapsed / 220f);
        // Visibility becomes the alpha byte of an ARGB color. The RGB part comes from paletteColor
        // or white.
        int alphaBits = Math.round(visibility * 255f) << 24;
        int titleColor = paletteColor(HudState.titleColor).getRGB() & 0xFFFFFF;
        titleColor |= alphaBits;
        float centerY = screenH * 0.34f;
        pg.method_51448().pushMatrix();
        // Translating to the anchor point and then scaling means the text is drawn centered at
        // minus half its width and height in scaled units.
        pg.method_51448().translate(screenW / 2f, centerY);
        pg.method_51448().scale(titleScale * popEase, titleScale * popEase);
        int tw = font.method_27525(title);
        pg.method_51439(font, title, -tw / 2, -font.field_2000 / 2, titleColor, true);
        pg.method_51448().popMatrix();
        if (!HudState.subtitle.isEmpty()) {
            pg.method_51448().pushMatrix();
            // The subtitle's top sits half the scaled title height below the center plus 6 px; its
            // own center is then half its scaled height lower.
            float subTop = centerY + font.field_2000 * titleScale * popEase * 0.5f + 6f;
            pg.method_51448().translate(screenW / 2f, subTop + font.field_2000 * subScale * 0.5f);
            pg.method_51448().scale(subScale, subScale);
            int sw = font.method_27525(sub);
            pg.method_51439(font, sub, -sw / 2, -font.field_2000 / 2, 0xFFFFFF | alphaBits, true);
            pg.method_51448().popMatrix();
        }
    }

    /**
     * Logoyu hazırlar: iç bölgedeki yeşil pikseller kendi renginde, alfa yeşil tonuna göre
     * kısılarak kalır; yeşil olmayan pikseller yarı saydam koyu tona boyanır; kenar bandındaki
     * yeşil pikseller atılır.
     */
    private static java.awt.image.BufferedImage prepareLogo(
            java.awt.image.BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The border band is 12% of the width and is applied to both axes; a 512 px image gets a
        // 61 px band.
        int inset = Math.round(w * 0.12f);
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = source.getRGB(x, y);
                int a = argb >>> 24;
                // Fully transparent source pixels are skipped, so they stay transparent in the new
                // image.
                if (a == 0) {
                    continue;
                }
                int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                boolean insideCore = x > inset && x < w - inset && y > inset && y < h - inset;
                // Yeşil kanalı baskın pikseller
                boolean greenDominant = g > 40 && g - b > 30 && g >= r;
                if (insideCore && greenDominant) {
                    // m rises from 0 at green 20 to 1 at green 140, and alpha is scaled by 0.55 +
                    // 0.45m; green 80 keeps 77.5% of its alpha.
                    float m = Math.min(1f, (g - 20f) / 120f);
                    out.setRGB(x, y, (Math.round(a * (0.55f + 0.45f * m)) << 24)
                            | (argb & 0xFFFFFF));
                } else if (!greenDominant) {
                    // Non-green pixels keep 55% of their alpha with a fixed dark RGB. Green pixels
                    // in the border band match neither branch and are left transparent.
                    out.setRGB(x, y, Math.round(a * 0.55f) << 24 | 0x0E1410);
                }
            }
        }
        return out;
    }

    /** Logoyu sprite ölçüsüne bozmadan ölçekleyip şeffaf halde çizer. */
    private static void drawLogo(Graphics2D g2, int w, int h) {
        int pad = scaled(6f);

        if (logoImage != null) {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            // The logo is scaled to a square of the sprite width minus both pads; the sprite
            // height is not used for sizing.
            g2.drawImage(scaleImage(logoImage, w - pad * 2), pad, pad, null);
        }
    }

    private static void blitSprite(class_332 guiGraphics, HudSprite sprite, int x, int y, float alpha) {
        // Null sprites, sprites without a location and alpha at or below 0.01 are skipped before
        // any draw call.
        if (sprite == null || sprite.location == null || alpha <= 0.01f) return;
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        // Alpha goes into the top byte of a white tint so colors stay unchanged; alpha 0.5 gives
        // 128, i.e. 0x80FFFFFF.
        guiGraphics.method_25291(class_10799.field_56883, sprite.location, x, y,
                0f, 0f, sprite.width, sprite.height, sprite.width, sprite.height, (a << 24) | 0xFFFFFF);
    }

    /**
     * Returns the cached sprite untouched when contentKey, size and uiScale all match the last
     * paint. Otherwise it repaints into a fresh image of at least 8x8 px and uploads it.
     */
    private static HudSprite renderSprite(String spriteKey, String contentKey, int width, int height, Painter painter) {
        HudSprite sprite = spriteCache.computeIfAbsent(spriteKey, ignored -> new HudSprite());
        String key = contentKey + "|" + width + "|" + height + "|" + uiScale;
        if (key.equals(sprite.key)) {
            return sprite;
        }
        int imageWidth = Math.max(8, width);
        int imageHeight = Math.max(8, height);
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // A painter exception is logged at debug level only. The partly painted image is still
        // uploaded and its key stored, so it is not retried until the content key changes.
        try {
            painter.ciz(graphics, imageWidth, imageHeight);
        } catch (Exception e) {
            QuaralioMod.LOGGER.debug("Quaralio HUD çizim: {}", e.toString());
        }
        graphics.dispose();
        uploadSprite(sprite, spriteKey, image);
        sprite.key = key;
        return sprite;
    }

    private static void uploadSprite(HudSprite sprite, String spriteKey, BufferedImage image) {
        class_310 minecraft = class_310.method_1551();
        int width = image.getWidth();
        int height = image.getHeight();
        // The texture object is replaced only when the image size changes, and the old one is
        // closed first; same-size repaints overwrite the existing texture.
        if (sprite.texture == null || sprite.width != width || sprite.height != height) {
            if (sprite.texture != null) {
                sprite.texture.close();
            }
            sprite.texture = new class_1043(() -> "quaralio-hud-" + spriteKey, width, height, false);
            // Each spriteKey maps to one fixed location, "quaralio:hud/<spriteKey>", so slot keys
            // such as "kart0" or "hediye1" reuse one texture each.
            sprite.location = class_2960.method_60655("quaralio", "hud/" + spriteKey);
            minecraft.method_1531().method_4616(sprite.location, sprite.texture);
            sprite.width = width;
            sprite.height = height;
        }
        class_1011 nativeImage = sprite.texture.method_4525();
        // Every pixel of the texture's image is rewritten from the ARGB array, so nothing from the
        // previous content remains.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nativeImage.method_61941(x, y, pixels[y * width + x]);
            }
        }
        sprite.texture.method_4524();
    }

    /** Yuvarlak köşeli saydam paneli çizer: ince kenar ve yumuşak gölge. */
    private static void drawPanel(Graphics2D g2, int w, int h, int arc, Color fill, Color stroke, float strokeW) {
        // Gölge (hafif, çerçeve değil)
        for (int i = 4; i >= 1; i--) {
            g2.setColor(new Color(0, 0, 0, 10));
            g2.fill(new RoundRectangle2D.Float(scaled(6f) - i, scaled(6f) - i + scaled(2f),
                    w - scaled(12f) + i * 2, h - scaled(12f) + i * 2, arc + i, arc + i));
        }
        // The body is inset 6 px so the shadow rings fit inside the sprite bounds.
        int inset = scaled(6f);
        RoundRectangle2D.Float body = new RoundRectangle2D.Float(inset, inset, w - inset * 2, h - inset * 2, arc, arc);
        // Vertical gradient from the fill brightened by 10 at the top to the plain fill at the
        // bottom.
        g2.setPaint(new GradientPaint(0, inset, brighten(fill, 10), 0, h - inset, fill));
        g2.fill(body);
        if (stroke != null) {
            g2.setStroke(new BasicStroke(strokeW));
            g2.setColor(stroke);
            // The stroke rectangle is inset by half the stroke width so the whole line falls
            // inside the body edge.
            g2.draw(new RoundRectangle2D.Float(inset + strokeW / 2f, inset + strokeW / 2f,
                    w - inset * 2 - strokeW, h - inset * 2 - strokeW, arc, arc));
        }
    }

    private static void drawHeaderBar(Graphics2D g2, int w, int h, String summary) {
        Font brandFont = boldFont.deriveFont((float) scaled(21f));
        Font msgFont = regularFont.deriveFont((float) scaled(18f));
        // Bar width is the logo slot plus the brand text plus the summary plus padding, then
        // capped at the sprite width.
        int barW = scaled(64f) + g2.getFontMetrics(brandFont).stringWidth("Quaralio")
                + scaled(14f) + g2.getFontMetrics(msgFont).stringWidth(summary) + scaled(24f);
        barW = Math.min(w, barW);
        drawPanel(g2, barW, h, h - scaled(12f), cardColor, borderColor, 1.2f);

        // Logo
        int pad = scaled(6f);
        int size = h - pad * 2 - scaled(8f);
        if (logoImage != null) {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.drawImage(scaleImage(logoImage, size), pad + scaled(4f), pad + scaled(4f), null);
        }

        float x = pad + scaled(4f) + size + scaled(12f);
        // drawText returns the drawn width, so x advances past "Quaralio" plus a 12 px gap before
        // the summary.
        x += drawText(g2, "Quaralio", brandFont, textColor, x, h / 2f, 0f) + scaled(12f);
        drawText(g2, summary, msgFont, mutedTextColor, x, h / 2f, 0f);
    }

    /** Aktif boss bar'ı kart olarak çizer: isim, ek bilgi ve ince doluluk çubuğu. */
    private static void drawBossBarCard(Graphics2D g2, int w, int h, String name, double progress, String barColor) {
        drawPanel(g2, w, h, scaled(26f), panelColor, borderColor, 1.2f);
        int margin = scaled(6f);
        int inset = margin + scaled(20f);

        // İsim "·" ile bölünür: ilk parça sola, kalanı sağa yazılır.
        String title = name;
        String detail = "";
        // Splits at the first dot with its spaces; any remaining dots are widened. "Zombi · 3
        // kalan · 10s" gives title "Zombi" and detail "3 kalan  ·  10s".
        String[] split = name.split("\\s*·\\s*", 2);
        if (split.length == 2) {
            title = split[0];
            detail = split[1].replaceAll("\\s*·\\s*", "  ·  ");
        }
        Font titleFont = boldFont.deriveFont((float) scaled(23f));
        Font percentFont = boldFont.deriveFont((float) scaled(19f));
        int titleWidth = g2.getFontMetrics(titleFont).stringWidth(title);
        drawText(g2, title, titleFont, goldColor, inset, margin + scaled(30f), 0f);
        if (!detail.isEmpty()) {
            // The detail is cut to the space right of the title and drawn right-aligned at the
            // inner edge.
            detail = fitText(g2, detail, percentFont, w - inset * 2 - titleWidth - scaled(20f));
            drawText(g2, detail, percentFont, textColor, w - inset, margin + scaled(30f), 1f);
        }

        // Doluluk çubuğu
        int barY = h - margin - scaled(26f);
        int barH = scaled(12f);
        int barW = w - inset * 2;
        g2.setColor(new Color(255, 255, 255, 30));
        g2.fill(new RoundRectangle2D.Float(inset, barY, barW, barH, barH, barH));
        // Fill widths of 0.5 px or less draw nothing. Any larger fill is at least barH wide, so a
        // tiny value still shows a round pill.
        float fillW = (float) (barW * progress);
        if (fillW > 0.5f) {
            Color accent = accentColorFor(barColor);
            // The gradient spans the full bar width, so the color at the fill's end depends on how
            // far progress reaches.
            g2.setPaint(new GradientPaint(inset, 0, accent, inset + barW, 0, brighten(accent, 40)));
            g2.fill(new RoundRectangle2D.Float(inset, barY, Math.max(barH, fillW), barH, barH, barH));
            g2.setColor(new Color(255, 255, 255, 60));
            // A lighter strip over the top half of the fill, inset 2 px, adds a highlight.
            g2.fill(new RoundRectangle2D.Float(inset + 2, barY + 2, Math.max(barH, fillW) - 4f, barH / 2f - 2f, barH / 2f, barH / 2f));
        }
    }

    /** Etkileşim özetini ortalanmış tek satırlık panelde çizer. */
    private static void drawRuleBar(Graphics2D g2, int w, int h, String text) {
        drawPanel(g2, w, h, h - scaled(12f), cardColor, borderColor, 1.2f);
        drawText(g2, text, regularFont.deriveFont((float) scaled(18f)), mutedTextColor,
                w / 2f, h / 2f, .5f);
    }

    /** Oyun ayarını okur; boşsa veya okunamazsa varsayılanı döner. */
    private static String getConfigText(String key, String fallback) {
        // Any exception, including having no game, falls back, as do null and empty values.
        try {
            String value = GameController.getGame().getSetting(key);
            return value == null || value.isEmpty() ? fallback : value;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Tamsayı ayarı okur; geçersiz değerde varsayılanı döner. */
    private static int getConfigInt(String key, int fallback) {
        try {
            // The text is trimmed before parsing; non-numeric text falls back to the default.
            return Integer.parseInt(getConfigText(key, String.valueOf(fallback)).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Harita renklerini başlıklı, yuvarlak köşeli bir panelde çizer. */
    private static void drawWorldMap(Graphics2D g2, int w, int h, int[] colors, int mapW, int mapH) {
        drawPanel(g2, w, h, scaled(22f), panelColor, borderColor, 1.2f);
        int pad = scaled(10f);
        int mapTop = scaled(42f);
        g2.setFont(boldFont.deriveFont((float) scaled(19f)));
        g2.setColor(goldColor);
        g2.drawString("Dünya haritası", pad + scaled(10f), pad + g2.getFontMetrics().getAscent() + scaled(2f));

        // Colors are read as row-major ARGB ints, one per tile.
        BufferedImage map = new BufferedImage(mapW, mapH, BufferedImage.TYPE_INT_ARGB);
        map.setRGB(0, 0, mapW, mapH, colors, 0, mapW);
        // Nearest-neighbour scaling keeps tile edges sharp when the map is enlarged.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // The clip rounds the map's corners; it is cleared afterwards so later drawing on the same
        // graphics is not clipped.
        g2.setClip(new RoundRectangle2D.Float(pad, mapTop, w - pad * 2, h - mapTop - pad, scaled(14f), scaled(14f)));
        g2.drawImage(map, pad, mapTop, w - pad * 2, h - mapTop - pad, null);
        g2.setClip(null);
    }

    private static void drawLeaderboard(Graphics2D g2, int w, int h, List<Map.Entry<String, Integer>> lines) {
        drawPanel(g2, w, h, scaled(26f), panelColor, borderColor, 1.2f);
        int margin = scaled(6f);
        int inset = margin + scaled(20f);

        Font titleFont = boldFont.deriveFont((float) scaled(22f));
        drawText(g2, stripEmoji(HudState.sidebarTitle), titleFont, goldColor, inset, margin + scaled(30f), 0f);

        boolean showMedals = HudState.isRankedObjective();
        Font rowFont = boldFont.deriveFont((float) scaled(19f));
        Font valueFont = boldFont.deriveFont((float) scaled(19f));
        for (int i = 0; i < lines.size(); i++) {
            // Rows start 50 px below the top margin, one every 42 px; even rows get a faint
            // stripe.
            int rowY = margin + scaled(50f) + i * scaled(42f);
            if (i % 2 == 0) {
                g2.setColor(new Color(255, 255, 255, 10));
                g2.fill(new RoundRectangle2D.Float(margin + scaled(8f), rowY, w - margin * 2 - scaled(16f),
                        scaled(38f), scaled(14f), scaled(14f)));
            }
            float textCenterY = rowY + scaled(19f);
            float textX = inset;
            if (showMedals) {
                // Only ranked objectives get medals: gold, silver and bronze for the first three,
                // then a faint white disc. The rank digit is dark on the medals and white on the
                // disc.
                Color medal = i == 0 ? new Color(255, 201, 77) : i == 1 ? new Color(216, 220, 230)
                        : i == 2 ? new Color(224, 149, 90) : new Color(255, 255, 255, 50);
                int medalSize = scaled(28f);
                g2.setPaint(new GradientPaint(0, textCenterY - medalSize / 2f, brighten(medal, 30), 0, textCenterY + medalSize / 2f, medal));
                g2.fill(new Ellipse2D.Float(textX, textCenterY - medalSize / 2f, medalSize, medalSize));
                drawText(g2, String.valueOf(i + 1), boldFont.deriveFont((float) scaled(15f)),
                        i < 3 ? inkColor : textColor, textX + medalSize / 2f, textCenterY, .5f);
                textX += medalSize + scaled(12f);
            }

            // Skor sağa yaslanır; isim kalan genişliğe sığdırılır.
            String value = String.format(Locale.forLanguageTag("tr"), "%,d", lines.get(i).getValue());
            int valWidth = g2.getFontMetrics(valueFont).stringWidth(value);
            // The name gets whatever space remains between its start and the right-aligned score,
            // less a 16 px gap.
            int nameWidth = (int) (w - inset - valWidth - scaled(16f) - textX);
            String name = fitText(g2, lines.get(i).getKey(), rowFont, nameWidth);
            drawText(g2, name, rowFont, textColor, textX, textCenterY, 0f);
            drawText(g2, value, valueFont, accentColor, w - inset, textCenterY, 1f);
        }
    }

    /** Hediye bildirim kartı: simge, başlık, adet bilgisi ve isteğe bağlı rozet. */
    private static void drawGiftCard(Graphics2D g2, int w, int h, HudState.TitleEntry e) {
        drawPanel(g2, w, h, scaled(26f), panelColor, withAlpha(accentColor, 200), 2.0f);
        int pad = scaled(6f);
        int inset = pad + scaled(18f);
        // Simge: yumuşak köşeli zemin üstünde vektör hediye kutusu.
        int iconSize = scaled(48f);
        // The icon's center sits 16 px below the top pad, and the icon box is 48 px square.
        float cy = pad + scaled(16f) + iconSize / 2f;
        g2.setPaint(new GradientPaint(0, cy - iconSize / 2f, accentColor, 0, cy + iconSize / 2f, accentDarkColor));
        g2.fill(new RoundRectangle2D.Float(inset, cy - iconSize / 2f, iconSize, iconSize, scaled(16f), scaled(16f)));
        drawIcon(g2, inset + iconSize / 2f, cy + scaled(3f), scaled(30f));
        float textX = inset + iconSize + scaled(14f);
        Font giftFont = boldFont.deriveFont((float) scaled(21f));
        Font senderFont = boldFont.deriveFont((float) scaled(18f));
        Font msgFont = regularFont.deriveFont((float) scaled(17f));
        int maxw = (int) (w - textX - inset);
        drawText(g2, fitText(g2, e.title(), giftFont, maxw), giftFont, textColor, textX, pad + scaled(28f), 0f);
        // The count suffix is appended only when the amount is above 1, e.g. "  ×5", and the whole
        // line is cut to fit.
        String line = fitText(g2, EmoteNames.translate(e.subtitle()) + (e.amount() > 1 ? "  ×" + e.amount() : ""),
                senderFont, maxw);
        drawText(g2, line, senderFont, goldColor, textX, pad + scaled(54f), 0f);
        if (!e.effectLabel().isEmpty()) {
            Font badgeFont = boldFont.deriveFont((float) scaled(17f));
            String badge = fitText(g2, stripEmoji(e.effectLabel()), badgeFont, w - inset * 2 - scaled(56f));
            // Badge width is the fitted text plus 48 px: the arrow sits 17 px in and the text
            // starts 32 px in.
            int bw = g2.getFontMetrics(badgeFont).stringWidth(badge) + scaled(48f);
            int bh = scaled(32f);
            int badgeY = pad + scaled(80f);
            g2.setPaint(new GradientPaint(0, badgeY, accentColor, 0, badgeY + bh, accentDarkColor));
            g2.fill(new RoundRectangle2D.Float(inset, badgeY, bw, bh, bh, bh));
            drawArrow(g2, inset + scaled(17f), badgeY + bh / 2f, scaled(9f));
            drawTextShadow(g2, badge, badgeFont, inkColor, inset + scaled(32f), badgeY + bh / 2f, 0f, false);
        }
    }

    /**
     * Paints a large centered title with two offset faint copies behind it; without a subtitle,
     * the title is centered vertically.
     */
    private static void drawTitleCard(Graphics2D g2, int w, int h, String title, String subtitle, Color bg) {
        drawPanel(g2, w, h, scaled(34f), cardColor, withAlpha(bg, 170), 2.0f);
        int margin = scaled(6f);

        // Vurgu çizgisi
        g2.setPaint(new GradientPaint(w / 2f - scaled(60f), 0, withAlpha(bg, 0), w / 2f, 0, bg, true));
        g2.fill(new RoundRectangle2D.Float(w / 2f - scaled(60f), margin + scaled(10f), scaled(120f), scaled(5f), scaled(5f), scaled(5f)));

        Font titleFont = boldFont.deriveFont((float) scaled(60f));
        float titleY = subtitle.isEmpty() ? h / 2f + scaled(4f) : margin + scaled(66f);
        g2.setColor(withAlpha(bg, 40));
        for (int off = 1; off <= 2; off++) {
            drawText(g2, title, titleFont, withAlpha(bg, 30), w / 2f + off, titleY + off, .5f);
        }
        drawText(g2, title, titleFont, bg, w / 2f, titleY, .5f);

        if (!subtitle.isEmpty()) {
            drawText(g2, subtitle, regularFont.deriveFont((float) scaled(24f)), textColor,
                    w / 2f, h - margin - scaled(36f), .5f);
        }
    }

    /** Tek satırlık metin paneli: centered ise metni ortalar, değilse sola yaslar. */
    private static void drawTextPanel(Graphics2D g2, int w, int h, String title, Color color, Color border, int titleSize, boolean centered) {
        // An arc of h - 12 equals the body height, which gives fully rounded pill ends.
        drawPanel(g2, w, h, h - scaled(12f), cardColor, border, centered ? 1.6f : 1.2f);
        int margin = scaled(6f);
        Font font = boldFont.deriveFont((float) titleSize);
        int sidePad = scaled(16f);
        if (centered) {
            // Both branches cut the text to the same inner width, which is the panel width less
            // margins and side padding.
            drawText(g2, fitText(g2, title, font, w - margin * 2 - sidePad * 2), font, color, w / 2f, h / 2f, .5f);
        } else {
            float leftPad = margin + sidePad;
            drawText(g2, fitText(g2, title, font, w - margin * 2 - sidePad * 2), font,
                    color, leftPad, h / 2f, 0f);
        }
    }

    /** Hediye kutusu simgesi: kapak, yumuşak köşeli gövde, fiyonk ve kurdele. */
    private static void drawIcon(Graphics2D g2, float cx, float cy, float size) {
        // All proportions are fractions of size, so the icon scales as one shape.
        float bodyH = size * 0.62f, lidH = size * 0.26f;
        float left = cx - size / 2f, top = cy - size * 0.30f;
        float bodyTop = top + lidH + size * 0.06f;
        g2.setColor(inkColor);
        g2.fill(new RoundRectangle2D.Float(left, top, size, lidH, size * 0.12f, size * 0.12f));
        g2.fill(new RoundRectangle2D.Float(left + size * 0.08f, bodyTop, size * 0.84f, bodyH - size * 0.06f, size * 0.12f, size * 0.12f));
        AffineTransform old = g2.getTransform();
        // Draws the two bow loops, mirrored by d = -1 and +1 and rotated 28 degrees; the transform
        // is reset each pass so the rotations do not stack.
        for (int d = -1; d <= 1; d += 2) {
            g2.setTransform(old);
            g2.translate(cx + d * size * 0.20f, top - size * 0.12f);
            g2.rotate(d * Math.toRadians(28));
            g2.setColor(inkColor);
            g2.fill(new Ellipse2D.Float(-size * 0.22f, -size * 0.13f, size * 0.44f, size * 0.28f));
        }
        g2.setTransform(old);
        g2.setColor(inkColor);
        g2.fill(new RoundRectangle2D.Float(cx - size * 0.13f, top - size * 0.22f, size * 0.26f, size * 0.26f, size * 0.10f, size * 0.10f));
        g2.setColor(accentColor);
        // The ribbon runs from just under the lid top to the bottom of the body, down the center.
        g2.fill(new Rectangle2D.Float(cx - size * 0.06f, top + size * 0.06f, size * 0.12f, (bodyTop + bodyH - size * 0.06f) - top - size * 0.06f));
    }

    /** Sağa bakan ok simgesi: yatay çizgi ve açık uç. */
    private static void drawArrow(Graphics2D g2, float cx, float cy, float size) {
        g2.setColor(inkColor);
        // The stroke is at least 1.5 px so the arrow stays visible at small scales.
        g2.setStroke(new BasicStroke(Math.max(1.5f, size * 0.26f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(new Line2D.Float(cx - size * 0.55f, cy, cx + size * 0.45f, cy));
        Path2D.Float head = new Path2D.Float();
        head.moveTo(cx, cy - size * 0.45f);
        head.lineTo(cx + size * 0.50f, cy);
        head.lineTo(cx, cy + size * 0.45f);
        g2.draw(head);
    }

    /** Görüntüyü kademeli olarak yarıya indirip kare hedef boyuta küçültür; sonuç boyuta göre önbelleğe alınır. */
    private static java.awt.image.BufferedImage scaleImage(java.awt.image.BufferedImage src, int size) {
        // Halves the image while half is still at least the target, then does one bicubic step to
        // the exact size. 512 to 72 goes 256, 128, then 72; every step uses the source width for
        // both sides.
        return scaledImageCache.computeIfAbsent(size, target -> {
            java.awt.image.BufferedImage current = src;
            int currentSize = current.getWidth();
            while (currentSize / 2 >= target) {
                currentSize /= 2;
                BufferedImage half = new BufferedImage(currentSize, currentSize, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = half.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(current, 0, 0, currentSize, currentSize, null);
                g.dispose();
                current = half;
            }
            BufferedImage result = new BufferedImage(target, target, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = result.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(current, 0, 0, target, target, null);
            g.dispose();
            return result;
        });
    }

    /** Verilen konuma göre yazıyı çizer; metin genişliğini döner (zincirleme konumlandırma için). */
    private static int drawText(Graphics2D g2, String text, Font font, Color color, float x, float cy, float anchorX) {
        return drawTextShadow(g2, text, font, color, x, cy, anchorX, true);
    }

    private static int drawTextShadow(Graphics2D g2, String text, Font font, Color color, float x, float cy, float anchorX, boolean shadow) {
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        int width = fm.stringWidth(text);
        // anchorX 0 aligns left, 0.5 centers and 1 right-aligns at x.
        float startX = x - width * anchorX;
        // The baseline is placed so the span from ascent to descent is centered on cy.
        float baseline = cy + (fm.getAscent() - fm.getDescent()) / 2f;
        if (shadow) {
            // The shadow alpha is capped at 120 and at the text's own alpha; it is offset down by
            // at least 1 px.
            g2.setColor(new Color(0, 0, 0, Math.min(120, color.getAlpha())));
            g2.drawString(text, startX, baseline + Math.max(1, scaled(2f)));
        }
        g2.setColor(color);
        g2.drawString(text, startX, baseline);
        return width;
    }

    /** Metni verilen genişliğe sığdırır; taşarsa sonuna "…" ekler. */
    private static String fitText(Graphics2D g2, String text, Font font, int maxWidth) {
        FontMetrics fm = g2.getFontMetrics(font);
        if (fm.stringWidth(text) <= maxWidth) {
            return text;
        }
        String shortened = text;
        // Drops one trailing character at a time until the text plus "…" fits, or only one
        // character is left; the check counts the ellipsis width.
        while (shortened.length() > 1 && fm.stringWidth(shortened + "…") > maxWidth) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        // Trailing spaces are trimmed so the ellipsis sits right after the last visible character.
        return shortened.trim() + "…";
    }

    private static boolean loadFonts() {
        // Both fonts and the optional logo are read from the classpath in one go; the result is
        // always true.
        try (InputStream bold = HudRenderer.class.getResourceAsStream("/assets/quaralio/font/manrope-bold.ttf");
             InputStream regular = HudRenderer.class.getResourceAsStream("/assets/quaralio/font/manrope-regular.ttf")) {
            boldFont = Font.createFont(Font.TRUETYPE_FONT, bold);
            regularFont = Font.createFont(Font.TRUETYPE_FONT, regular);
            // Logo paketten bir kerede okunup saklanır.
            try (InputStream logo = HudRenderer.class.getResourceAsStream("/assets/quaralio/hud/logo.png")) {
                if (logo != null) {
                    logoImage = prepareLogo(ImageIO.read(logo));
                }
            }
            return true;
        } catch (Exception e) {
            QuaralioMod.LOGGER.warn("Quaralio HUD yazı tipi yüklenemedi: {}", e.toString());
            // Any failure in this block leaves both fonts as one 12 pt bold sans-serif. Painters
            // derive their sizes from it, so 12 only serves as a base.
            boldFont = regularFont = new Font(Font.SANS_SERIF, Font.BOLD, 12);
            return true;
        }
    }

    /** Bir metnin verilen font ve ölçeklenmiş boyuttaki genişliği (uyarlamalı panel için). */
    private static int measureText(Font font, float sizePx, String text) {
        Graphics2D g2 = scratchImage.createGraphics();
        // Fractional metrics are turned on to match renderSprite, so measured widths agree with
        // painted text.
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        try {
            return g2.getFontMetrics(font.deriveFont((float) scaled(sizePx))).stringWidth(text);
        } finally {
            g2.dispose();
        }
    }

    private static int scaled(float value) {
        // Rounded and never below 1; 24 at a scale of 0.667 gives 16.
        return Math.max(1, Math.round(value * uiScale));
    }

    private static float easeOut(float value) {
        // Cubic ease-out: 0.5 maps to 0.875, so motion is fast at the start and slow at the end.
        return 1f - (1f - value) * (1f - value) * (1f - value);
    }

    private static float fadeProgress(long age, long life) {
        // Rises over 200 ms and falls over the final 600 ms of life, clamped to 0..1; a negative
        // age gives 0.
        return Math.max(0f, Math.min(1f, Math.min(age / 200f, (life - age) / 600f)));
    }

    private static Color withAlpha(Color color, int alpha) {
        // The alpha is clamped to 0..255 before use.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    private static Color brighten(Color c, int amount) {
        // Adds to each channel, capped at 255, and keeps the original alpha.
        return new Color(Math.min(255, c.getRed() + amount), Math.min(255, c.getGreen() + amount),
                Math.min(255, c.getBlue() + amount), c.getAlpha());
    }

    private static Color accentColorFor(String barColor) {
        // Names not listed, such as "green", fall back to the darker accent.
        return switch (barColor) {
            case "blue" -> new Color(90, 169, 255);
            case "red" -> new Color(255, 90, 100);
            case "yellow" -> new Color(255, 200, 80);
            case "purple" -> new Color(183, 124, 255);
            case "pink" -> new Color(255, 138, 208);
            case "white" -> new Color(240, 240, 240);
            default -> accentDarkColor;
        };
    }

    /** Minecraft renk adını (gold, red, aqua…) HUD paletindeki tona çevirir. */
    static Color paletteColor(String chatColor) {
        // Null is treated as an empty string and gets the default white; "red" and "dark_red"
        // share a case but get different reds.
        return switch (chatColor == null ? "" : chatColor) {
            case "red", "dark_red" -> chatColor.equals("dark_red") ? new Color(255, 70, 80) : new Color(255, 107, 107);
            case "gold", "yellow" -> goldColor;
            case "green", "dark_green" -> accentColor;
            case "aqua" -> new Color(111, 230, 255);
            case "blue" -> new Color(111, 168, 255);
            case "light_purple", "dark_purple" -> new Color(197, 139, 255);
            case "gray", "dark_gray" -> new Color(200, 200, 210);
            default -> textColor;
        };
    }

    /**
     * Painting callback; the width and height it receives are the image size, which is at least 8
     * px on each side.
     */
    interface Painter {
        void ciz(Graphics2D graphics, int width, int height);
    }

    /**
     * One mutable slot per sprite key. key is the last painted content key, location and texture
     * are created together, and width and height record the texture size.
     */
    static final class HudSprite {
        String key;
        class_2960 location;
        class_1043 texture;
        int width;
        int height;
    }

    /** Beğeni ve hediye etkilerinin kısa özeti; en fazla üç parça. */
    private static String getSummaryText() {
        try {
        // Any missing or mistyped JSON node throws and ends up in the catch, which returns an
        // empty summary.
        JsonObject snap = LauncherBridge.buildSnapshot();
        if (snap == null) return "";
        JsonObject resolved = snap.getAsJsonObject("cozulmus");
        JsonObject fx = resolved.has("etkiler") ? resolved.getAsJsonObject("etkiler") : new JsonObject();
        List<String> parts = new ArrayList<>();
        if (snap.has("etkilesim") && snap.getAsJsonObject("etkilesim").has("begeni")) {
            JsonObject like = snap.getAsJsonObject("etkilesim").getAsJsonObject("begeni");
            // A like rule is shown when "acik" is absent or true, and only if both the count and
            // the effect id are present, e.g. "10 beğeni = …".
            if (!like.has("acik") || like.get("acik").getAsBoolean()) {
                if (like.has("her") && like.has("etki")) {
                    parts.add(like.get("her").getAsInt() + " beğeni = "
                            + lookupEffect(fx, like.get("etki").getAsString()));
                }
            }
        }
        if (resolved.has("hediyeler")) {
            JsonObject gifts = resolved.getAsJsonObject("hediyeler");
            // Gift names are walked in the key order of giftNames; the loop stops once three parts
            // exist, counting the like part.
            for (String k : SettingsScreen.giftNames.keySet()) {
                if (parts.size() >= 3) break;
                JsonElement id = gifts.get(k);
                // Gifts set to "kapali", and ids with no entry in the effects object, add no part.
                if (id == null || "kapali".equals(id.getAsString())) continue;
                if (fx.has(id.getAsString())) {
                    parts.add(SettingsScreen.giftNames.get(k) + " = "
                            + lookupEffect(fx, id.getAsString()));
                }
            }
        }
        return String.join("   ·   ", parts);
        } catch (Exception ignored) {
            // HUD çökmesin; özetsiz çizilir.
            return "";
        }
    }

    private static String lookupEffect(JsonObject fx, String id) {
        JsonElement el = fx.get(id);
        // Falls back to the raw id when the effects object has no label for it.
        return el == null ? id : el.getAsString();
    }

    /** BMP dışı karakterleri, U+2600–U+27BF simgelerini ve U+FE0F'yi ayıklar; uzun boşlukları daraltır. */
    static String stripEmoji(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        // Drops code points above 0xFFFF, the 0x2600..0x27BF block and 0xFE0F.
        s.codePoints()
                .filter(cp -> cp <= 0xFFFF && !(cp >= 0x2600 && cp <= 0x27BF)
                        && cp != 0xFE0F)
                .forEach(out::appendCodePoint);
        // Runs of three or more whitespace characters collapse to two spaces before trimming, so
        // "A   B" becomes "A  B".
        return out.toString().replaceAll("\\s{3,}", "  ").trim();
    }
}
