package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaralio.mod.QuaralioMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.class_2561;

/**
 * Quaralio komutlarından beslenen HUD durumu: başlık/alt başlık, action bar,
 * boss bar, kenar çubuğu skorları ve sohbet kartları.
 *
 * <p>{@link #applyCommand} ile yakalanan köprü komutları yalnızca burada uygulanır,
 * sunucuya gönderilmez.
 */
public final class HudState {
  private HudState() {}

  // --- boss bar köprüsü ---
  public static final class BossBar {
    public volatile String name = "";
    /**
     * A bar created by any command starts at value 0, max 100, color "green".
     */
    public volatile int value, max = 100;
    public volatile String color = "green"; // boss bar renk adı
  }
  /**
   * computeIfAbsent on this synchronized map creates at most one bar per id.
   */
  public static final Map<String, BossBar> bossBars = Collections.synchronizedMap(new LinkedHashMap<>());

  // --- başlık köprüsü ---
  public static volatile String titleText = "", subtitle = "";
  public static volatile String titleColor = "gold";
  public static volatile long titleExpiry = 0, actionBarExpiry = 0;
  // /title times'tan hesaplanan başlık süresi (ms)
  public static volatile int titleStay = 2850;

  // --- action bar köprüsü ---
  public static volatile String actionBarText = "";
  public static volatile String actionBarColor = "white";

  // --- kenar çubuğu skor köprüsü ---
  public static volatile String sidebarTitle = "";
  public static final Map<String, Integer> scores = Collections.synchronizedMap(new LinkedHashMap<>());
  private static final Map<String, String> objectives = new LinkedHashMap<>();
  private static volatile String activeObjective = "";

  public static volatile String note = "";
  public static volatile int[] mapTiles;
  public static volatile int mapWidth, mapHeight, mapRevision;

  /** Köprü durumunu temizler. */
  public static void reset() {
    mapTiles = null;
    // Text fields, titleStay, pendingSubtitle and the int values are not reset.
    bossBars.clear(); chatMessages.clear(); giftCards.clear(); scores.clear(); objectives.clear();
    sidebarTitle = ""; activeObjective = ""; actionBarExpiry = 0; titleExpiry = 0;
  }

  /** Başlık kartları (yeniden→eskiye, en çok 3); {@code addedAt} kartın eklenme zamanıdır. */
  public record TitleEntry(String title, String subtitle, int amount, String effectLabel, long addedAt) {}
  public static final ConcurrentLinkedDeque<TitleEntry> giftCards = new ConcurrentLinkedDeque<>();

  public static void addTitleEntry(String title, String sub, int amount, String effectLabel) {
    // Newest goes in front, and trimming from the tail keeps the three newest.
    giftCards.addFirst(new TitleEntry(title, sub, amount,
        effectLabel == null ? "" : effectLabel, System.currentTimeMillis()));
    while (giftCards.size() > 3) giftCards.pollLast();
  }

  /** Etkin hedef "kaynak" değilse true; skorlar o zaman büyükten küçüğe sıralanır. */
  public static boolean isRankedObjective() { return !"kaynak".equals(activeObjective); }

  // --- sohbet köprüsü (yeniden→eskiye, en çok 5 mesaj) ---
  public record ChatEntry(class_2561 message, long time) {}
  public static final ConcurrentLinkedDeque<ChatEntry> chatMessages = new ConcurrentLinkedDeque<>();

  public static void addChatMessage(class_2561 message) {
    chatMessages.addFirst(new ChatEntry(message, System.currentTimeMillis()));
    while (chatMessages.size() > 5) chatMessages.pollLast();
  }

  public static void setTitle(String text, String sub, String color, int durMs) {
    titleText = text; subtitle = sub == null ? "" : sub; titleColor = color;
    titleExpiry = System.currentTimeMillis() + durMs;
  }

  public static void setActionBar(String text, String color) {
    actionBarText = text; actionBarColor = color;
    // The action bar always lasts a fixed 2500 ms, whatever the title times.
    actionBarExpiry = System.currentTimeMillis() + 2500L;
  }
  private static volatile String pendingSubtitle = "";

