/*
 * Keeps the most recent viewers on a grid of square portrait panels built from spawned entities,
 * with a title and optional per-panel name labels. Every entity carries one tag derived from
 * origin and facing. rebuild kills everything with that tag and spawns columns*rows panels of
 * cellSize² frames. addEntry moves a viewer to the front and requests a portrait. refresh copies
 * portrait stacks and names into panels in entry order, and rebuilds if it finds a dead frame, at
 * most once per five seconds.
 */
package com.quaralio.village;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Lider panosu: izleyici portrelerini eşya çerçevelerinden oluşan bir duvarda,
 * isteğe bağlı isim yazılarıyla gösterir. Her panel 1-3 blok kenarlıdır.
 */
public final class LeaderboardWall {

    private final CommandRunner runner;
    private final class_2338 origin;
    private final int columns;
    private final int rows;
    private final int cellSize;         // panel başına kenar blok sayısı (1-3)
    private final class_2350 facing;    // çerçevelerin baktığı yön
    private final String label;
    private final String color;
    private final boolean spaced;       // satır arası boşluk ve panel altında isim
    private final String tag;

    // Girdiler: [izleyici kimliği, kısaltılmış ad], en yenisi başta.
    private final List<String[]> entries = new ArrayList<>();
    // İzleyici kimliğine göre panel hücrelerinin eşya yığınları (en çok 120).
    private final Map<String, class_1799[]> portraits = new LinkedHashMap<>();
    // Her panel: cellSize*cellSize çerçeve, satır sırasıyla.
    private final List<class_1533[]> panelFrames = new ArrayList<>();
    // Aralıklı düzende panel başına isim yazısı.
    private final List<class_1297> labels = new ArrayList<>();
    /**
     * Time of the last rebuild in milliseconds. refresh compares against it to limit automatic
     * rebuilds.
     */
    private long lastRebuild;

    public LeaderboardWall(CommandRunner runner, class_2338 origin, int columns, int rows,
                           class_2350 facing, String label, String color, boolean spaced) {
        // Defaults to panels two blocks on a side.
        this(runner, origin, columns, rows, facing, label, color, spaced, 2);
    }

    public LeaderboardWall(CommandRunner runner, class_2338 origin, int columns, int rows,
                           class_2350 facing, String label, String color, boolean spaced, int cellSize) {
        this.runner = runner;
        this.origin = origin;
        this.columns = columns;
        this.rows = rows;
        this.facing = facing;
        this.label = label;
        this.color = color;
        this.spaced = spaced;
        // Clamped to 1..3, so 5 becomes 3 and 0 becomes 1.
        this.cellSize = Math.max(1, Math.min(3, cellSize));
        // The hash mixes origin with the facing ordinal and is masked to 28 bits, giving a
        // non-negative value of at most seven hex digits.
        this.tag = "mvpano_" + Integer.toHexString((origin.hashCode() * 31 + facing.ordinal()) & 0x0FFFFFFF);
    }

    /** panelIndex. panelin (gridx, gridy) hücresinin blok konumu. */
    private class_2338 cellPos(int panelIndex, int gridx, int gridy) {
        // Panels run along the direction named right, then by rows. Columns step by cellSize; rows
        // step by step, which adds one spare block row when spaced. Example: columns 3, cellSize
        // 2, spaced, panel 4, gx 1, gy 0 gives paneCol 1 and paneRow 1, so an offset of 3 along
        // right and 3 via method_10087.
        class_2350 right = facing.method_10160();
        int paneCol = panelIndex % columns;
        int paneRow = panelIndex / columns;
        int step = spaced ? cellSize + 1 : cellSize;
        return origin
                .method_10079(right, paneCol * cellSize + gridx)
                .method_10087(paneRow * step + gridy);
    }

    public int getWidth() { return columns * cellSize; }

    /**
     * Each spaced panel row takes one extra block for its label. For example, rows 2 and cellSize
     * 2 give a height of 6.
     */
    public int getHeight() { return rows * (cellSize + (spaced ? 1 : 0)); }

