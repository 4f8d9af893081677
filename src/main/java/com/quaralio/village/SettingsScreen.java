/*
 * Builds a settings panel by turning each frame into a list of draw commands and click areas. That
 * list is painted with Java2D into one buffer, uploaded to a dynamic texture and drawn as a single
 * quad. The per-frame render call lays out the header, sidebar and footer, then runs one tab
 * builder that moves cursorY down row by row; the height it reaches bounds the next frame's
 * scroll. Gift and bonus edits change a deep copy of the launcher snapshot until saveChanges sends
 * them. Game settings and test effects are queued on the server thread instead.
 */
package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralio.mod.QuaralioMod;
import com.quaralio.mod.client.QuaralioClient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

/**
 * Quaralio modunun ayar ekranı. Panel Java2D ile bir dokuya çizilir:
 * yuvarlak panel, koyu yüzey, vurgu rengi.
 * Sekmeler: Oyun, Hediyeler, Bonus ve beğeni, Dünya (Quaralio dünyalarının
 * listesi), Test (etkileri denemek için).
 */
public class SettingsScreen extends class_437 {

    /**
     * Alias of EmoteNames.translations. Its key iteration order sets the gift row order in
     * giftOrder. Its values label the gift rows, and the raw key is used when a gift has no entry.
     */
    static final Map<String, String> giftNames = EmoteNames.translations;

    /**
     * Indexed by Tab ordinal and looped by drawSidebar, which maps index i to Tab.values()[i]. It
     * must keep the same order and count as Tab and TAB_DESCRIPTIONS.
     */
    private static final String[] TAB_LABELS = {"Oyun", "Hediyeler", "Bonus ve beğeni", "Dünya", "Test"};

    /**
     * Indexed by Tab ordinal and wrapped to the content width each frame. Each extra wrapped line
     * moves listTop down by 10 px.
     */
    private static final String[] TAB_DESCRIPTIONS = {
            "Bu oyunun ayarları dünyaya kaydedilir. Minecraft ayarların (görüş, ses, tuşlar) da bu oyuna özeldir.",
            "Tıkla: sonraki etki, sağ tık: önceki etki. Bitince Kaydet'e bas; launcher da güncellenir.",
            "Aynı izleyici art arda hediye attıkça etkisi güçlenir. Beğeniler de etki tetikleyebilir.",
            "Dünyalar silinmez: istediğin yayında eskisine dönebilir ya da yeni bir dünya başlatabilirsin.",
            "Etkiyi hemen dene. Yayına ve istatistiklere girmez."
    };

    // Panel renk paleti (ARGB int).
    private static final int COLOR_PANEL_BG = 0xf20c110e;
    private static final int COLOR_SURFACE = 0xff0f1612;
    private static final int COLOR_BUTTON = 0xff151e18;
    private static final int COLOR_SELECTED = 0xff1b2820;
    private static final int COLOR_BORDER = 0xff243228;
    private static final int COLOR_ACCENT = 0xffc6f135;
    private static final int COLOR_ACCENT_HOVER = 0xffd8ff5c;
    private static final int COLOR_MUTED = 0xff86ae1f;
    private static final int COLOR_TEXT_ON_ACCENT = 0xff0d1410;
    private static final int COLOR_TEXT = 0xffeef6e6;
    private static final int COLOR_TEXT_DIM = 0xff95a597;
    private static final int COLOR_TOGGLE_OFF = 0xff34413a;
    private static final int COLOR_WARNING = 0xffff7a7a;
    private static final int COLOR_SUCCESS = 0xff8ef0a0;
    private static final int COLOR_INPUT = 0xff0e1511;

    // Yazı tipi boyutları.
    private static final float FONT_SIZE_BODY = 8.2f;
    private static final float FONT_SIZE_SMALL = 7.0f;
    private static final float FONT_SIZE_TITLE = 10.5f;

    // Son seçilen sekme, ekran yeniden açıldığında korunur.
    private static Tab selectedTab = Tab.OYUN;

    /**
     * Declaration order must match TAB_LABELS and TAB_DESCRIPTIONS, because both are read with
     * ordinal().
     */
    enum Tab { OYUN, HEDIYE, BONUS, DUNYA, TEST }

    private final class_437 parentScreen;
    /**
     * Null when the launcher snapshot was null. The gift and bonus tabs then show only an info
     * block, and saveChanges returns at once.
     */
    private JsonObject workingConfig;
    /**
     * Set only by gift and bonus edits, and cleared only after LauncherBridge.sendMapping
     * succeeds. While false, the footer's save button reads "Kaydedildi" and has no click area.
     */
    private boolean dirty;
    private String statusMessage = "";
    private int statusColor = COLOR_SUCCESS;
    /**
     * Time of the last showStatus call. The footer shows the message while less than 6000 ms have
     * passed since then.
     */
    private long statusTime;
    /**
     * Scroll distance in GUI pixels. The mouse wheel changes it without bounds, and the next
     * render clamps it to the content height measured on the previous frame.
     */
    private double scrollOffset;
    /**
     * Measured at the end of each render and used for the clamp at the start of the next one. It
     * therefore always lags by one frame.
     */
    private int contentHeight;
    /**
     * Filled by refreshWorlds on init and whenever the Dünya tab is clicked, so worlds added on
     * disk meanwhile appear only after one of those.
     */
    private List<String> worlds = new ArrayList<>();

    // Her kare yeniden toplanan etkileşim alanları: çizim komutlarıyla aynı
    // sırada tutulur, tıklamada en son eklenen (en üstteki) alan kazanır.
    private final List<ClickArea> clickAreas = new ArrayList<>();
    private final List<DrawCommand> drawCommands = new ArrayList<>();
    /**
     * Compared against a key built from geometry, scale and all command strings. Resetting it to
     * "" forces the next render to repaint and upload.
     */
    private String lastRenderKey = "";

    // Java2D ile çizilen panelin yüklendiği dinamik doku; çizim anahtarı
    // değişmediyse yeniden çizilmez ve yüklenmez.
    private static class_1043 panelTexture;
    /**
     * Size of the texture currently registered. uploadTexture replaces the texture only when the
     * buffer size differs from these.
     */
    private static int textureWidth;
    private static int textureHeight;
    /**
     * Every panel texture is registered under this one id, so a new texture replaces the old one
     * for drawing.
     */
    private static final class_2960 PANEL_TEXTURE_ID =
            class_2960.method_60655("quaralio", "ayar/panel");

    // Quaralio gövde yazı tipi (Manrope), assets/quaralio/font/'tan yüklenir.
    private static Font fontRegular;
    private static Font fontBold;

    private static BufferedImage logoImage;

    // Metin ölçümü için yazı bağlamı (antialias ve kesirli ölçüler açık);
    // ölçümler doku çiziminde kullanılan fontla aynı olur.
    private static final FontRenderContext fontContext = new FontRenderContext(null, true, true);

    /**
     * Mouse position stored at the start of render. All hover checks in the row helpers read these
     * fields instead of taking parameters.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Layout state shared between render and the row helpers. Render sets contentX, contentWidth,
     * listTop and listBottom, and each row helper reads and advances cursorY.
     */
    private int contentX;
    private int contentWidth;
    private int cursorY;
    private int listTop;
    private int listBottom;

    private static final int SIDEBAR_WIDTH = 136;
    private static final int HEADER_HEIGHT = 40;
    private static final int FOOTER_HEIGHT = 34;
    private static final int ROW_HEIGHT_DEFAULT = 28;
    /**
     * Scratch output of addWrappedRow. Callers read it right after the call, before any other row
     * changes it.
     */
    private int rowHeight = ROW_HEIGHT_DEFAULT;