  /**
   * HUD köprüsü komutlarını (başlık, boss bar, skor tablosu) yerel durumda uygular.
   * Komut yakalandıysa true döner; false dönerse komut sunucuya gönderilmelidir.
   */
  public static boolean applyCommand(String cmd) {
    try {
      if (cmd.startsWith("title @a ")) {
        // The limit of 4 keeps JSON with spaces whole in p[3]. "title @a times 5 40 12" gives p[3]
        // = "5 40 12".
        String[] p = cmd.split(" ", 4);   // başlık: p[2]=mod, p[3]=json metin
        switch (p[2]) {
          case "times" -> { String[] t = p[3].trim().split("\\s+");
              int totalTicks = 0; for (String x : t) totalTicks += Integer.parseInt(x);
              // 5 + 40 + 12 = 57 ticks × 50 = 2850 ms, with an 800 ms floor. A bad number throws,
              // so the command goes to the server.
              titleStay = Math.max(800, totalTicks * 50); return true; } // tik → ms
          // The subtitle is held until the next title command and is not shown on its own.
          case "subtitle" -> { pendingSubtitle = parseJsonText(p[3]); return true; }
          case "title" -> { // tam başlık göster + renk al
              setTitle(parseJsonText(p[3]), pendingSubtitle, parseColor(p[3]), titleStay);
              pendingSubtitle = ""; return true; }
          // Other modes, such as actionbar or clear, return false and go to the server.
          default -> { return false; }
        }
      }
      if (cmd.startsWith("bossbar add ")) {
        String[] p = cmd.split(" ", 4);
        BossBar b = bossBars.computeIfAbsent(p[2], k -> new BossBar());
        if (p.length > 3) b.name = parseJsonText(p[3]);
        return true;
      }
      if (cmd.startsWith("bossbar set ")) {
        String[] p = cmd.split(" ", 5);
        // Too-short set commands are still consumed and never reach the server.
        if (p.length < 5) return true;
        BossBar b = bossBars.computeIfAbsent(p[2], k -> new BossBar());
        switch (p[3]) {
          case "name" -> b.name = parseJsonText(p[4]);
          case "value" -> b.value = Integer.parseInt(p[4].trim());
          // max is kept at 1 or more, even for zero or negative input.
          case "max" -> b.max = Math.max(1, Integer.parseInt(p[4].trim()));
          case "color" -> b.color = p[4].trim();
        }
        return true;
      }
      if (cmd.startsWith("bossbar remove ")) {
        // 15 is the length of "bossbar remove ".
        bossBars.remove(cmd.substring(15).trim());
        return true;
      }
      if (cmd.startsWith("scoreboard objectives add ")) {
        // scoreboard objectives add <ad> <ölçüt> <görünen json>
        String[] p = cmd.split(" ", 6);
        // The limit of 6 keeps display JSON with spaces whole. Without display JSON, the objective
        // name is used as its title.
        objectives.put(p[3], p.length > 5 ? parseJsonText(p[5]) : p[3]);
        return true;
      }
      if (cmd.startsWith("scoreboard objectives setdisplay sidebar ")) {
        String shown = cmd.substring("scoreboard objectives setdisplay sidebar ".length()).trim();
        // Skorlar gösterilen hedefindir: başka bir hedefe geçilince öncekinin skorları silinir.
        if (!activeObjective.isEmpty() && !activeObjective.equals(shown)) scores.clear();
        activeObjective = shown;
        // An objective never added shows its raw name as the title.
        sidebarTitle = objectives.getOrDefault(activeObjective, activeObjective);
        return true;
      }
      if (cmd.startsWith("scoreboard players set ")) {
        // scoreboard players set <oyuncu> <amaç> <değer>
        String[] p = cmd.split(" ");
        // With no active objective, any objective is accepted; otherwise only the active one.
        // Commands with fewer than 6 parts are consumed but change nothing.
        if (p.length >= 6 && p[4].equals(activeObjective.isEmpty() ? p[4] : activeObjective)) {
          // Underscores become spaces, e.g. "Ali_Veli" → "Ali Veli".
          scores.put(p[3].replace('_', ' '), Integer.parseInt(p[5].trim()));
        }
        return true;
      }
    } catch (Exception e) {
      // Any parse failure falls through to false, so the command is sent to the server.
      QuaralioMod.LOGGER.debug("Quaralio HUD komutu çözülemedi: {}", cmd);
    }
    return false;
  }

  /** Minecraft'ın json metnini saf metne indirger ({"text":"x"} → x; olmazsa tırnaksız ham metin). */
  private static String parseJsonText(String raw) {
    try {
      JsonElement el = JsonParser.parseString(raw);
      if (el.isJsonPrimitive()) return el.getAsString();
      if (el.isJsonObject() && el.getAsJsonObject().has("text"))
        return el.getAsJsonObject().get("text").getAsString();
    } catch (Exception ignored) {}
    // The fallback strips every double quote, including quotes inside the text.
    return raw.replace("\"", "");
  }

  private static String parseColor(String raw) {
    try {
      JsonElement el = JsonParser.parseString(raw);
      if (!el.isJsonObject() || !el.getAsJsonObject().has("color")) return "white";
      return el.getAsJsonObject().get("color").getAsString();
    } catch (Exception e) { return "white"; }
  }

  /** İlk {@code n} skor; kenar çubuğu izinliyse büyükten küçüğe sıralı. */
  public static List<Map.Entry<String, Integer>> topScores(int n) {
    List<Map.Entry<String, Integer>> list;
    // The copy is taken under the map's lock, because iterating a synchronized map's entry set
    // needs manual locking.
    synchronized (scores) { list = new ArrayList<>(scores.entrySet()); }
    if (isRankedObjective()) list.sort(
        (a, b) -> Integer.compare(b.getValue(), a.getValue()));
    // n must be zero or more; a negative n throws.
    return list.subList(0, Math.min(n, list.size()));
  }
}
