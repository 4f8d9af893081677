package com.quaralio.village;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Oyuncu UUID'sine göre kişi, ad ve avatar bilgisini tutan eşzamanlı kayıt. */
public final class AvatarRegistry {
  public record AvatarEntry(String viewerId, String adText, String avatar) {}
  public static final Map<UUID, AvatarEntry> entries = new ConcurrentHashMap<>();

  private AvatarRegistry() {}
  public static void register(UUID uuid, String viewerId, String adText, String avatar) {
    // A null uuid or a null or empty viewer id is dropped silently. The same uuid replaces its
    // earlier entry.
    if (uuid == null || viewerId == null || viewerId.isEmpty()) return;
    entries.put(uuid, new AvatarEntry(viewerId, adText == null ? "" : adText,
        avatar == null ? "" : avatar));
  }

  public static void clear() { entries.clear(); }
}
