/*
 * Checks the client-side camera rules by starting a client on a game id, driving client ticks and
 * reading back the value that distance() returns or the one from method_31044. The ulke-modu tests
 * put a starting value in place before startClient, expect 22 while the mode runs, and expect the
 * player's own value back after method_73360 and one tick. The son-kalan tests wait until
 * method_1560 no longer returns field_1724, check method_31044, then set the "kamera" setting to
 * "genel" and check both again. leave() runs after every test, so each one starts with 12 in
 * distance() and field_26664 set through method_31043.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** QuaralioClient'ın kamera kuralları: Ülke Modu'nda görüş mesafesi, Son Kalan'da üçüncü şahıs. */
class CameraRulesTest {

    @AfterEach
    void leave() throws Exception {
        class_310 client = host.Host.client();
        // Only called when field_1687 is non-null; a test that already made this call skips it
        // here.
        if (client.field_1687 != null) client.method_73360(class_638.field_61021);
        // The tick runs before the values below are reset, because the first test shows that a
        // tick after method_73360 writes back a stored value. Resetting first would let that tick
        // overwrite the 12.
        TestHost.clientTick(1);
        // 12 is the baseline for the next test; tests that need another starting value set it
        // themselves before startClient.
        client.field_1690.method_42503().method_41748(12);
        client.field_1690.method_31043(class_5498.field_26664);
    }

    private static int distance(class_310 client) {
        return client.field_1690.method_42503().method_41753();
    }

    @Test
    void countryModeRaisesTheViewDistanceTo22AndGivesThePlayersValueBack() throws Exception {
        TestHost.root();
        // 9 is set before startClient, so the mode starts with a value below 22 and must already
        // have raised it when startClient returns.
        host.Host.client().field_1690.method_42503().method_41748(9);
        class_310 client = TestHost.startClient("ulke-modu");
        assertEquals(22, distance(client));
        // Oyuncu kısarsa sonraki tik yine 22'ye çıkar, kısılan değer saklanır.
        client.field_1690.method_42503().method_41748(6);
        // A single tick is enough to raise the lowered 6 back to 22.
        TestHost.clientTick(1);
        assertEquals(22, distance(client));
        client.method_73360(class_638.field_61021);
        TestHost.clientTick(1);
        // The value given back is 6, the latest one the player set, not the 9 the test started
        // with.
        assertEquals(6, distance(client));
    }

    @Test
    void aViewDistanceAlready22OrMoreIsLeftAlone() throws Exception {
        TestHost.root();
        // 24 is above 22, so neither the running mode nor the method_73360 call below may change
        // it.
        host.Host.client().field_1690.method_42503().method_41748(24);
        class_310 client = TestHost.startClient("ulke-modu");
        assertEquals(24, distance(client));
        client.method_73360(class_638.field_61021);
        TestHost.clientTick(1);
        assertEquals(24, distance(client));
    }

    @Test
    void sonKalanGoesThirdPersonWhileTheCameraFollowsAContestant() throws Exception {
        class_310 client = TestHost.startClient("son-kalan");
        // Starts the round; the loop below waits for the camera change this causes.
        TestHost.run("quaralio ayar baslat");
        // Ticks at most 200 times and stops as soon as method_1560 differs from field_1724; if 200
        // ticks pass with no change, the next assert fails.
        for (int i = 0; i < 200 && client.method_1560() == client.field_1724; i++) TestHost.clientTick(1);
        assertNotSame(client.field_1724, client.method_1560());
        // The option is checked one tick after the camera change, not in the same tick.
        TestHost.clientTick(1);
        assertEquals(class_5498.field_26665, client.field_1690.method_31044());
        TestHost.game().setSetting("kamera", "genel");
        // Six ticks give the rule time to react to the new "kamera" value before both the camera
        // entity and the option are checked.
        TestHost.clientTick(6);
        assertSame(client.field_1724, client.method_1560());
        assertEquals(class_5498.field_26664, client.field_1690.method_31044());
    }

    @Test
    void aPerspectiveThePlayerChoseIsNeitherTakenNorGivenBack() throws Exception {
        TestHost.root();
        // field_26666 is chosen before the game starts; the asserts below require it to stay the
        // same during the followed camera and after "genel".
        host.Host.client().field_1690.method_31043(class_5498.field_26666);
        class_310 client = TestHost.startClient("son-kalan");
        TestHost.run("quaralio ayar baslat");
        for (int i = 0; i < 200 && client.method_1560() == client.field_1724; i++) TestHost.clientTick(1);
        assertNotSame(client.field_1724, client.method_1560());
        TestHost.clientTick(1);
        assertEquals(class_5498.field_26666, client.field_1690.method_31044());
        TestHost.game().setSetting("kamera", "genel");
        TestHost.clientTick(6);
        assertEquals(class_5498.field_26666, client.field_1690.method_31044());
    }
}