    /**
     * The snapshot is deep-copied, so tab edits touch only workingConfig and nothing reaches the
     * launcher until saveChanges sends it.
     */
    public SettingsScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Quaralio Ayarları"));
        this.parentScreen = parentScreen;
        JsonObject snapshot = LauncherBridge.buildSnapshot();
        this.workingConfig = snapshot == null ? null : snapshot.deepCopy();
        loadResources();
    }

    /** Sekmeyi sıra numarasıyla seçer; sınır dışı değerler en yakın sekmeye oturur. */
    static void selectTab(int ordinal) {
        // Clamps before indexing, so ordinal 7 selects TEST and -3 selects OYUN.
        selectedTab = Tab.values()[Math.max(0, Math.min(Tab.values().length - 1, ordinal))];
    }

    private EffectHandler getModSession() {
        // May return null. Every caller checks it and falls back to an info block or does nothing.
        return GameController.getGame();
    }

    private MinecraftServer getServer() {
        // Callers treat a null result as having no server to run changes on.
        return class_310.method_1551().method_1576();
    }

    @Override
    protected void method_25426() {
        // Re-reads the world folders and clears the render key, so the first frame after init
        // always repaints even if its commands match the old list.
        refreshWorlds();
        lastRenderKey = "";
    }

    // Manrope ailesi (assets/quaralio/font/) ve logo yalnız bir kez okunur.
    private static void loadResources() {
        // Fonts load once per process, guarded by fontRegular. A missing resource makes createFont
        // throw, and the catch then sets both fonts to sans-serif, so fontFor never sees null.
        if (fontRegular != null) return;
        try (InputStream in = SettingsScreen.class.getResourceAsStream("/assets/quaralio/font/manrope-regular.ttf");
             InputStream bold = SettingsScreen.class.getResourceAsStream("/assets/quaralio/font/manrope-bold.ttf")) {
            fontRegular = Font.createFont(Font.TRUETYPE_FONT, in);
            fontBold = Font.createFont(Font.TRUETYPE_FONT, bold);
        } catch (Exception e) {
            QuaralioMod.LOGGER.warn("Quaralio ayar yazı tipi yüklenemedi: {}", e.toString());
            fontRegular = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
            fontBold = new Font(Font.SANS_SERIF, Font.BOLD, 12);
        }
        try (InputStream logo = SettingsScreen.class.getResourceAsStream("/assets/quaralio/hud/logo.png")) {
            // A missing logo leaves logoImage null, and ImageCommand painting then skips the
            // image.
            if (logo != null) logoImage = ImageIO.read(logo);
        } catch (Exception e) {
            QuaralioMod.LOGGER.warn("Quaralio logo yüklenemedi: {}", e.toString());
        }
    }

    private static Font fontFor(float size, boolean bold) {
        Font base = bold ? fontBold : fontRegular;
        // deriveFont(float) keeps the base style and changes only the size.
        return base.deriveFont(size);
    }

    private static float measureWidth(String text, float size, boolean bold) {
        Font f = fontFor(size, bold);
        // Measures with the static fontContext (antialiasing and fractional metrics on), so layout
        // widths match what the painter draws with the same hints.
        return (float) f.getStringBounds(text, fontContext).getWidth();
    }

    private static String ellipsize(String text, float size, boolean bold, float maxWidth) {
        // Text that already fits is returned as-is. Otherwise one trailing character is removed at
        // a time until text plus "…" fits.
        if (measureWidth(text, size, bold) <= maxWidth) return text;
        String s = text;
        // Stops at one character, so a very narrow maxWidth can still return a result wider than
        // maxWidth.
        while (s.length() > 1 && measureWidth(s + "…", size, bold) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s.trim() + "…";
    }

    /**
     * Greedy word wrap on single spaces, always measured in the regular weight. A word wider than
     * maxWidth is put on its own line and not broken. Empty text returns an empty list.
     */
    private static List<String> wrapText(String text, float size, float maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = current.length() == 0 ? word : current + " " + word;
            // The current.length() check stops a break before the first word, so no empty line is
            // ever added.
            if (measureWidth(candidate, size, false) > maxWidth && current.length() > 0) {
                lines.add(current.toString());
                current = new StringBuilder();
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }

    private int panelWidth() {
        // Keeps an 8 px margin on each side, capped at 600. A 480 px wide screen gives 464, and
        // wider screens stay at 600.
        return Math.min(this.field_22789 - 16, 600);
    }

    private int panelHeight() {
        // Same rule vertically with a cap of 370, so a 300 px tall screen gives 284.
        return Math.min(this.field_22790 - 16, 370);
    }

    private int panelX() {
        return (this.field_22789 - panelWidth()) / 2;
    }

    private int panelY() {
        return (this.field_22790 - panelHeight()) / 2;
    }

    // Çizim komutu bildirimi; gerçek boyama renderToTexture'da Java2D ile olur.
    private void addRect(float x, float y, float width, float height, float cornerRadius, int fillColor) {
        // A stroke color of 0 has zero alpha, so the painter draws no border.
        drawCommands.add(new RectCommand(x, y, width, height, cornerRadius, fillColor, 0));
    }

    private void addStyledRect(float x, float y, float width, float height, float cornerRadius, int fillColor, int strokeColor) {
        drawCommands.add(new RectCommand(x, y, width, height, cornerRadius, fillColor, strokeColor));
    }

    private void addText(float x, float y, String text, float fontSize, boolean bold, int color) {
        // Alignment is a fraction of the text width moved left: 0 anchors the left edge at x, 0.5
        // the center and 1 the right edge.
        drawCommands.add(new TextCommand(x, y, text, fontSize, bold, color, 0f));
    }

    private void addCenteredText(float x, float y, String text, float fontSize, boolean bold, int color) {
        drawCommands.add(new TextCommand(x, y, text, fontSize, bold, color, 0.5f));
    }

    private void addRightText(float x, float y, String text, float fontSize, boolean bold, int color) {
        drawCommands.add(new TextCommand(x, y, text, fontSize, bold, color, 1f));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Clearing both lists here means click areas always match the commands just built.
        // method_25402 tests clicks against this frame's areas.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        clickAreas.clear();
        drawCommands.clear();

        int panelX = panelX();
        int panelY = panelY();
        int panelW = panelWidth();
        int panelH = panelHeight();

        // Yuvarlak panel
        addStyledRect(panelX, panelY, panelW, panelH, 10, COLOR_PANEL_BG, COLOR_BORDER);

        drawHeader(panelX, panelY, panelW);
        drawSidebar(panelX, panelY + HEADER_HEIGHT, panelH - HEADER_HEIGHT - FOOTER_HEIGHT);
        drawFooter(panelX, panelY + panelH - FOOTER_HEIGHT, panelW);

        // The content column starts 14 px right of the sidebar. It loses 30 px in total: 14 on the
        // left and 16 on the right, where the scrollbar sits. A 600 px panel gives a content width
        // of 434.
        contentX = panelX + SIDEBAR_WIDTH + 14;
        contentWidth = panelW - SIDEBAR_WIDTH - 30;
        int contentTop = panelY + HEADER_HEIGHT + 10;

        addText(contentX, contentTop + 6, TAB_LABELS[selectedTab.ordinal()], FONT_SIZE_TITLE, true, COLOR_TEXT);
        List<String> descriptionLines = wrapText(TAB_DESCRIPTIONS[selectedTab.ordinal()], FONT_SIZE_SMALL, contentWidth);
        for (int i = 0; i < descriptionLines.size(); i++) {
            addText(contentX, contentTop + 20 + i * 10, descriptionLines.get(i), FONT_SIZE_SMALL, false, COLOR_TEXT_DIM);
        }
        // Başlık bloğunun gerçek yüksekliği: açıklama birkaç satıra katlanınca liste aşağı kayar.
        listTop = contentTop + 16 + descriptionLines.size() * 10 + 6;
        listBottom = panelY + panelH - FOOTER_HEIGHT - 4;

        // İçerik kayma: toplam yükseklik görünür alanı aşıyorsa kaydırılabilir.
        int viewport = listBottom - listTop;
        // With contentHeight 500 and viewport 280, the offset is kept between 0 and 220. When
        // content fits, the upper bound is 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, contentHeight - viewport)));
        // Kesme alanı yalnızca içerik listesini kırpar; başlık ve altbilgi hep görünür kalır.
        drawCommands.add(new ClipCommand(contentX - 2, listTop, contentWidth + 4, viewport));
        // Rows start 2 px below listTop and move up by the scroll. Row helpers draw only rows that
        // overlap the viewport.
        cursorY = listTop + 2 - (int) scrollOffset;
        int contentStart = cursorY;

        switch (selectedTab) {
            case OYUN -> buildGameTab();
            case HEDIYE -> buildGiftTab();
            case BONUS -> buildBonusTab();
            case DUNYA -> buildWorldsTab();
            case TEST -> buildEffectsTab();
        }

        // contentStart moves with the scroll offset too, so this difference is the unscrolled
        // content height plus a 4 px margin.
        contentHeight = cursorY - contentStart + 4;
        // A negative width tells the painter to clear the clip, so the scrollbar and anything
        // painted after it are not clipped to the list.
        drawCommands.add(new ClipCommand(0, 0, -1, -1));

        // Kaydırma çubuğu
        if (contentHeight > viewport) {
            int barX = panelX + panelW - 10;
            // The thumb is proportional to the visible share, at least 18 px. Viewport 280 and
            // content 560 give a 140 px thumb.
            int barH = Math.max(18, viewport * viewport / contentHeight);
            // With an offset of 110 out of a maximum of 280, the thumb sits (280 - 140) × 110 /
            // 280 = 55 px below listTop.
            int barY = listTop + (int) ((viewport - barH) * (scrollOffset / Math.max(1, contentHeight - viewport)));
            addRect(barX, listTop, 3, viewport, 1.5f, 0xff18221b);
            addRect(barX, barY, 3, barH, 1.5f, COLOR_MUTED);
        }

        renderToTexture(graphics, panelX, panelY, panelW, panelH);
    }

    /**
     * Çizim komutlarını Java2D ile bir tampona boyar (HiDPI ölçekli), dokuya
     * yükler ve dokuyu ekrana tek dörtgen olarak koyar. Anahtar aynıysa
     * boyama ve yükleme atlanır.
     */
    private void renderToTexture(class_332 graphics, int panelX, int panelY, int panelW, int panelH) {
        // The scale factor comes from the client and is at least 1. The buffer is built at panel
        // size times this factor for sharp output.
        int scale = Math.max(1, class_310.method_1551().method_22683().method_4495());
        int texW = panelW * scale;
        int texH = panelH * scale;
        // Records print all their fields, so any change in text, color, hover state or position
        // gives a new key. Identical frames reuse the existing texture and skip painting and
        // upload.
        String key = scale + "|" + panelX + "|" + panelY + "|" + panelW + "|" + panelH + "|" + drawCommands.toString();
        if (!key.equals(lastRenderKey) || panelTexture == null) {
            lastRenderKey = key;
            BufferedImage buffer = new BufferedImage(texW, texH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = buffer.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            // Scaling first and then translating by the panel origin lets commands keep GUI
            // coordinates while they land at buffer pixels (x - panelX) × scale.
            g2.scale(scale, scale);
            g2.translate(-panelX, -panelY);
            for (DrawCommand command : drawCommands) {
                try {
                    // Each command is painted in its own try block, so one failing command is
                    // logged at debug level and the rest still paint.
                    drawCommand(g2, command, scale);
                } catch (Exception e) {
                    QuaralioMod.LOGGER.debug("Quaralio ayar çizimi: {}", e.toString());
                }
            }
            g2.dispose();
            uploadTexture(buffer);
        }

        // Doku ölçek kadar büyük; GUI ölçeğine geri oturtmak için ölçeğe bölünür.
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(panelX, panelY);
        // The texture is scale times larger than the panel, so drawing at 1/scale fits it back
        // onto the panel area in GUI units.
        graphics.method_51448().scale(1f / scale, 1f / scale);
        graphics.method_25291(class_10799.field_56883, PANEL_TEXTURE_ID, 0, 0, 0f, 0f, texW, texH, texW, texH, -1);
        graphics.method_51448().popMatrix();
    }

    private static void drawCommand(Graphics2D g2, DrawCommand command, int scale) {
        switch (command) {
            case RectCommand r -> {
                // RoundRectangle2D takes arc diameters, so the corner radius is doubled.
                RectangularShape shape = r.radius() > 0
                        ? new RoundRectangle2D.Float(r.x(), r.y(), r.width(), r.height(), r.radius() * 2, r.radius() * 2)
                        : new Rectangle2D.Float(r.x(), r.y(), r.width(), r.height());
                // The top byte is alpha. A zero alpha skips the fill, which lets stroke-only
                // rectangles exist.
                if ((r.fillColor() >>> 24) != 0) {
                    g2.setColor(new Color(r.fillColor(), true));
                    g2.fill(shape);
                }
                if ((r.strokeColor() >>> 24) != 0) {
                    g2.setColor(new Color(r.strokeColor(), true));
                    g2.setStroke(new BasicStroke(1f));
                    // Çizgi yarım piksel içeri alınır: sınırlar gölgeli şeritler yerine net çizilir.
                    java.awt.Shape strokeShape = r.radius() > 0
                            ? new RoundRectangle2D.Float(r.x() + 0.5f, r.y() + 0.5f,
                                    r.width() - 1f, r.height() - 1f, r.radius() * 2, r.radius() * 2)
                            : new Rectangle2D.Float(r.x() + 0.5f, r.y() + 0.5f, r.width() - 1f, r.height() - 1f);
                    g2.draw(strokeShape);
                }
            }
            case TextCommand t -> {
                Font font = fontFor(t.fontSize(), t.bold());
                g2.setFont(font);
                FontMetrics metrics = g2.getFontMetrics();
                float textWidth = (float) font.getStringBounds(t.text(), fontContext).getWidth();
                // A centered 40 px wide text at x = 100 starts at 80.
                float drawX = t.x() - textWidth * t.alignment();
                // Metin y konumuna dikey olarak ortalanır: taban çizgisi
                // (ascent - descent) / 2 kadar aşağı kaydırılır.
                float drawY = t.y() + (metrics.getAscent() - metrics.getDescent()) / 2f;
                g2.setColor(new Color(t.color(), true));
                g2.drawString(t.text(), drawX, drawY);
            }
            case ImageCommand i -> {
                if (logoImage != null) {
                    g2.drawImage(logoImage, (int) i.x(), (int) i.y(),
                            (int) i.width(), (int) i.height(), null);
                }
            }
            // Matches the reset command from render: a negative width removes the clip, anything
            // else clips to the rectangle.
            case ClipCommand c -> g2.setClip(c.width() < 0
                    ? null
                    : new Rectangle2D.Float(c.x(), c.y(), c.width(), c.height()));
        }
    }

    private static void uploadTexture(BufferedImage buffer) {
        class_310 minecraft = class_310.method_1551();
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        // A new texture is made only on first use or when the scale or panel size changes the
        // buffer size. The old one is closed before its id is re-registered.
        if (panelTexture == null || textureWidth != width || textureHeight != height) {
            if (panelTexture != null) panelTexture.close();
            panelTexture = new class_1043(() -> "quaralio-ayar-panel", width, height, false);
            minecraft.method_1531().method_4616(PANEL_TEXTURE_ID, panelTexture);
            textureWidth = width;
            textureHeight = height;
        }
        class_1011 pixels = panelTexture.method_4525();
        // getRGB returns packed ARGB ints row-major, and the loop indexes them as y × width + x.
        int[] argb = buffer.getRGB(0, 0, width, height, null, 0, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels.method_61941(x, y, argb[y * width + x]);
            }
        }
        // Runs after the whole buffer has been copied, so it sees the complete frame.
        panelTexture.method_4524();
    }

    private void drawHeader(int x, int y, int w) {
        // The logo is drawn at 22×22 GUI units, from whatever size the loaded image has.
        drawCommands.add(new ImageCommand(x + 12, y + 9, 22, 22));
        addText(x + 41, y + 15, "Quaralio", 11.5f, true, COLOR_TEXT);
        addText(x + 41, y + 27, "Ayarlar", FONT_SIZE_SMALL, false, COLOR_TEXT_DIM);

        // Oturum rozeti
        EffectHandler session = getModSession();
        if (session != null) {
            String label = session.getDisplayName();
            // Badge width is the bold label width plus 22 px, leaving room for the 4 px dot at +8
            // and the text at +15. It is right-aligned 12 px inside the panel edge.
            float badgeW = measureWidth(label, FONT_SIZE_BODY, true) + 22;
            float badgeX = x + w - badgeW - 12;
            addStyledRect(badgeX, y + 11, badgeW, 18, 9, COLOR_SELECTED, COLOR_MUTED);
            addRect(badgeX + 8, y + 18, 4, 4, 2, COLOR_ACCENT);
            addText(badgeX + 15, y + 20, label, FONT_SIZE_BODY, true, COLOR_TEXT);
        }

        // Alt çizgi
        addRect(x + 1, y + HEADER_HEIGHT, w - 2, 1, 0, COLOR_BORDER);
    }

    private void drawSidebar(int x, int y, int h) {
        // Ayraç
        addRect(x + SIDEBAR_WIDTH, y, 1, h, 0, COLOR_BORDER);
        for (int i = 0; i < TAB_LABELS.length; i++) {
            Tab tab = Tab.values()[i];
            // Tabs are 28 px apart and 24 px tall. Hover uses the raw mouse position because the
            // sidebar does not scroll.
            int ty = y + 10 + i * 28;
            boolean selected = tab == selectedTab;
            boolean hovered = mouseX >= x + 6 && mouseX < x + SIDEBAR_WIDTH - 6 && mouseY >= ty && mouseY < ty + 24;
            if (selected) {
                addRect(x + 8, ty, SIDEBAR_WIDTH - 16, 24, 7, COLOR_SELECTED);
                addRect(x + 8, ty + 6, 3, 12, 1.5f, COLOR_ACCENT);
            } else if (hovered) {
                addRect(x + 8, ty, SIDEBAR_WIDTH - 16, 24, 7, COLOR_BUTTON);
            }
            addText(x + 20, ty + 12, TAB_LABELS[i], FONT_SIZE_BODY, selected, selected || hovered ? COLOR_TEXT : COLOR_TEXT_DIM);
            // The lambda captures tab for this row. A click also resets scrolling, and selecting
            // the worlds tab re-reads the world folders.
            clickAreas.add(new ClickArea(x + 6, ty, SIDEBAR_WIDTH - 12, 24, () -> {
                selectedTab = tab;
                scrollOffset = 0;
                if (tab == Tab.DUNYA) refreshWorlds();
            }, null));
        }
    }

    private void drawFooter(int x, int y, int w) {
        addRect(x + 1, y, w - 2, 1, 0, COLOR_BORDER);
        boolean launcherConnected = LauncherBridge.isConnected();

        // Launcher durumu (sol): nokta + kısa durum metni.
        addRect(x + 14, y + 15, 5, 5, 2.5f, launcherConnected ? COLOR_SUCCESS : COLOR_WARNING);
        // The launcher status is shortened to 170 px so it leaves space for the centered status
        // message that starts at x + 200.
        addText(x + 25, y + 17, ellipsize("Launcher: " + LauncherBridge.getStatus(), FONT_SIZE_SMALL, false, 170),
                FONT_SIZE_SMALL, false, launcherConnected ? COLOR_TEXT_DIM : COLOR_WARNING);

        // Kapat en sağdadır; Hediyeler ve Bonus sekmelerinde solunda Kaydet
        // düğmesi durur (kaydedilmemiş değişiklik yoksa pasif).
        float right = x + w - 12;
        // Each call returns its button's left edge, so buttons chain leftwards. The save button
        // goes 6 px left of Kapat.
        right = addSmallButtonRight(right, y + 8, "Kapat", false, true, this::method_25419);
        // Only these two tabs edit workingConfig, so only they offer saving.
        boolean canSave = selectedTab == Tab.HEDIYE || selectedTab == Tab.BONUS;
        if (canSave) {
            // When nothing is dirty, the button is neither primary nor enabled, so it gets the dim
            // style and no click area.
            right = addSmallButtonRight(right - 6, y + 8, dirty ? "Kaydet ve launcher'a gönder" : "Kaydedildi", dirty, dirty,
                    this::saveChanges);
        }

        // Durum mesajı boşluğa sığıyorsa birkaç saniye gösterilir.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() - statusTime < 6000) {
            float statusStart = x + 200;
            float statusWidth = right - statusStart - 8;
            if (statusWidth > 40) {
                String shown = ellipsize(statusMessage, FONT_SIZE_SMALL, true, statusWidth);
                addCenteredText(statusStart + statusWidth / 2, y + 17, shown, FONT_SIZE_SMALL, true, statusColor);
            }
        }
    }

    private float addSmallButtonRight(float rightX, int y, String label, boolean primary, boolean enabled, Runnable action) {
        // Width is the bold label plus 24 px of padding. The height is fixed at 18 with a 9 px
        // radius, giving a pill shape.
        float w = measureWidth(label, FONT_SIZE_BODY, true) + 24;
        float x = rightX - w;
        // Disabled buttons never show hover.
        boolean hovered = enabled && mouseX >= x && mouseX < rightX && mouseY >= y && mouseY < y + 18;
        addStyledRect(x, y, w, 18, 9,
                primary ? (hovered ? COLOR_ACCENT_HOVER : COLOR_ACCENT) : (hovered ? COLOR_SELECTED : COLOR_BUTTON),
                primary ? 0 : COLOR_BORDER);
        addCenteredText(x + w / 2, y + 9, label, FONT_SIZE_BODY, true,
                primary ? COLOR_TEXT_ON_ACCENT : (enabled ? COLOR_TEXT : COLOR_TEXT_DIM));
        if (enabled) {
            clickAreas.add(new ClickArea((int) x, y, (int) w, 18, action, null));
        }
        return x;
    }

    // --- Satır çizicileri -------------------------------------------------

    private boolean isRowVisible(int y, int height) {
        // A row counts as visible if any part overlaps the viewport. Invisible rows add no draw
        // commands, but their callers still advance cursorY.
        return y + height > listTop && y < listBottom;
    }

    private boolean isHovered(float x, float y, float w, float h) {
        // Hover also requires the mouse inside the list viewport, so rows scrolled under the
        // header or footer do not highlight.
        return mouseY >= listTop && mouseY < listBottom && mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + h;
    }

    private void addClickArea(float x, int y, float w, int h, Runnable primary, Runnable secondary) {
        // Alan, liste görünümünün sınırlarına kırpılır; böylece kaydırılıp
        // dışarı taşan satırlar başlık ya da altbilgideki tıklamaları yutmaz.
        int clippedTop = Math.max(y, listTop);
        // A row at listTop - 10 with height 28 gets an area from listTop with height 18. A row
        // fully outside gets no area.
        int clippedBottom = Math.min(y + h, listBottom);
        if (clippedBottom <= clippedTop) return;
        clickAreas.add(new ClickArea((int) x, clippedTop, (int) w, clippedBottom - clippedTop, primary, secondary));
    }

    private void addSectionHeader(String label) {
        // Each header takes 19 px: 6 above and 13 for the label.
        cursorY += 6;
        if (isRowVisible(cursorY, 10)) {
            // Upper-casing uses the Turkish locale, so a dotted i becomes İ rather than I.
            addText(contentX + 2, cursorY + 4, label.toUpperCase(Locale.forLanguageTag("tr-TR")),
                    6.6f, true, COLOR_MUTED);
        }
        cursorY += 13;
    }

    private void addInfoBlock(String message) {
        List<String> lines = wrapText(message, FONT_SIZE_BODY, contentWidth - 24);
        // Height is 12 + 11 px per line, so a two-line message is 34 px tall, followed by a 6 px
        // gap.
        int h = 12 + lines.size() * 11;
        if (isRowVisible(cursorY, h)) {
            addRect(contentX, cursorY, contentWidth, h, 8, COLOR_BUTTON);
            for (int i = 0; i < lines.size(); i++) {
                addText(contentX + 12, cursorY + 11 + i * 11, lines.get(i), FONT_SIZE_BODY, false, COLOR_TEXT_DIM);
            }
        }
        cursorY += h + 6;
    }

    /**
     * Satır gövdesini çizer; başlık en çok iki satıra katlanır, kontrollere yer
     * açmak için rightReserve kadar sağ taraf boş bırakılır. Çizilen satırın
     * Y'sini döner; kutu yüksekliği (28, iki satırsa 38) rowHeight'a yazılır.
     */
    private int addWrappedRow(String label, float rightReserve) {
        int y = cursorY;
        // The label width leaves 28 px for padding and rightReserve px for the caller's controls
        // on the right.
        float maxLabel = contentWidth - rightReserve - 28;
        List<String> lines = wrapText(label, FONT_SIZE_BODY, maxLabel);
        // İki satıra sığmayan kısım ikinci satırın sonunda kesilir.
        if (lines.size() > 2) {
            // Lines from the second onward are joined again and shortened into one line, keeping
            // the row at two lines at most.
            lines = List.of(lines.get(0),
                    ellipsize(String.join(" ", lines.subList(1, lines.size())), FONT_SIZE_BODY, false, maxLabel));
        }
        rowHeight = lines.size() > 1 ? ROW_HEIGHT_DEFAULT + 10 : ROW_HEIGHT_DEFAULT;
        if (isRowVisible(y, rowHeight)) {
            boolean hovered = isHovered(contentX, y, contentWidth, rowHeight);
            addRect(contentX, y, contentWidth, rowHeight, 8, hovered ? COLOR_SELECTED : COLOR_BUTTON);
            // Centers the block of lines: a two-line row (height 38) puts the first baseline
            // center at y + 13.5 and the second at y + 24.5.
            float firstY = y + rowHeight / 2f - (lines.size() - 1) * 5.5f;
            for (int i = 0; i < lines.size(); i++) {
                addText(contentX + 12, firstY + i * 11, lines.get(i), FONT_SIZE_BODY, false, COLOR_TEXT);
            }
        }
        // Rows are followed by a 5 px gap. The returned y is the top of this row, taken before
        // cursorY advanced.
        cursorY += rowHeight + 5;
        return y;
    }

    private void addToggleRow(String label, boolean enabled, Runnable onToggle) {
        // Reserves 86 px on the right for the On/Off label and the pill.
        int y = addWrappedRow(label, 86);
        int rowH = rowHeight;
        if (isRowVisible(y, rowH)) {
            float pillW = 28.0f;
            float pillH = 12.0f;
            // The pill is 28×12, with its left edge 40 px from the row's right end. The 8 px knob
            // sits at +2 when off and +17 when on, leaving 3 px on the right.
            float pillRight = contentX + contentWidth - 40;
            float pillY = y + rowH / 2f - pillH / 2;
            addRect(pillRight, pillY, pillW, pillH, 6, enabled ? COLOR_ACCENT : COLOR_TOGGLE_OFF);
            float knobX = enabled ? pillRight + 17 : pillRight + 2;
            drawCommands.add(new RectCommand(knobX, pillY + 2, pillH - 4, pillH - 4, 4f,
                    enabled ? COLOR_TEXT_ON_ACCENT : 0xffb9c6bc, 0));
            addRightText(pillRight - 8, y + rowH / 2f, enabled ? "Açık" : "Kapalı", FONT_SIZE_SMALL, true,
                    enabled ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
        // Left and right click both run onToggle, so either button flips the value.
        addClickArea(contentX, y, contentWidth, rowH, onToggle, onToggle);
    }

    private void addStepperRow(String label, String value, Runnable decrease, Runnable increase) {
        // The row itself has no click area; only the − and + buttons change the value. Controls
        // are laid out right to left: + at right - 20, a 52 px value box 4 px to its left, then −
        // 24 px left of the box.
        int y = addWrappedRow(label, 112);
        int rowH = rowHeight;
        int buttonY = y + (rowH - 20) / 2;
        if (isRowVisible(y, rowH)) {
            float right = contentX + contentWidth - 8;
            addSmallButton(right - 20, buttonY, "+", increase);
            float valueW = 52.0f;
            float valueX = right - 20 - 4 - valueW;
            addRect(valueX, buttonY, valueW, 20, 6, COLOR_INPUT);
            addCenteredText(valueX + valueW / 2, buttonY + 10, value, FONT_SIZE_BODY, true, COLOR_ACCENT);
            addSmallButton(valueX - 24, buttonY, "\u2212", decrease);
        }
    }

    /**
     * Değer seçim satırı: satırın tamamı sonraki değere geçer, sağ tık ve
     * değer kutusunun solundaki ‹ alanı önceki değere döner.
     */
    private void addCycleRow(String label, String value, Runnable next, Runnable previous) {
        // The box is the bold value width plus 44 px, at least 120, but never more than half the
        // content width, which wins even when it is below 120.
        float valueW = Math.min(contentWidth * 0.5f, Math.max(120, measureWidth(value, FONT_SIZE_BODY, true) + 44));
        int y = addWrappedRow(label, valueW + 8);
        int rowH = rowHeight;
        int buttonY = y + (rowH - 20) / 2;
        // Tüm satır ileri alandır; kutunun solundaki küçük alan geri götürür.
        addClickArea(contentX, y, contentWidth, rowH, next, previous);
        if (isRowVisible(y, rowH)) {
            float boxX = contentX + contentWidth - 8 - valueW;
            boolean hovered = isHovered(boxX, buttonY, valueW, 20);
            addStyledRect(boxX, buttonY, valueW, 20, 6, hovered ? 0xff203026 : COLOR_INPUT,
                    hovered ? COLOR_MUTED : COLOR_BORDER);
            addText(boxX + 8, buttonY + 10, "\u2039", 10f, true, COLOR_TEXT_DIM);
            addRightText(boxX + valueW - 8, buttonY + 10, "\u203a", 10f, true, COLOR_TEXT_DIM);
            // The value text is shortened to leave 34 px for the ‹ and › arrows at each end.
            addCenteredText(boxX + valueW / 2, buttonY + 10, ellipsize(value, FONT_SIZE_BODY, true, valueW - 34),
                    FONT_SIZE_BODY, true, COLOR_ACCENT);
            addClickArea(boxX, buttonY, 22, 20, previous, previous);
        }
    }

    private void addSmallButton(float x, int y, String label, Runnable action) {
        boolean hovered = isHovered(x, y, 20, 20);
        // Buttons are a fixed 20×20. Hover is checked inside the list viewport, like the rows.
        addRect(x, y, 20, 20, 6, hovered ? COLOR_ACCENT : 0xff223127);
        addCenteredText(x + 10, y + 10, label, 10f, true, hovered ? COLOR_TEXT_ON_ACCENT : COLOR_TEXT);
        addClickArea(x, y, 20, 20, action, null);
    }

    private void addWideButton(String label, boolean primary, boolean enabled, Runnable action) {
        int y = cursorY;
        int h = 26;
        if (isRowVisible(y, h)) {
            // With enabled false, the button neither highlights nor gets a click area.
            boolean hovered = enabled && isHovered(contentX, y, contentWidth, h);
            addStyledRect(contentX, y, contentWidth, h, 8,
                    primary ? (hovered ? COLOR_ACCENT_HOVER : COLOR_ACCENT) : (hovered ? COLOR_SELECTED : COLOR_BUTTON),
                    primary ? 0 : COLOR_BORDER);
            String shown = ellipsize(label, FONT_SIZE_BODY, true, contentWidth - 20);
            addCenteredText(contentX + contentWidth / 2f, y + h / 2f, shown, FONT_SIZE_BODY, true,
                    primary ? COLOR_TEXT_ON_ACCENT : (enabled ? COLOR_TEXT : COLOR_TEXT_DIM));
        }
        if (enabled) {
            addClickArea(contentX, y, contentWidth, h, action, null);
        }
        // Advances by the 26 px button plus a 5 px gap, whether or not it was visible.
        cursorY += h + 5;
    }

    // --- Oyun sekmesi -----------------------------------------------------

    private void buildGameTab() {
        EffectHandler session = getModSession();
        if (session == null) {
            addInfoBlock("Bu dünya bir Quaralio oyunu değil.");
            return;
        }

        // Bu bilgisayara özel (dünyaya değil) oynanış ayarları.
        addSectionHeader("Bu bilgisayar");
        // Stored through ModConfig rather than the world session, matching the "Bu bilgisayar"
        // section.
        addToggleRow("Sağdaki hediye tablosu hep açık (kapalıyken Q ile aç / kapat)",
                ModConfig.isTabloOpen(), () -> ModConfig.setTabloOpen(!ModConfig.isTabloOpen()));
        addToggleRow("Müdahale modu: blok kırıp koyabilirsin", GameController.interventionMode, () -> {
            MinecraftServer server = getServer();
            // The flag flips on the client thread at once. The server thread then applies it with
            // the first element of the server list, or null when that list is empty.
            boolean next = !GameController.interventionMode;
            GameController.interventionMode = next;
            if (server != null) {
                server.execute(() -> GameController.setIntervention(
                        server.method_3760().method_14571().isEmpty() ? null : server.method_3760().method_14571().get(0), next));
            }
        });

        List<EffectHandler.EffectDefinition> definitions = session.getEffectDefinitions();
        addSectionHeader(session.getDisplayName() + " ayarları");
        if (definitions.isEmpty()) {
            addInfoBlock("Bu oyunun ayrı ayarı yok.");
            return;
        }
        for (EffectHandler.EffectDefinition option : definitions) {
            // The raw setting string is read again on every frame. Each category below interprets
            // it in its own way.
            String current = session.getSetting(option.key());
            switch (option.category()) {
                case "onay" -> addToggleRow(option.label(), "aktif".equals(current),
                        () -> setConfigValue(option.key(), "aktif".equals(session.getSetting(option.key())) ? "pasif" : "aktif"));
                case "sayi" -> {
                    int value;
                    try {
                        // A setting that is missing or not a number falls back to option.min().
                        value = Integer.parseInt(current.trim());
                    } catch (Exception e) {
                        value = option.min();
                    }
                    // The step is a twentieth of the range, at least 1. With min 0 and max
                    // 100, the step is 5.
                    int step = Math.max(1, (option.max() - option.min()) / 20);
                    // Copied into an effectively final local so the lambdas can capture it. Each
                    // click starts from the value shown this frame.
                    int finalValue = value;
                    // New values are clamped between option.min() and option.max().
                    addStepperRow(option.label(), String.valueOf(value),
                            () -> setConfigValue(option.key(), String.valueOf(Math.max(option.min(), finalValue - step))),
                            () -> setConfigValue(option.key(), String.valueOf(Math.min(option.max(), finalValue + step))));
                }
                default -> {
                    // Each choice is either "value=label" or a plain value. The loop keeps the
                    // last match, and index 0 is used when nothing matches.
                    String[] choices = option.choices();
                    int currentIndex = 0;
                    for (int i = 0; i < choices.length; i++) {
                        if (choices[i].split("=")[0].equals(current)) currentIndex = i;
                    }
                    String shownLabel = choices.length == 0 ? current
                            : (choices[currentIndex].contains("=")
                                    ? choices[currentIndex].split("=", 2)[1] : choices[currentIndex]);
                    // The floor of 1 avoids a modulo by zero when there are no choices; both
                    // actions then do nothing. With three choices and current index 0, next is 1
                    // and previous is 2.
                    int count = Math.max(1, choices.length);
                    int nextIndex = (currentIndex + 1) % count;
                    int prevIndex = (currentIndex - 1 + count) % count;
                    addCycleRow(option.label(), shownLabel,
                            () -> {
                                if (choices.length > 0) setConfigValue(option.key(), choices[nextIndex].split("=")[0]);
                            },
                            () -> {
                                if (choices.length > 0) setConfigValue(option.key(), choices[prevIndex].split("=")[0]);
                            });
                }
            }
        }
    }

    private void setConfigValue(String key, String value) {
        MinecraftServer server = getServer();
        EffectHandler session = getModSession();
        // Does nothing without both a server and a session. Otherwise the write runs later on the
        // server thread, so the new value shows on a later frame.
        if (server == null || session == null) return;
        server.execute(() -> session.setSetting(key, value));
    }

    // --- Hediye eşleme sekmesi --------------------------------------------

    private JsonObject getResolvedSection() {
        // Reads the "cozulmus" object of the working copy. Gift and effect lookups return empty
        // when it is missing.
        return workingConfig == null ? null : workingConfig.getAsJsonObject("cozulmus");
    }

    private List<String> getEffectNames() {
        List<String> names = new ArrayList<>();
        JsonObject resolved = getResolvedSection();
        if (resolved == null || !resolved.has("etkiler")) return names;
        // Effect keys come back in the JSON object's key order, which sets the cycle order used by
        // the gift and like rows.
        for (String name : resolved.getAsJsonObject("etkiler").keySet()) names.add(name);
        return names;
    }

    private String effectLabel(String effectName) {
        JsonObject resolved = getResolvedSection();
        // "kapali" always has a fixed label. Any name not found under "etkiler" is shown as-is.
        if ("kapali".equals(effectName)) return "Kapalı";
        JsonElement label = resolved == null || !resolved.has("etkiler") ? null
                : resolved.getAsJsonObject("etkiler").get(effectName);
        return label == null ? effectName : label.getAsString();
    }

    private void buildGiftTab() {
        JsonObject resolved = getResolvedSection();
        if (resolved == null || !resolved.has("hediyeler")) {
            addInfoBlock("Quaralio Launcher bağlı değil: hediye eşlemesi launcher açıkken düzenlenir.");
            return;
        }
        // Eşleme doğrudan çalışma kopyası üzerinde düzenlenir.
        JsonObject gifts = resolved.getAsJsonObject("hediyeler");
        List<String> orderedKeys = new ArrayList<>(gifts.keySet());
        // Known gifts follow giftNames order. Unknown keys all get 999 and come last, and
        // List.sort keeps their JSON order because it is stable.
        orderedKeys.sort((first, second) -> Integer.compare(giftOrder(first), giftOrder(second)));
        List<String> effectCycle = getEffectNames();
        // "kapali" is appended as the last step of every gift's cycle.
        effectCycle.add("kapali");
        addSectionHeader(orderedKeys.size() + " hediye");
        for (String key : orderedKeys) {
            String mappedTo = gifts.get(key).getAsString();
            // A mapping missing from the cycle is treated as index 0. With the cycle [a, b,
            // kapali] and mapping x, forward sets b and back sets kapali.
            int currentIndex = Math.max(0, effectCycle.indexOf(mappedTo));
            int forward = (currentIndex + 1) % effectCycle.size();
            int back = (currentIndex - 1 + effectCycle.size()) % effectCycle.size();
            addCycleRow(giftNames.getOrDefault(key, key), effectLabel(mappedTo),
                    () -> {
                        gifts.addProperty(key, effectCycle.get(forward));
                        dirty = true;
                    },
                    () -> {
                        gifts.addProperty(key, effectCycle.get(back));
                        dirty = true;
                    });
        }
    }

    private int giftOrder(String key) {
        int i = 0;
        // Linear scan of the giftNames keys. The index is the key's position in that map's
        // iteration order.
        for (String name : giftNames.keySet()) {
            if (name.equals(key)) return i;
            i++;
        }
        return 999;
    }

    // --- Bonus (üst üste bağış + beğeni) sekmesi --------------------------

    private JsonObject getOrCreateSection(String name) {
        if (workingConfig == null) return null;
        // A missing entry or a non-object value is replaced by an empty object. Just opening the
        // bonus tab can therefore add "seri" and "etkilesim" to workingConfig without setting
        // dirty.
        if (!workingConfig.has(name) || !workingConfig.get(name).isJsonObject()) {
            workingConfig.add(name, new JsonObject());
        }
        return workingConfig.getAsJsonObject(name);
    }

    private int readInt(JsonObject section, String key, int fallback) {
        try {
            // Missing keys, and values that getAsInt rejects, both return the fallback.
            return section.has(key) ? section.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private void buildBonusTab() {
        JsonObject seri = getOrCreateSection("seri");
        JsonObject interaction = getOrCreateSection("etkilesim");
        if (seri == null) {
            addInfoBlock("Quaralio Launcher bağlı değil: bonus ayarları launcher açıkken düzenlenir.");
            return;
        }
        addSectionHeader("Üst üste bağış");
        // A missing "acik" counts as on.
        boolean seriOn = !seri.has("acik") || seri.get("acik").getAsBoolean();
        addToggleRow("Üst üste bağış bonusu", seriOn, () -> {
            // Writes the opposite of the value drawn this frame.
            seri.addProperty("acik", !seriOn);
            dirty = true;
        });
        // Fallback 5, range 0–100, step 1. Settings are stored in "seri" under the given key.
        addIntRow("Her hediyede etki artışı (+%)", seri, "yuzde", 5, 0, 100, 1);
        addIntRow("Seri süresi (saniye)", seri, "pencere", 30, 1, 600, 5);
        addIntRow("En çok artış (+%)", seri, "ust", 100, 0, 1000, 10);

        addSectionHeader("Beğeniler");
        // A missing "begeni" object is created and attached again each frame, so the lambdas below
        // always write into the object stored in interaction.
        JsonObject likes = interaction.has("begeni") ? interaction.getAsJsonObject("begeni") : new JsonObject();
        interaction.add("begeni", likes);
        boolean likesOn = !likes.has("acik") || likes.get("acik").getAsBoolean();
        addToggleRow("Beğeniler oyunu etkilesin", likesOn, () -> {
            likes.addProperty("acik", !likesOn);
            dirty = true;
        });
        addIntRow("Her kaç beğenide bir", likes, "her", 30, 1, 100000, 5);
        List<String> names = getEffectNames();
        if (!names.isEmpty()) {
            // Without a stored effect, the first effect name is shown. An unknown stored name is
            // cycled from index 0.
            String current = likes.has("etki") ? likes.get("etki").getAsString() : names.get(0);
            int index = Math.max(0, names.indexOf(current));
            int nextIndex = (index + 1) % names.size();
            int prevIndex = (index - 1 + names.size()) % names.size();
            addCycleRow("Beğeni etkisi", effectLabel(current),
                    () -> {
                        likes.addProperty("etki", names.get(nextIndex));
                        dirty = true;
                    },
                    () -> {
                        likes.addProperty("etki", names.get(prevIndex));
                        dirty = true;
                    });
        }
    }

    private void addIntRow(String label, JsonObject section, String key, int fallback, int min, int max, int step) {
        int value = readInt(section, key, fallback);
        addStepperRow(label, String.valueOf(value),
                () -> {
                    // Decrease and increase start from the value read this frame and are clamped,
                    // so with min 0 and step 5, a value of 3 drops to 0.
                    section.addProperty(key, Math.max(min, value - step));
                    dirty = true;
                },
                () -> {
                    section.addProperty(key, Math.min(max, value + step));
                    dirty = true;
                });
    }

    // --- Dünyalar sekmesi ---------------------------------------------------

    private void refreshWorlds() {
        // Replaced before the session check, so the list is empty when no session exists.
        worlds = new ArrayList<>();
        EffectHandler session = getModSession();
        if (session == null) return;
        // Lists the "saves" folder under the client's game directory. Only folder names whose
        // parsed game id equals the session id are kept.
        Path saves = class_310.method_1551().field_1697.toPath().resolve("saves");
        try (Stream<Path> stream = Files.list(saves)) {
            stream.map(p -> p.getFileName().toString())
                    .filter(n -> session.getId().equals(GameController.parseGameId(n)))
                    .forEach(worlds::add);
        } catch (Exception ignored) {
        }
        // Sorted by the numeric suffix, so world 10 comes after world 9.
        worlds.sort((first, second) -> Integer.compare(worldNumber(first), worldNumber(second)));
    }

    private void buildWorldsTab() {
        class_310 minecraft = class_310.method_1551();
        MinecraftServer server = getServer();
        EffectHandler session = getModSession();
        if (session == null || server == null) {
            addInfoBlock("Bu dünya bir Quaralio oyunu değil.");
            return;
        }
        String current = GameController.getWorldFolderName(server);
        Path saves = minecraft.field_1697.toPath().resolve("saves");

        addSectionHeader("Kayıtlı dünyalar");
        for (String world : worlds) {
            String info = "";
            try {
                // The date is the modification time of the world's level.dat. Any failure leaves
                // info empty, and the row then shows only the world number.
                info = new SimpleDateFormat("dd.MM.yyyy HH:mm")
                        .format(new Date(Files.getLastModifiedTime(saves.resolve(world).resolve("level.dat")).toMillis()));
            } catch (Exception ignored) {
            }
            boolean isCurrent = world.equals(current);
            String buttonLabel = isCurrent ? "Şu an açık" : "Geçiş yap";
            float buttonW = measureWidth(buttonLabel, FONT_SIZE_SMALL, true) + 22;
            int y = addWrappedRow(worldNumber(world) + ". dünya" + (info.isEmpty() ? "" : "  ·  son oynama " + info),
                    buttonW + 8);
            // Visibility and button placement assume a single-line row height of 28. The button
            // sits 5 px below the row top.
            if (isRowVisible(y, ROW_HEIGHT_DEFAULT)) {
                float buttonX = contentX + contentWidth - 8 - buttonW;
                boolean hovered = !isCurrent && isHovered(buttonX, y + 5, buttonW, 18);
                addStyledRect(buttonX, y + 5, buttonW, 18, 9,
                        isCurrent ? 0xff223127 : (hovered ? COLOR_ACCENT : COLOR_INPUT),
                        isCurrent ? COLOR_MUTED : COLOR_BORDER);
                if (isCurrent) addRect(buttonX + 8, y + 12, 4, 4, 2, COLOR_ACCENT);
                addCenteredText(buttonX + buttonW / 2 + (isCurrent ? 3 : 0), y + 14, buttonLabel,
                        FONT_SIZE_SMALL, true, isCurrent ? COLOR_ACCENT : (hovered ? COLOR_TEXT_ON_ACCENT : COLOR_TEXT));
            }
            if (!isCurrent) {
                // The whole row switches to that world. The open world has no click area.
                addClickArea(contentX, y, contentWidth, ROW_HEIGHT_DEFAULT, () -> QuaralioClient.changeWorld(minecraft, session.getId(), world), null);
            }
        }

        int next = 1;
        // Takes one more than the highest existing number, at least 1. Worlds numbered 1 and 3
        // give 4; no worlds give 1.
        for (String world : worlds) next = Math.max(next, worldNumber(world) + 1);
        String freshName = GameController.PREFIX + session.getId() + "_" + next;
        cursorY += 4;
        addWideButton("+  Yeni dünya başlat (" + next + ". dünya, eskiler saklanır)", true, true,
                () -> QuaralioClient.changeWorld(minecraft, session.getId(), freshName));
    }

    /**
     * The number is parsed after the first underscore. A name with no underscore or no parsable
     * number counts as world 1, so "quaralio-abc_3" gives 3.
     */
    private static int worldNumber(String name) {
        int separator = name.indexOf('_');
        try {
            // The parse fails if more text follows the number after the first underscore, and that
            // case also counts as world 1.
            return separator < 0 ? 1 : Integer.parseInt(name.substring(separator + 1));
        } catch (Exception e) {
            return 1;
        }
    }

    // --- Test sekmesi -------------------------------------------------------

    private void buildEffectsTab() {
        EffectHandler session = getModSession();
        if (session == null) {
            addInfoBlock("Bu dünya bir Quaralio oyunu değil.");
            return;
        }
        addSectionHeader("Etkiler");
        List<Map.Entry<String, String>> effects = new ArrayList<>(session.getOptions().entrySet());
        // Two columns of cards with a 6 px gutter. Index parity picks the column.
        float cardW = (contentWidth - 6) / 2f;
        for (int i = 0; i < effects.size(); i++) {
            Map.Entry<String, String> entry = effects.get(i);
            float x = contentX + (i % 2) * (cardW + 6f);
            int y = cursorY;
            int h = 36;
            String rawLabel = entry.getValue();
            String title = rawLabel;
            String description = "";
            int separator = rawLabel.indexOf(" · ");
            // A label containing " · " after its first character splits into a bold title and a
            // dim description line.
            if (separator > 0) {
                title = rawLabel.substring(0, separator);
                description = rawLabel.substring(separator + 3);
            }
            if (isRowVisible(y, h)) {
                boolean hovered = isHovered(x, y, cardW, h);
                addStyledRect(x, y, cardW, h, 8, hovered ? COLOR_SELECTED : COLOR_BUTTON,
                        hovered ? COLOR_MUTED : 0);
                addRect(x + 10, y + h / 2f - 4, 8, 8, 4, hovered ? COLOR_ACCENT : COLOR_MUTED);
                if (description.isEmpty()) {
                    addText(x + 25, y + h / 2f, ellipsize(title, FONT_SIZE_BODY, true, cardW - 34),
                            FONT_SIZE_BODY, true, COLOR_TEXT);
                } else {
                    addText(x + 25, y + 12, ellipsize(title, FONT_SIZE_BODY, true, cardW - 34),
                            FONT_SIZE_BODY, true, COLOR_TEXT);
                    addText(x + 25, y + 24, ellipsize(description, FONT_SIZE_SMALL, false, cardW - 34),
                            FONT_SIZE_SMALL, false, COLOR_TEXT_DIM);
                }
            }
            addClickArea(x, y, cardW, h, () -> {
                MinecraftServer server = getServer();
                if (server != null) {
                    // The effect is queued on the server thread with a fixed sender name. The
                    // status message appears even when no server is available.
                    server.execute(() -> session.queueTestEffect(entry.getKey(), "Yayıncı"));
                }
                showStatus("Denendi: " + rawLabel, COLOR_SUCCESS);
            }, null);
            // The row advances only after the right-hand card or the last card, so an odd count
            // ends with one card on the left.
            if (i % 2 == 1 || i == effects.size() - 1) {
                cursorY += h + 5;
            }
        }
    }

    // --- Olaylar --------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Sonradan eklenen (üstte çizilen) alan önce denenir.
        for (int i = clickAreas.size() - 1; i >= 0; i--) {
            ClickArea area = clickAreas.get(i);
            // Areas were added in paint order, so scanning backwards tests the topmost element
            // first.
            if (!area.contains(click.comp_4798(), click.comp_4799())) continue;
            // Button 0 runs the primary action and button 1 the secondary one. Other buttons find
            // no action.
            Runnable action = click.method_74245() == 1 ? area.onSecondary()
                    : click.method_74245() == 0 ? area.onPrimary() : null;
            // A hit without a matching action still consumes the click, so nothing underneath
            // reacts.
            if (action == null) return true;
            class_339.method_62888(class_310.method_1551().method_1483());
            action.run();
            return true;
        }
        // Reached only when no area contains the point.
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel notch moves 26 px, with no bounds here. The next render clamps the offset.
        scrollOffset -= vertical * 26;
        return true;
    }

    private void showStatus(String message, int color) {
        statusMessage = message;
        statusColor = color;
        // Restarts the 6 second display window used by drawFooter.
        statusTime = System.currentTimeMillis();
    }

    private void saveChanges() {
        // Does nothing when there are no edits. The save button has no click area in that state
        // anyway.
        if (workingConfig == null || !dirty) return;
        JsonObject resolved = getResolvedSection();
        if (resolved == null || !resolved.has("hediyeler")) {
            showStatus("Quaralio Launcher bağlı değil; kaydedilemedi.", COLOR_WARNING);
            return;
        }
        // Yalnız bu ekranın düzenlediği bölümler gönderilir: hediyeler,
        // kapali, eslenmeyen, esikler, etkilesim ve seri.
        JsonObject out = new JsonObject();
        JsonObject giftsOut = new JsonObject();
        JsonObject closedOut = new JsonObject();
        for (Map.Entry<String, JsonElement> gift : resolved.getAsJsonObject("hediyeler").entrySet()) {
            giftsOut.add(gift.getKey(), gift.getValue());
            // The "kapali" section is rebuilt from the gift mappings: every gift mapped to
            // "kapali" gets true.
            if ("kapali".equals(gift.getValue().getAsString())) closedOut.addProperty(gift.getKey(), true);
        }
        out.add("hediyeler", giftsOut);
        out.add("kapali", closedOut);
        out.addProperty("eslenmeyen",
                !resolved.has("eslenmeyen") || resolved.get("eslenmeyen").getAsBoolean());
        if (resolved.has("esikler")) out.add("esikler", resolved.get("esikler"));
        if (workingConfig.has("etkilesim")) out.add("etkilesim", workingConfig.get("etkilesim"));
        if (workingConfig.has("seri")) out.add("seri", workingConfig.get("seri"));

        if (LauncherBridge.sendMapping(out)) {
            // dirty is cleared only on success. A failed send keeps the edits marked unsaved so
            // the user can retry.
            dirty = false;
            showStatus("Kaydedildi, launcher da güncellendi", COLOR_SUCCESS);
        } else {
            showStatus("Quaralio Launcher bağlı değil; kaydedilemedi.", COLOR_WARNING);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one.
        class_310.method_1551().method_1507(parentScreen);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Bir tıklama alanı: en üstteki kazanması için çizimle aynı sırada tutulur. */
    record ClickArea(int x, int y, int width, int height, Runnable onPrimary, Runnable onSecondary) {
        /**
         * Bounds are half-open: a 20 px area at x = 10 contains 10 but not 30.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    /** Java2D çizim komutu; renderToTexture listeyi bunlarla boyar. */
    sealed interface DrawCommand permits RectCommand, TextCommand, ImageCommand, ClipCommand {}

    /**
     * Record toString output is part of the render key, so every field change forces a repaint.
     */
    record RectCommand(float x, float y, float width, float height, float radius, int fillColor, int strokeColor) implements DrawCommand {}

    record TextCommand(float x, float y, String text, float fontSize, boolean bold, int color, float alignment) implements DrawCommand {}

    record ImageCommand(float x, float y, float width, float height) implements DrawCommand {}

    /** Kırpma alanı; genişlik negatifse kesmeyi kaldırır. */
    record ClipCommand(float x, float y, float width, float height) implements DrawCommand {}
}
