package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Oyun tarafında lisans denetleyicisi.
 *
 * Launcher'ın hosgeldin mesajındaki imzalı lisans belgesini denetler:
 * Ed25519 imzası, makine kimliği, bitiş zamanı ve oyun listesi.
 */
public final class LicenseVerifier {

    // Lisans belgelerini doğrulayan Ed25519 açık anahtarı (X.509, base64).
    private static final String PUBLIC_KEY =
            "MCowBQYDK2VwAyEAnQKZJUEmfRTWXoSXupYXfzmcu90H46YUI66vgpIfFfs=";

    /**
     * Once set, this is reused. It stays null if hashing failed, and computeHwid then runs again
     * on the next call.
     */
    private static volatile String  cachedHwid;
    private static volatile String  cachedLicense;
    private static volatile JsonObject cachedLicenseJson;

    private LicenseVerifier() {}

    /** Makine kimliğini arka planda önceden hesaplar; geliştirme ortamında bir şey yapmaz. */
    public static void startWatcher() {
        if (isDevelopment()) return;
        // Starts the PowerShell query early. computeHwid is synchronized, so an isLicensed call
        // during the query waits for this result instead of starting a second query.
        Thread t = new Thread(LicenseVerifier::computeHwid, "Quaralio-K");
        t.setDaemon(true);
        t.start();
    }

    private static boolean isDevelopment() {
        // Geliştirme ortamında lisans denetimi atlanır.
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    /**
     * Bu oyun için lisans açık mı?
     *
     *   geliştirme      → her zaman açık
     *   lisans belgesi  → imzalı VE bu makineye ait VE süresi dolmamış
     *                     VE oyun listesinde bu oyun ya da "*" var
     */
    public static boolean isLicensed(String gameId) {
        if (isDevelopment()) return true;
        JsonObject hello = LauncherBridge.getHello();
        // Without a launcher hello, no game is licensed.
        if (hello == null || gameId == null) return false;

        JsonObject lic = parseLicense(LauncherBridge.getString(hello, "lisansBelge", ""));
        if (lic == null) return false;

        // Belge bu makineye ait mi?
        String myHwid = computeHwid();
        if (myHwid == null || !myHwid.equals(getString(lic, "hwid"))) return false;

        long bitis = getLong(lic, "bitis");
        // A missing, zero or non-numeric "bitis" means no expiry. Otherwise it is compared as
        // epoch milliseconds.
        if (bitis > 0 && System.currentTimeMillis() > bitis) return false;

        JsonElement arr = lic.get("oyunlar");
        if (arr == null || !arr.isJsonArray()) return false;
        for (JsonElement e : arr.getAsJsonArray()) {
            String g = e.isJsonPrimitive() ? e.getAsString() : "";
            // Non-primitive entries become "" and never match.
            if (g.equals("*") || g.equals(gameId)) return true;
        }
        return false;
    }

    // ---- Belge denetimi: base64url(yük).base64url(imza); önce imza, sonra içerik ----

    private static JsonObject parseLicense(String compact) {
        if (compact == null || compact.isEmpty()) return null;
        // The last document and its result are cached, failures included, so a bad document is not
        // re-verified on every call.
        if (compact.equals(cachedLicense)) return cachedLicenseJson;

        JsonObject result = null;
        try {
            // Exactly two dot-separated parts are required. The signature covers the decoded
            // payload bytes, and JSON is parsed only after it verifies.
            String[] parts = compact.trim().split("\\.");
            if (parts.length == 2) {
                Base64.Decoder d = Base64.getUrlDecoder();
                byte[] payload = d.decode(parts[0]);
                byte[] sig     = d.decode(parts[1]);

                PublicKey key = KeyFactory.getInstance("Ed25519")
                        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
                Signature s = Signature.getInstance("Ed25519");
                s.initVerify(key);
                s.update(payload);
                if (s.verify(sig)) {
                    // A verified payload that is not a JSON object throws and ends as null.
                    result = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        } catch (Exception e) {
            result = null;
        }
        cachedLicenseJson = result;
        cachedLicense = compact;
        return result;
    }

    // ---- Makine kimliği: Windows ürün UUID'si ya da bilgisayar adının SHA-256 özeti ----

    private static synchronized String computeHwid() {
        if (cachedHwid != null) return cachedHwid;
        String raw = "";
        try {
            String sysRoot = System.getenv().getOrDefault("SystemRoot", "C:\\Windows");
            Process p = new ProcessBuilder(
                    sysRoot + "\\System32\\WindowsPowerShell\\v1.0\\powershell.exe",
                    "-NoProfile", "-Command", "(Get-CimInstance Win32_ComputerSystemProduct).UUID")
                    .redirectErrorStream(false).start();
            // Closing stdin keeps PowerShell from waiting for input.
            p.getOutputStream().close();
            raw = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            p.waitFor(8, TimeUnit.SECONDS);
        } catch (Exception e) {
            raw = "";
        }
        // Falls back when the query fails or prints nothing. If COMPUTERNAME is unset too, only
        // "quaralio|" is hashed.
        if (raw.isEmpty()) raw = System.getenv().getOrDefault("COMPUTERNAME", "");

        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("quaralio|" + raw).getBytes(StandardCharsets.UTF_8));
            // 24 hex characters are the first 12 digest bytes. This must equal the document's
            // "hwid" exactly.
            cachedHwid = HexFormat.of().formatHex(digest).substring(0, 24);
        } catch (Exception e) {
            cachedHwid = null;
        }
        return cachedHwid;
    }

    private static String getString(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return (e == null || !e.isJsonPrimitive()) ? "" : e.getAsString();
    }

    private static long getLong(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return (e == null || !e.isJsonPrimitive()) ? 0 : e.getAsLong(); }
        catch (Exception ex) { return 0; }
    }
}
