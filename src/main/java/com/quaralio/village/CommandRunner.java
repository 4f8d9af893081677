package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2165;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Quaralio'nın sunucu komutlarını çalıştıran yardımcı sınıf.
 * HUD köprüsü komutları (başlık, boss bar, skor tablosu) önce {@link HudState}
 * tarafından yakalanır ve sunucuya gönderilmez; diğer komutlar sunucu adına
 * çalıştırılır. Oyun kuralı, ışınlama, efekt ve blok yardımcılarını da içerir.
 */
public final class CommandRunner {

  public final MinecraftServer server;
  public final class_3218 level;

  public CommandRunner(MinecraftServer server, class_3218 level) {
    this.server = server;
    this.level = level;
  }

  /** Komutu sunucu adına çalıştır; yanıtlar {@link #silentSource} üzerinden loga düşer. */
  public int execute(String command) {
    // HUD köprüsü komutlarını ÖNCE yakala — sunucuya hiç gitmesin.
    if (HudState.applyCommand(command)) return 1;
    // A failure is logged with the command text and returns 0. Success and a HUD-captured command
    // both return 1, so callers cannot tell them apart.
    try {
      server.method_3734().method_44252(
          server.method_3739().method_36321(silentSource), command);
      return 1;
    } catch (Exception e) {
      QuaralioMod.LOGGER.warn("Quaralio komut hatası: {} → {}", command, e.toString());
      return 0;
    }
  }

  /**
   * Komutu çıktısı bastırılmış sunucu kaynağıyla çalıştır; hata yalnızca debug
   * loguna yazılır.
   */
  public void executeSilently(String command) {
    // HUD capture runs first here too. Failures only reach the debug log, so unknown or mistyped
    // commands pass without any visible warning.
    if (HudState.applyCommand(command)) return; // HUD komutu yerel olarak uygulandı
    try {
      server.method_3734().method_44252(
          server.method_3739().method_9217(), command);
    } catch (Exception e) {
      QuaralioMod.LOGGER.debug("Quaralio sessiz komut: {}", e.toString());
    }
  }

  private static final class_2165 silentSource = new class_2165() {
    @Override public void method_43496(class_2561 message) {
      // Komut yanıtları sohbete değil loga yazılır.
      QuaralioMod.LOGGER.warn("Quaralio komut: {}", message.getString());
    }
    @Override public boolean method_9200() { return false; } // başarı yanıtı alınmaz
    @Override public boolean method_9202() { return true; }
    @Override public boolean method_9201() { return false; }
  };

  // --- oyun kuralları ---

  public void setGamerule(String rule, Object value) {
    // The value is joined by string concatenation, so booleans become "true"/"false" and ints stay
    // decimal. Neither rule nor value is quoted, so neither may contain a space.
    execute("gamerule " + rule + " " + value);
  }

  /** Zamanı, havayı, doğumları ve bildirimleri dondurur; envanter korunur, hava açılır. */
  public void applyDefaultGamerules() {
    // Each rule goes through execute separately, so one unknown rule is logged and the rest are
    // still applied.
    setGamerule("advance_time", false);
    setGamerule("advance_weather", false);
    setGamerule("spawn_mobs", false);
    setGamerule("spawn_monsters", false);
    setGamerule("spawn_wandering_traders", false);
    setGamerule("spawn_patrols", false);
    setGamerule("spawn_phantoms", false);
    setGamerule("spawn_wardens", false);
    setGamerule("raids", false);
    setGamerule("show_advancement_messages", false);
    setGamerule("send_command_feedback", false);
    setGamerule("command_block_output", false);
    setGamerule("log_admin_commands", false);
    setGamerule("keep_inventory", true);
    setGamerule("immediate_respawn", true);
    setGamerule("fire_spread_radius_around_player", 0);
    setGamerule("locator_bar", false);
    // Weather is cleared after advance_weather is switched off, so the clear sky stays.
    execute("weather clear");
  }

  // --- oyuncular ---

  public List<class_3222> getPlayers() {
    return server.method_3760().method_14571();
  }

  public void teleport(class_3222 player, double x, double y, double z, float yaw, float pitch) {
    // A null player is a no-op. The ok result is only logged; the later steps run even when it is
    // false.
    if (player == null) return;
    boolean ok = player.method_48105(level, x, y, z, Set.of(), yaw, pitch, true);
    player.method_18800(0.0, 0.0, 0.0);
    // Düşme mesafesini sıfırla; ışınlanma sonrası inişte hasar alınmasın.
    player.field_6017 = 0.0;
    QuaralioMod.LOGGER.debug("Quaralio ışınla {} → {} {} {} ({})", player.method_5820(), x, y, z, ok);
  }

  public void teleportAndFly(class_3222 player, double x, double y, double z, float yaw, float pitch) {
    teleport(player, x, y, z, yaw, pitch);
    // Only when field_7478 is set does this turn on field_7479 and call method_7355. Otherwise it
    // is a plain teleport.
    if (player != null && player.method_31549().field_7478) {
      player.method_31549().field_7479 = true;
      player.method_7355();
    }
  }

  /** İlk çevrimiçi oyuncu; kimse yoksa null. */
  public class_3222 getFirstPlayer() {
    List<class_3222> ps = getPlayers();
    // Returns whichever player the server list holds first; that order is not controlled here.
    return ps.isEmpty() ? null : ps.get(0);
  }

  // --- sohbet görünüm ---

  public void sendMessage(String text) {
    showChat(class_2561.method_43470(text).method_27692(class_124.field_1080));
  }

  /** Mesajı HUD sohbet kartlarına ekler ({@link HudState#addChatMessage}). */
  public void showChat(class_2561 message) {
    HudState.addChatMessage(message);
  }

