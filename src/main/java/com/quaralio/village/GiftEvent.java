/*
 * Turns one launcher event JSON object into an immutable record. From the per-game "etki", "kez"
 * and "seri" maps it reads only the entry under this game's id. Missing objects and fields fall
 * back to defaults, so an event with no such sections has no effect, times 1, series 1, bonus 0
 * and multiplier 1. A present value of the wrong JSON type still throws from Gson's getAs calls.
 */
package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Bir yayın olayının oyun içinde anlamlı hali. */
public record GiftEvent(
        String type,      // olay türü; "hediye" hediye olayıdır
        String viewerId,
        String nick,
        String avatar,    // izleyici avatarı
        String giftName,  // hediye tipinde
        int coins,
        int amount,
        String effect,    // bu etki anahtarı için eşlenen değer; yoksa null
        int times,        // bu etki anahtarı için tekrar sayısı
        int series,
        double bonus,     // seri bonusu
        double multiplier,
        boolean test
) {
    /**
     * getCount builds on this. A gift returns amount floored at 1. Any other event returns times
     * floored at 0, so a non-gift with times 0 counts as nothing.
     */
    public boolean isGift() { return "hediye".equals(type); }

    /** Hediyede adet, diğer olaylarda tekrar sayısı. */
    public int getCount() { return isGift() ? Math.max(1, amount) : Math.max(0, times); }

    public static GiftEvent parse(JsonObject event, String gameId) {
        String type = LauncherBridge.getString(event, "tur", "");

        JsonObject kisi = obj(event, "kisi");
        // The nick prefers "ad", then "nick", then a fixed default. The id falls back to that
        // nick, so viewers without an id are keyed by name.
        String nick = LauncherBridge.getString(kisi, "ad", LauncherBridge.getString(kisi, "nick", "izleyici"));
        String viewerId = LauncherBridge.getString(kisi, "id", nick);
        String avatar = LauncherBridge.getString(kisi, "avatar", "");

        JsonObject hediye = obj(event, "hediye");
        String giftName = LauncherBridge.getString(hediye, "ad", "");
        int coins = hediye != null && hediye.has("jeton") ? hediye.get("jeton").getAsInt() : 0;
        // A gift's own adet is clamped to 1..10000, so 50000 becomes 10000 and 0 becomes 1. A
        // top-level adet is used only when the gift object lacks one, and it is taken unclamped.
        int amount = hediye != null && hediye.has("adet")
                ? Math.max(1, Math.min(10000, hediye.get("adet").getAsInt()))
                : event.has("adet") ? event.get("adet").getAsInt() : 1;

        String effect = null;
        JsonObject etki = obj(event, "etki");
        if (etki != null && etki.has(gameId)) {
            JsonElement e = etki.get(gameId);
            // A JSON null mapping becomes the empty string. This keeps it distinct from null,
            // which means the event has no entry for this game at all.
            effect = e.isJsonNull() ? "" : e.getAsString();
        }

        int times = 1;
        JsonObject kez = obj(event, "kez");
        if (kez != null && kez.has(gameId)) times = kez.get(gameId).getAsInt();

        int series = 1; double bonus = 0, mult = 1;
        JsonObject seri = obj(event, "seri");
        // Series data is nested twice, first seri and then the game id. A non-object at either
        // level leaves all three defaults in place.
        JsonObject sEntry = seri == null ? null : obj(seri, gameId);
        if (sEntry != null) {
            series = sEntry.has("adet") ? sEntry.get("adet").getAsInt() : 1;
            bonus = sEntry.has("bonus") ? sEntry.get("bonus").getAsDouble() : 0;
            mult = sEntry.has("carpan") ? sEntry.get("carpan").getAsDouble() : 1;
        }

        boolean test = event.has("test") && event.get("test").getAsBoolean();
        return new GiftEvent(type, viewerId, nick, avatar, giftName, coins, amount,
                effect, times, series, bonus, mult, test);
    }

    /**
     * Returns the child only when it is a JSON object. A null parent, a missing key or a primitive
     * value gives null, which callers treat as absent.
     */
    private static JsonObject obj(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
    }
}
