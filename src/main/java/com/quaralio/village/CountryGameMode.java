/*
 * Runs a territory game on a 24 × 24 tile grid: gifts add tiles to the viewer's country, take
 * tiles from bordering countries, strip tiles from the leading country, or raise a tower at a
 * capital. The owners array is the only game state. Each ownership change goes through setOwner,
 * which places or removes a wool marker in the world. refresh then saves the array as a digit
 * string, pushes tile colours to HudState and updates the sidebar scores. When a claim gives a
 * country half the grid, win records the victory, launches fireworks and resets the map; onLoad
 * restores the saved map or starts a new one before the first refresh.
 */
package com.quaralio.village;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Ülke Modu: dört ülke, doğma noktası çevresindeki 24 × 24 bölgelik ızgarayı paylaşır. İzleyicinin
 * hediyesi kendi ülkesine bölge kazandırır; HUD'daki dünya haritası sahipleri gösterir. Bölgelerin
 * yarısını tutan ülke kazanır ve harita baştan başlar.
 */
public class CountryGameMode extends EffectHandler {

    /**
     * With TILE 8 the grid covers 192 × 192 blocks centred on the origin, and the saved map string
     * must be exactly GRID * GRID = 576 digits.
     */
    static final int GRID = 24;                 // ızgara: GRID × GRID bölge
    static final int TILE = 8;                  // bir bölge TILE × TILE blok
    static final int NEUTRAL_COLOR = 0xFF8F8466; // sahipsiz kara
    /** Ülkeler 1..4; 0 sahipsiz bölgedir. */
    static final String[] NAMES = {"", "Kırmızı", "Mavi", "Yeşil", "Sarı"};
    /**
     * Indexed by owner number 0..4, so COLORS[owners[i]] gives a tile's HUD colour; the top byte
     * is full alpha.
     */
    static final int[] COLORS = {NEUTRAL_COLOR, 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835};
    /**
     * Wool block ids per country. Index 0 is never looked up, because mark only reads WOOLS for
     * owners 1..4.
     */
    static final String[] WOOLS = {"", "red_wool", "blue_wool", "green_wool", "yellow_wool"};
    /**
     * Chat colour per country index, used by broadcast; countryOf only yields 1..4, so index 0 is
     * not reached there.
     */
    private static final class_124[] CHAT = {class_124.field_1068, class_124.field_1061, class_124.field_1075, class_124.field_1060, class_124.field_1054};
    /** Başkentler, her biri bir çeyrekte: {sütun, satır}. */
    static final int[][] CAPITALS = {null, {5, 5}, {18, 5}, {5, 18}, {18, 18}};

    /** Bölge sahipleri, satır satır (indeks = satır * GRID + sütun). */
    final int[] owners = new int[GRID * GRID];
    /**
     * Win counter, persisted under ulke_galibiyet and shown in the win title and status line.
     */
    private int wins;

    @Override
    public String getId() {
        return "ulke-modu";
    }

    @Override
    public String getDisplayName() {
        return "Ülke Modu";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        return new LinkedHashMap<>(mapOf(
                "asker", "Asker · ülkene 1 bölge",
                "ordu", "Ordu · 5 bölge",
                "fetih", "Fetih · komşu ülkeden 3 bölge",
                "isyan", "İsyan · lider ülke 5 bölge kaybeder",
                "bayrak", "Bayrak · başkente kule"
        ));
    }

    @Override
    public List<EffectDefinition> getEffectDefinitions() {
        return List.of(
                new EffectDefinition("haritaKonum", "Harita konumu", "secim", 0, 0, "sagalt",
                        "sagalt=Sağ alt", "solalt=Sol alt", "sagust=Sağ üst", "solust=Sol üst", "kapali=Kapalı"),
                new EffectDefinition("haritaBoyut", "Harita boyutu (%)", "sayi", 15, 50, "27")
        );
    }

    /** Harita ayarlarını HUD kendisi okur; uygulanacak bir şey yok. */
    @Override
    protected void applySetting(String key, String value) {
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        wins = getIntSetting("ulke_galibiyet");
        // Harita ayardan geri yüklenir; yoksa ya da bozuksa baştan başlar.
        String saved = getSetting("ulke_harita");
        // The pattern requires exactly 576 characters, each 0–4, so a truncated or edited string
        // goes to newMap instead of producing out-of-range owners.
        if (saved.matches("[0-4]{" + (GRID * GRID) + "}")) {
            // Subtracting '0' turns each digit back into an owner number, e.g. '3' becomes owner
            // 3.
            for (int i = 0; i < owners.length; i++) owners[i] = saved.charAt(i) - '0';
        } else {
            // On a fresh instance owners is all zeros, so newMap writes and marks only the four
            // capital tiles.
            newMap();
        }
        // The objective is added on every load; if it already exists the command fails without
        // changing it.
        runner.executeSilently("scoreboard objectives add ulke dummy {\"text\":\"Bölgeler\",\"color\":\"gold\",\"bold\":true}");
        runner.executeSilently("scoreboard objectives setdisplay sidebar ulke");
        // refresh writes the setting back and fills the HUD map and sidebar; without it the HUD
        // map would stay empty until the first gift.
        refresh();
    }