    /** Tüm paneli temizleyip yeniden kur. */
    public void rebuild() {
        lastRebuild = System.currentTimeMillis();
        // Every entity with this wall's tag, including labels and title, is removed first, so
        // repeated rebuilds do not stack duplicates.
        runner.executeSilently("kill @e[tag=" + tag + "]");
        // The old references point at entities that were just killed.
        panelFrames.clear();
        labels.clear();
        int count = columns * rows;
        for (int panel = 0; panel < count; panel++) {
            class_1533[] frames = new class_1533[cellSize * cellSize];
            for (int gy = 0; gy < cellSize; gy++) {
                for (int gx = 0; gx < cellSize; gx++) {
                    class_1533 e = new class_1533(runner.level, cellPos(panel, gx, gy), facing);
                    e.method_5648(true);
                    e.method_5684(true);
                    e.method_5780(tag);
                    runner.level.method_8649(e);
                    // Çerçeve sabitlenir.
                    runner.executeSilently("data merge entity " + e.method_5845()
                            + " {Fixed:1b}");
                    // The order gy * cellSize + gx must match the portrait array index refresh
                    // reads as portrait[i].
                    frames[gy * cellSize + gx] = e;
                }
            }
            panelFrames.add(frames);

            // Panelin altında ortalı isim yazısı
            if (spaced) {
                // The label sits on the panel's last cell row. It is centered across the cells,
                // (3-1)/2 = 1 block along right for cellSize 3, and shifted 0.06 toward facing.
                class_2338 lbl = cellPos(panel, 0, cellSize - 1);
                class_2350 right = facing.method_10160();
                double tx = lbl.method_10263() + 0.5 + right.method_10148() * ((cellSize - 1) / 2.0) + facing.method_10148() * 0.06;
                double tz = lbl.method_10260() + 0.5 + right.method_10165() * ((cellSize - 1) / 2.0) + facing.method_10165() * 0.06;
                // An extra per-panel tag lets findEntity locate the entity just summoned. If the
                // lookup fails, null is stored and refresh skips that slot.
                String labelTag = tag + "_y" + panel;
                runner.execute(String.format(Locale.ROOT,
                        "summon text_display %.2f %.2f %.2f {Tags:[\"%s\",\"%s\"],billboard:\"fixed\",Rotation:[%.1ff,0f],"
                      + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],translation:[0f,0f,0f],scale:[0.8f,0.8f,0.8f]},"
                      + "background:-1442840576,text:\"\"}",
                        tx, lbl.method_10264() - 0.55, tz, tag, labelTag, getRotation()));
                labels.add(findEntity(labelTag));
            }
        }

        // Başlık yazısı
        class_2338 hc = cellPos(0, 0, 0);
        class_2350 right = facing.method_10160();
        // The title is centered over the whole wall width. A width of 6 gives an offset of 2.5
        // blocks from the first cell.
        double hx = hc.method_10263() + 0.5 + right.method_10148() * ((getWidth() - 1) / 2.0) + facing.method_10148() * 0.1;
        double hz = hc.method_10260() + 0.5 + right.method_10165() * ((getWidth() - 1) / 2.0) + facing.method_10165() * 0.1;
        runner.execute(String.format(Locale.ROOT,
                "summon text_display %.2f %.2f %.2f {Tags:[\"%s\"],billboard:\"fixed\",Rotation:[%.1ff,0f],"
              + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],translation:[0f,0f,0f],scale:[2.6f,2.6f,2.6f]},"
              + "background:0,shadow:1b,text:{text:\"%s\",color:\"%s\",bold:true}}",
                hx, hc.method_10264() + 1.05, hz, tag, getRotation(),
                CommandRunner.escapeJson(label), color));
        // Fills the new frames at once. Because lastRebuild was just set, a dead frame found here
        // does not trigger another rebuild.
        refresh();
    }

    private float getRotation() {
        // The same yaw is used in the Rotation of both label and title. Any facing not listed
        // gives 0.
        return switch (facing) {
            case field_11035 -> 0f;
            case field_11034 -> -90f;
            case field_11043 -> 180f;
            case field_11039 -> 90f;
            default -> 0f;
        };
    }

    private class_1297 findEntity(String uniqueTag) {
        // A linear scan over all entities, run once per label during rebuild.
        for (class_1297 e : runner.level.method_27909()) {
            if (e.method_5752().contains(uniqueTag)) return e;
        }
        return null;
    }

    public void addEntry(GiftEvent event) {
        // Removing and then inserting at index 0 moves a returning viewer to the front with a
        // fresh name, so each viewer appears at most once.
        entries.removeIf(en -> en[0].equals(event.viewerId()));
        entries.add(0, new String[]{event.viewerId(), CommandRunner.trimName(event.nick())});
        // Entries beyond the panel count are dropped from the end. With 6 panels, a seventh viewer
        // pushes out the oldest.
        int cap = columns * rows;
        while (entries.size() > cap) entries.remove(entries.size() - 1);
        // Portre yoksa üretilir; hazır olunca pano yenilenir.
        if (!portraits.containsKey(event.viewerId())) {
            // Portraits are keyed by viewer id and kept for up to 120 viewers, more than the
            // entries. The callback refreshes the wall once the images are ready.
            portraits.put(event.viewerId(), AvatarImages.createAvatarItems(
                    runner, event.viewerId(), event.nick(), event.avatar(), cellSize, this::refresh));
            while (portraits.size() > 120) portraits.remove(portraits.keySet().iterator().next());
        }
        // Runs at once, so the entry's name shows even before its portrait is ready.
        refresh();
    }

    /**
     * Çerçevelerdeki eşyaları ve isim yazılarını güncel girdilere çeker.
     * Ölü bir çerçeve bulunursa, son kurulumdan beş saniye geçtiyse pano
     * yeniden kurulur.
     */
    public void refresh() {
        // The panel index equals the entry index, so the newest viewer sits in panel 0.
        for (int panel = 0; panel < panelFrames.size(); panel++) {
            class_1533[] frames = panelFrames.get(panel);
            String[] entry = panel < entries.size() ? entries.get(panel) : null;
            // A missing portrait leaves that panel's frames empty.
            class_1799[] portrait = entry == null ? null : portraits.get(entry[0]);
            for (int i = 0; i < frames.length; i++) {
                class_1533 holder = frames[i];
                // A dead or missing frame stops the whole refresh. A rebuild runs only if more
                // than five seconds have passed, so otherwise later panels stay stale until a
                // later call.
                if (holder == null || !holder.method_5805()) {
                    if (System.currentTimeMillis() - lastRebuild > 5000) rebuild();
                    return;
                }
                // Relies on each portrait array holding at least cellSize² stacks, in the same
                // order as frames.
                class_1799 want = portrait == null ? class_1799.field_8037 : portrait[i];
                class_1799 have = holder.method_6940();
                // Frames that already hold an equal stack are left alone, avoiding needless
                // updates.
                if (!class_1799.method_7973(have, want)) holder.method_6933(want.method_7972(), false);
            }
            // Labels exist only in spaced mode, and a null slot from a failed lookup is skipped.
            if (panel < labels.size() && labels.get(panel) != null) {
                String nick = entry == null ? "" : entry[1];
                // Panels without an entry get empty text, which clears the name of a viewer who
                // has dropped off.
                runner.executeSilently("data merge entity "
                        + labels.get(panel).method_5845() + " {text:\"" + CommandRunner.escapeJson(nick) + "\"}");
            }
        }
    }
}