  /** Sohbet kartında kalın beyaz ad, ardından verilen renkte metin. */
  public void broadcast(String name, String text, class_124 color) {
    showChat(styledText(name, class_124.field_1068, class_124.field_1067)
        .method_10852(styledText(" " + text, color)));
  }

  /** Verilen biçimlerle düz metin bileşeni oluşturur. */
  public static class_5250 styledText(String text, class_124... styles) {
    return class_2561.method_43470(text).method_27695(styles);
  }

  // --- efektler ---

  public void showTitle(String title, String subtitle, String color) {
    // HudState turns these tick counts into the title time: (5 + 40 + 12) × 50 = 2850 ms. The
    // subtitle must be sent before the title, because HudState holds it until the next title
    // command.
    execute("title @a times 5 40 12");
    // A null or empty subtitle is not sent. The title then shows without one, since the held
    // subtitle is cleared after every title.
    if (subtitle != null && !subtitle.isEmpty()) {
      execute("title @a subtitle " + jsonText(subtitle, "white"));
    }
    execute("title @a title " + jsonText(title, color));
  }

  public void showActionBar(String text, String color) {
    // HudState does not capture the actionbar mode, so this command always goes to the server.
    execute("title @a actionbar " + jsonText(text, color));
  }

  public void playSound(String soundId, double x, double y, double z, float volume, float pitch) {
    // Locale.ROOT keeps a dot as the decimal separator, e.g. 1.5 → "1.50", whatever the default
    // locale. The trailing 0.15 is the same for every call.
    executeSilently(String.format(Locale.ROOT,
        "playsound %s master @a %.2f %.2f %.2f %.2f %.2f 0.15",
        soundId, x, y, z, volume, pitch));
  }

  public void playSoundForAll(String soundId, float volume, float pitch) {
    for (class_3222 p : getPlayers()) {
      // Each player hears it once, at their own position.
      executeSilently(String.format(Locale.ROOT,
          "playsound %s master %s %.2f %.2f %.2f %.2f %.2f 0.15",
          soundId, p.method_5820(), p.method_23317(), p.method_23318(), p.method_23321(), volume, pitch));
    }
  }

  public void spawnParticles(String particle, double x, double y, double z,
                             double dx, double dy, double dz, double speed, int count) {
    // Speed is written with three decimals and the rest with two, so values finer than that are
    // rounded.
    execute(String.format(Locale.ROOT,
        "particle %s %.2f %.2f %.2f %.2f %.2f %.2f %.3f %d force",
        particle, x, y, z, dx, dy, dz, speed, count));
  }

  // --- bloklar ---

  public void setBlock(class_2338 pos, class_2680 state) {
    // Uses flag 3. fillBlocks uses flag 2 instead, so the two methods update differently.
    level.method_8652(pos, state, 3);
  }

  public void setBlockAt(int x, int y, int z, class_2680 state) {
    level.method_8652(new class_2338(x, y, z), state, 3);
  }

  /** İki köşe arasındaki kutuyu verilen blokla doldurur. */
  public void fillBlocks(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
    // Corners may be given in either order and both ends are inclusive. For example,
    // (0,0,0)–(2,1,0) fills 3 × 2 × 1 = 6 blocks. The volume is not capped.
    int lx = Math.min(x1, x2), hx = Math.max(x1, x2);
    int ly = Math.min(y1, y2), hy = Math.max(y1, y2);
    int lz = Math.min(z1, z2), hz = Math.max(z1, z2);
    for (int x = lx; x <= hx; x++)
      for (int y = ly; y <= hy; y++)
        for (int z = lz; z <= hz; z++)
          level.method_8652(new class_2338(x, y, z), state, 2);
  }

  public class_2680 getBlock(int x, int y, int z) {
    return level.method_8320(new class_2338(x, y, z));
  }

  // --- özel havai fişek ---

  /** Verilen renk listesiyle (int dizisi içeriği) büyük toplu bir havai fişek çağırır. */
  public void spawnFirework(double x, double y, double z, String colorList) {
    // LifeTime is 20 + 0..14, i.e. 20–34. colorList is inserted unchanged into an int array, so
    // it must already be comma-separated integers.
    execute(String.format(Locale.ROOT,
        "summon firework_rocket %.1f %.1f %.1f {LifeTime:%d,FireworksItem:{id:\"firework_rocket\",count:1,components:{\"minecraft:fireworks\":{flight_duration:1,explosions:[{shape:\"large_ball\",colors:[I;%s],has_trail:true,has_twinkle:true}]}}}}",
        x, y, z, 20 + (int) (Math.random() * 15), colorList));
  }

  // --- json / metin ---

  public static String jsonText(String text, String color) {
    // Only the text is escaped. The color is inserted as given, and bold is always true.
    return "{\"text\":\"" + escapeJson(text) + "\",\"color\":\"" + color + "\",\"bold\":true}";
  }

  public static String escapeJson(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      // Backslash and quote are escaped. Every char below 0x20 becomes a space, so a newline
      // cannot split the command. A null s throws.
      if (c == '\\' || c == '"') sb.append('\\').append(c);
      else if (c < 0x20) sb.append(' ');
      else sb.append(c);
    }
    return sb.toString();
  }

  /**
   * İzleyici adından kontrol karakterlerini siler ve 16 karakterden uzunsa kısaltır;
   * ad yoksa "izleyici" döner.
   */
  public static String trimName(String raw) {
    // null gives "izleyici", and so does a name that is empty after stripping and trimming.
    String n = raw == null ? "izleyici" : raw.replaceAll("[\\p{Cntrl}]", "").trim();
    if (n.isEmpty()) n = "izleyici";
    // A 17-character name becomes the first 15 plus "…", i.e. 16 characters in total.
    if (n.length() > 16) n = n.substring(0, 15) + "…";
    return n;
  }
}
