/*
 * Tests HudState.applyCommand, which reads title, bossbar and scoreboard command strings. For a
 * command it handles, it updates HudState's static fields itself and returns true; otherwise it
 * returns false and leaves the command to the server. Because that state is static and shared,
 * clean() runs both before and after every test. The tests cover title timing and the pending
 * subtitle, the boss bar map, sidebar scores filtered by the displayed objective, commands passed
 * on unread, and the order that topScores returns.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** HudState'in komut yakalama kuralları: neyi kendisi uygular, neyi sunucuya bırakır. */
class HudStateTest {

    /** Önceki oyunların bıraktığı durum: bekleyen alt başlık iki başlıkla boşalır. */
    @BeforeEach
    @AfterEach
    void clean() {
        HudState.reset();
        HudState.applyCommand("title @a title \"\"");
        HudState.applyCommand("title @a title \"\"");
        // Puts titleStay at a known value; the rejected-commands test expects it to still be 2850.
        HudState.applyCommand("title @a times 5 40 12");
        // A zero expiry leaves no title showing from the titles sent above.
        HudState.titleExpiry = 0;
    }

    @Test
    void titleTimesSetTheStayAndTheSubtitleWaitsForTheNextTitle() {
        assertTrue(HudState.applyCommand("title @a times 10 40 10"));
        // The asserted values fit the three numbers summed and multiplied by 50 ms: 10 + 40 + 10 =
        // 60 → 3000 and 5 + 40 + 12 = 57 → 2850, while 1 + 2 + 3 gives 800 rather than 300.
        assertEquals(3000, HudState.titleStay);
        assertTrue(HudState.applyCommand("title @a times 1 2 3"));
        assertEquals(800, HudState.titleStay);

        assertTrue(HudState.applyCommand("title @a subtitle {\"text\":\"alt yazı\",\"color\":\"white\"}"));
        // The subtitle is held back and stays "" until the next title arrives.
        assertEquals("", HudState.subtitle);
        long before = System.currentTimeMillis();
        assertTrue(HudState.applyCommand("title @a title {\"text\":\"BÜYÜK BAŞLIK\",\"color\":\"red\"}"));
        assertEquals("BÜYÜK BAŞLIK", HudState.titleText);
        assertEquals("alt yazı", HudState.subtitle);
        assertEquals("red", HudState.titleColor);
        // The expiry is at least the 800 ms stay after the moment the title was sent.
        assertTrue(HudState.titleExpiry >= before + 800);

        // Bekleyen alt başlık bir başlıkta harcanır; renksiz başlık beyazdır.
        assertTrue(HudState.applyCommand("title @a title \"düz\""));
        assertEquals("düz", HudState.titleText);
        assertEquals("", HudState.subtitle);
        assertEquals("white", HudState.titleColor);
    }

    @Test
    void bossBarsAreCreatedSetAndRemovedLocally() {
        assertTrue(HudState.applyCommand("bossbar add quaralio:kart {\"text\":\"Kale duvarı · 3\"}"));
        HudState.BossBar bar = HudState.bossBars.get("quaralio:kart");
        assertEquals("Kale duvarı · 3", bar.name);
        assertEquals(0, bar.value);
        // A newly added bar starts at value 0 with a max of 100.
        assertEquals(100, bar.max);

        assertTrue(HudState.applyCommand("bossbar set quaralio:kart value 40"));
        assertTrue(HudState.applyCommand("bossbar set quaralio:kart max 0"));
        assertTrue(HudState.applyCommand("bossbar set quaralio:kart color red"));
        assertTrue(HudState.applyCommand("bossbar set quaralio:kart name \"Yeni ad\""));
        assertTrue(HudState.applyCommand("bossbar set quaralio:kart"));
        assertEquals(40, bar.value);
        // The "max 0" sent above is stored as 1, and the bare "set" changed nothing.
        assertEquals(1, bar.max);
        assertEquals("red", bar.color);
        assertEquals("Yeni ad", bar.name);

        // set, eklenmemiş bir çubuğu da açar.
        assertTrue(HudState.applyCommand("bossbar set quaralio:diger value 7"));
        assertEquals(7, HudState.bossBars.get("quaralio:diger").value);

        assertTrue(HudState.applyCommand("bossbar remove quaralio:kart"));
        // Removing kart leaves only the bar that "set" created.
        assertEquals(List.of("quaralio:diger"), List.copyOf(HudState.bossBars.keySet()));
    }