    @Override
    public void onJoin(class_3222 player) {
        runner.showChat(CommandRunner.styledText("Ülke Modu: hediyen ülkene bölge kazandırır. Bölgelerin yarısını tutan ülke kazanır! Harita: Esc → Quaralio Ayarları.",
                class_124.field_1075));
    }

    /**
     * Resolves the id through the block registry and returns that block's default state; each call
     * repeats the lookup.
     */
    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    /** Başkentler dışındaki bütün bölgeler sahipsiz olur; dünyadaki işaretler kaldırılır. */
    private void newMap() {
        for (int i = 0; i < owners.length; i++) {
            // Capital tiles are fixed: country 1 at column 5, row 5 is index 5*24+5 = 125, and
            // country 4 at 18, 18 is index 450.
            int owner = i == capital(1) ? 1 : i == capital(2) ? 2 : i == capital(3) ? 3 : i == capital(4) ? 4 : 0;
            // Only tiles whose owner changes are written, so a reset touches the world only where
            // a marker must be placed or cleared.
            if (owners[i] != owner) setOwner(i, owner);
        }
    }

    static int capital(int country) {
        // Index is row * GRID + column; e.g. country 2 at {18, 5} gives 5*24+18 = 138.
        return CAPITALS[country][1] * GRID + CAPITALS[country][0];
    }

    /** İzleyicinin ülkesi kimliğinden belirlenir ve değişmez. */
    static int countryOf(String viewerId) {
        // floorMod keeps the result in 0..3 even for negative hash codes, so the country is always
        // 1..4; a null id maps to country 1.
        return 1 + Math.floorMod(viewerId == null ? 0 : viewerId.hashCode(), 4);
    }

    int count(int country) {
        // Linear scan of all 576 tiles; claim, leader, refresh and getStatus each call this
        // repeatedly.
        int n = 0;
        for (int o : owners) if (o == country) n++;
        return n;
    }

    private int leader() {
        // Ties go to the lower-numbered country because only a strictly larger count replaces
        // best; with all counts equal the leader is country 1.
        int best = 1;
        for (int c = 2; c <= 4; c++) if (count(c) > count(best)) best = c;
        return best;
    }

    boolean isNextTo(int tile, int country) {
        // The bounds checks stop a tile on the left edge from reaching the previous row's last
        // tile through index − 1. Only the four edge neighbours count, not diagonals.
        int x = tile % GRID, z = tile / GRID;
        return (x > 0 && owners[tile - 1] == country) || (x < GRID - 1 && owners[tile + 1] == country)
                || (z > 0 && owners[tile - GRID] == country) || (z < GRID - 1 && owners[tile + GRID] == country);
    }

    private static int distanceToCapital(int tile, int country) {
        // Squared distance in tiles, used only for comparison, so no square root is needed.
        int dx = tile % GRID - CAPITALS[country][0], dz = tile / GRID - CAPITALS[country][1];
        return dx * dx + dz * dz;
    }

