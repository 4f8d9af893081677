/*
 * Maps known English gift names to Turkish display names using a fixed, read-only table. The
 * lookup lowercases with the root locale and trims, so " Rose " gives "Gül". An unknown name comes
 * back exactly as given, and null gives "".
 */
package com.quaralio.village;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Bilinen hediye adlarını Türkçeleştirir; bilinmeyeni OLDUĞU GİBİ bırakır. */
public final class EmoteNames {
  private EmoteNames() {}

  public static final Map<String, String> translations;

  static {
    Map<String, String> m = new LinkedHashMap<>();
    for (String[] e : new String[][] {
        {"rose", "Gül"},
        {"tiktok", "TikTok"},
        {"gg", "GG"},
        {"ice cream cone", "Dondurma"},
        {"finger heart", "Parmak Kalp"},
        {"perfume", "Parfüm"},
        {"doughnut", "Donut"},
        {"hat and mustache", "Şapka-Bıyık"},
        {"hand hearts", "El Kalp"},
        {"mishka bear", "Mishka"},
        {"confetti", "Konfeti"},
        {"corgi", "Korgi"},
        {"money gun", "Para Tabancası"},
        {"galaxy", "Galaksi"},
        {"sports car", "Spor Araba"},
        {"lion", "Aslan"},
        {"tiktok universe", "TikTok Evreni"},
    }) m.put(e[0], e[1]);
    // The wrapper makes the shared table read-only. Keys must stay lowercase and trimmed to match
    // the normalized lookup.
    translations = Collections.unmodifiableMap(m);
  }

  /** İngilizce ad → Türkçe (bilinmeyen: olduğu gibi, null: boş). */
  public static String translate(String raw) {
    if (raw == null) return "";
    String t = translations.get(raw.toLowerCase(Locale.ROOT).trim());
    return t != null ? t : raw;
  }
}