    @Test
    void sidebarTakesOnlyTheDisplayedObjectivesPlayers() {
        // Gösterilen hedef yokken her hedefin skoru alınır.
        assertTrue(HudState.applyCommand("scoreboard players set Ece herhangi 2"));
        assertEquals(2, (int) HudState.scores.get("Ece"));
        // The scores are cleared so the displayed-objective checks below start empty.
        HudState.scores.clear();

        assertTrue(HudState.applyCommand("scoreboard objectives add kusatma dummy {\"text\":\"Saldırganlar\"}"));
        assertTrue(HudState.applyCommand("scoreboard objectives add diger dummy"));
        assertTrue(HudState.applyCommand("scoreboard objectives setdisplay sidebar kusatma"));
        assertEquals("Saldırganlar", HudState.sidebarTitle);

        assertTrue(HudState.applyCommand("scoreboard players set Ali_Veli kusatma 5"));
        assertTrue(HudState.applyCommand("scoreboard players set Can diger 9"));
        assertTrue(HudState.applyCommand("scoreboard players set Eksik kusatma"));
        // Only the kusatma score is kept, and "Ali_Veli" is stored as "Ali Veli"; the valueless
        // "Eksik" line is accepted but adds nothing.
        assertEquals(Map.of("Ali Veli", 5), Map.copyOf(HudState.scores));

        assertTrue(HudState.applyCommand("scoreboard objectives setdisplay sidebar diger"));
        assertEquals("diger", HudState.sidebarTitle);
        // Showing another objective clears the scores kept for the previous one.
        assertTrue(HudState.scores.isEmpty());
        assertTrue(HudState.applyCommand("scoreboard objectives setdisplay sidebar bilinmeyen"));
        // An objective that was never added becomes the sidebar title as written.
        assertEquals("bilinmeyen", HudState.sidebarTitle);
    }

    @Test
    void otherAndUnreadableCommandsGoOnToTheServer() {
        for (String command : List.of("title @a actionbar {\"text\":\"x\"}", "title @a clear",
                "title @a times 5 kırk 12", "bossbar set quaralio:kart value çok",
                "scoreboard players set Ali kusatma beş", "scoreboard players add Ali kusatma 1",
                "bossbar list", "say merhaba", "title @p title \"x\"")) {
            // Each of these must return false: other title forms, non-numeric values, "add",
            // "list", "say" and a target other than @a.
            assertFalse(HudState.applyCommand(command), command);
        }
        assertEquals(2850, HudState.titleStay);
        assertEquals(0, HudState.bossBars.get("quaralio:kart").value);
        // None of the rejected commands changed state: titleStay is still the 2850 from clean, and
        // kart's value is still 0.
        assertTrue(HudState.scores.isEmpty());
    }

    @Test
    void topScoresAreHighestFirstExceptForTheResourceObjective() {
        HudState.applyCommand("scoreboard players set Ali x 3");
        HudState.applyCommand("scoreboard players set Bora x 10");
        HudState.applyCommand("scoreboard players set Can x 7");
        assertEquals(List.of("Bora", "Can"), HudState.topScores(2).stream().map(Map.Entry::getKey).toList());
        // Asking for more entries than exist returns all 3.
        assertEquals(3, HudState.topScores(6).size());

        // "kaynak" hedefinde sıra, skorların geliş sırasıdır.
        HudState.applyCommand("scoreboard objectives setdisplay sidebar kaynak");
        HudState.applyCommand("scoreboard players set Ali kaynak 4");
        assertFalse(HudState.isRankedObjective());
        // Under "kaynak" the order is Ali, Bora, Can, the order they arrived in, even though Bora
        // holds the highest score.
        assertEquals(List.of("Ali", "Bora", "Can"), HudState.topScores(6).stream().map(Map.Entry::getKey).toList());
    }
}