    /**
     * Ülkeye bir bölge alır: önce ülkenin topraklarına komşu olanlar, sonra sahipsizler, sonra
     * başkente en yakın olan (fetihte yalnız topraklarına komşu başka ülkelerinkiler). Kazanan olursa true.
     */
    private boolean claim(int country, boolean enemyOnly) {
        int best = -1, bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < owners.length; i++) {
            // Tiles the country already owns are skipped. In conquest mode, unowned tiles and
            // tiles not touching the country are skipped too, leaving only bordering enemy tiles.
            if (owners[i] == country || (enemyOnly && (owners[i] == 0 || !isNextTo(i, country)))) continue;
            // Adjacency outweighs ownership, and ownership outweighs distance, since the squared
            // distance from any capital never exceeds 18² + 18² = 648. Example: an unowned
            // neighbour 3 tiles from the capital scores 9, an enemy neighbour there scores 100
            // 009, and a non-adjacent unowned tile scores 1 000 000 plus its distance.
            int score = (isNextTo(i, country) ? 0 : 1_000_000) + (owners[i] == 0 ? 0 : 100_000) + distanceToCapital(i, country);
            // Strict < keeps the first tile in row order on ties.
            if (score < bestScore) { best = i; bestScore = score; }
        }
        // No candidate means the country owns every tile or, in conquest mode, borders no enemy
        // tile; nothing is taken.
        if (best < 0) return false;
        setOwner(best, country);
        // Winning needs at least half the grid: 2 × count ≥ 576, i.e. 288 tiles.
        return count(country) * 2 >= owners.length;
    }

    /** Ülke, başkentinden en uzak bölgelerini kaybeder; başkent kalır. */
    private void revolt(int country, int tiles) {
        // Each round rescans the grid for the farthest tile, so removing n tiles costs n full
        // scans. Once only the capital remains, the method returns early.
        for (int n = 0; n < tiles; n++) {
            int worst = -1;
            for (int i = 0; i < owners.length; i++) {
                if (owners[i] != country || i == capital(country)) continue;
                // Strict > keeps the first farthest tile in row order on ties.
                if (worst < 0 || distanceToCapital(i, country) > distanceToCapital(worst, country)) worst = i;
            }
            if (worst < 0) return;
            setOwner(worst, 0);
        }
    }

    private void setOwner(int tile, int owner) {
        // Every ownership change goes through here so the world marker matches the array. refresh
        // is left to callers so a batch of claims is saved and redrawn once.
        owners[tile] = owner;
        mark(tile);
    }

    /** Bölgenin ortasına sahibinin yününü koyar; sahipsizse yünü kaldırır. */
    private void mark(int tile) {
        // Tile centre in block coordinates, with the grid centred on the origin: column 0 gives (0
        // − 12) × 8 + 4 = −92, and column 23 gives 92.
        int x = (tile % GRID - GRID / 2) * TILE + TILE / 2, z = (tile / GRID - GRID / 2) * TILE + TILE / 2;
        // Heightmap height for that column, used as the first y above the surface.
        int y = runner.level.method_8624(class_2902.class_2903.field_13197, x, z);
        // Üstteki blok zaten bir ülke yünüyse onun yerine konur.
        class_2680 top = runner.getBlock(x, y - 1, z);
        boolean wool = false;
        // The state is compared with each of the four wool defaults, so any country's marker is
        // recognised.
        for (int c = 1; c <= 4; c++) wool |= top.equals(block(WOOLS[c]));
        // Lowering y makes the new marker replace the old one instead of stacking on it. With no
        // wool and no owner, nothing is placed.
        if (wool) y--;
        else if (owners[tile] == 0) return;
        // An unowned tile that still has a wool marker gets air, which removes the marker.
        runner.setBlockAt(x, y, z, owners[tile] == 0 ? class_2246.field_10124.method_9564() : block(WOOLS[owners[tile]]));
    }

    /** Haritayı kaydeder, HUD haritasını ve kenar çubuğunu günceller. */
    private void refresh() {
        StringBuilder sb = new StringBuilder();
        int[] tiles = new int[owners.length];
        for (int i = 0; i < owners.length; i++) {
            // Owners are single digits, so the saved string is exactly 576 characters and matches
            // onLoad's pattern.
            sb.append(owners[i]);
            tiles[i] = COLORS[owners[i]];
        }
        setSetting("ulke_harita", sb.toString());
        HudState.mapTiles = tiles;
        HudState.mapWidth = GRID;
        HudState.mapHeight = GRID;
        HudState.mapRevision++;
        // Scores are set under each country's name, so the sidebar lists the four names as score
        // holders.
        for (int c = 1; c <= 4; c++) runner.executeSilently("scoreboard players set " + NAMES[c] + " ulke " + count(c));
    }

    @Override
    protected void applyEffect(String effect, GiftEvent gift) {
        String name = CommandRunner.trimName(gift.nick());
        // The country comes from the viewer id, so the same viewer always helps the same side.
        int country = countryOf(gift.viewerId());
        // Çarpan en az 1; sayılar onunla büyür.
        double mult = Math.max(1, gift.multiplier());
        boolean won = false;
        switch (effect) {
            case "asker", "ordu" -> {
                int n = (int) Math.round(("ordu".equals(effect) ? 5 : 1) * mult);
                broadcast(name, country, NAMES[country] + " için " + ("ordu".equals(effect) ? "ordu" : "asker") + " gönderdi · +" + n + " bölge");
                // The loop stops as soon as a claim wins, so no further tiles are taken before win
                // resets the map.
                for (int i = 0; i < n && !won; i++) won = claim(country, false);
            }
            case "fetih" -> {
                int n = (int) Math.round(3 * mult);
                broadcast(name, country, NAMES[country] + " için fetih başlattı · " + n + " bölge");
                // Claims that find no bordering enemy tile take nothing, so conquest can end with
                // fewer than n tiles taken.
                for (int i = 0; i < n && !won; i++) won = claim(country, true);
            }
            case "isyan" -> {
                // Revolt always hits the leader, which may be the gifter's own country; the
                // gifter's country only sets the chat colour here.
                int leader = leader();
                int n = (int) Math.round(5 * mult);
                broadcast(name, country, NAMES[leader] + " ülkesinde isyan çıkardı · −" + n + " bölge");
                // revolt never produces a win, so this branch always ends in refresh.
                revolt(leader, n);
            }
            case "bayrak" -> {
                broadcast(name, country, NAMES[country] + " başkentine kule dikti");
                int cap = capital(country);
                // Same tile-centre formula as mark; the tower is a 3 × 3 stone-brick column 8
                // blocks tall, starting at the surface height.
                int x = (cap % GRID - GRID / 2) * TILE + TILE / 2, z = (cap / GRID - GRID / 2) * TILE + TILE / 2;
                int y = runner.level.method_8624(class_2902.class_2903.field_13197, x, z);
                runner.fillBlocks(x - 1, y, z - 1, x + 1, y + 7, z + 1, block("stone_bricks"));
                // mark reads the height after the fill, so the capital owner's wool goes on top of
                // the new tower.
                mark(cap);
            }
            default -> {
                // Unknown effects return before refresh, so nothing is saved or redrawn.
                return;
            }
        }
        // win already refreshes after resetting, so exactly one of the two paths refreshes.
        if (won) win(country);
        else refresh();
    }

    private void broadcast(String name, int country, String text) {
        // The gifter's name keeps its own style, and the message follows in the country's chat
        // colour.
        runner.showChat(CommandRunner.styledText(name, class_124.field_1068, class_124.field_1067)
                .method_10852(CommandRunner.styledText(" " + text, CHAT[country])));
    }

    private void win(int country) {
        wins++;
        setSetting("ulke_galibiyet", String.valueOf(wins));
        // The Turkish locale upper-cases Turkish letters correctly, e.g. dotted and dotless i.
        runner.showTitle(NAMES[country].toUpperCase(java.util.Locale.forLanguageTag("tr")) + " KAZANDI!", "Bölgelerin yarısı ele geçti · galibiyet " + wins, "gold");
        runner.showChat(CommandRunner.styledText("🏆 " + NAMES[country] + " dünyanın yarısını aldı! Harita baştan başlıyor.", class_124.field_1065));
        int cap = capital(country);
        double x = (cap % GRID - GRID / 2) * TILE + TILE / 2, z = (cap / GRID - GRID / 2) * TILE + TILE / 2;
        // Fireworks burst 6 blocks above the capital's surface.
        double y = runner.level.method_8624(class_2902.class_2903.field_13197, (int) x, (int) z) + 6;
        // Masking drops the alpha byte, leaving the RGB value as a decimal string; white
        // (16777215) is appended as a second colour.
        String color = String.valueOf(COLORS[country] & 0xFFFFFF);
        for (int i = 0; i < 6; i++) {
            // Six fireworks at ticks 1, 7, 13, 19, 25 and 31.
            GameController.scheduleTask(1 + i * 6, () -> runner.spawnFirework(x, y, z, color + ",16777215"));
        }
        // The map resets immediately; the scheduled fireworks still use the coordinates captured
        // above.
        newMap();
        refresh();
    }

    @Override
    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 4; c++) sb.append(c > 1 ? " · " : "").append(NAMES[c]).append(' ').append(count(c));
        return sb.append(" · galibiyet ").append(wins).append(" · kuyruk ").append(getQueueSize()).toString();
    }

    @Override
    public List<String[]> getStatusLines() {
        return List.<String[]>of(new String[]{"sifirla", "haritayı baştan başlat"});
    }

    @Override
    public void onCommand(String command, String[] args, class_3222 player) {
        // With no argument, arg is empty, so a setting command with no value stores an empty
        // string.
        String arg = args.length > 0 ? args[0] : "";
        if ("sifirla".equals(command)) {
            newMap();
            refresh();
            runner.showChat(CommandRunner.styledText("Harita baştan başladı", class_124.field_1060));
            return;
        }
        // Ayar adıyla gelen komut, ilk değeri o ayara yazar.
        for (EffectDefinition d : getEffectDefinitions()) {
            // A command named after a definition key, haritaKonum or haritaBoyut, stores its first
            // argument as that setting's value.
            if (d.key().equals(command)) { setSetting(command, arg); return; }
        }
        runner.sendMessage("Ayarlar: Esc → Quaralio Ayarları (M). Komut: sifirla");
    }
}
