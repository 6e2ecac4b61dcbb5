/*
 * Starts one server through Host in a temporary run directory and drives it with console lines for
 * players, ticks and the chtitle, chh and ren commands. Each test checks the reply of Host.run, a
 * player's team line from Host.tag, the files under config/chh-mod or TimeStorage itself. The
 * server stays up across the tests, so totals, titles and settings carry from one test to the
 * next.
 */
package com.brirovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brirovik.time.storage.TimeStorage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of a running server: each test has players of its own. */
class ChhModTest {
    @TempDir static Path runDirectory;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(runDirectory);
    }

    @BeforeEach
    void defaults() {
        // Puts back settings that tests change, such as afk 10, tab-refresh 1000 and position
        // below, since this class fixes no order for its test methods.
        host.run("ren show true", "ren position after", "ren afk 60", "ren tab-refresh 40");
    }

    @Test
    void joiningPlayerGetsOwnTeamWithStoredTitleTimeAndPing() {
        // Eve gets her title while online, joins team guards while offline and rejoins with ping
        // 120, so her tag is a cht_d_ team with the title in gold and the ping in yellow, and
        // guards is left with no members.
        host.run("join Eve", "chtitle set Eve 勇者", "leave Eve", "team Eve guards", "join Eve 120");
        assertTrue(host.tag("Eve").matches("team cht_d_[0-9a-f]{1,10} prefix=\"<\\{#FFD700}勇者> \" members=\\[Eve] suffix=\" 0分 \\{yellow}\\[120ms]\""), host.tag("Eve"));
        assertTrue(host.run("show").contains("team guards prefix=\"\" members=[] "));
    }

    @Test
    void onlineTimeCountsWhileActivePausesWhenAfkAndResumesOnMove() throws Exception {
        // 200 ticks count 10 seconds, at 20 ticks to the second.
        host.run("ren afk 10", "join Finn", "tick 200");
        assertEquals(10, TimeStorage.getTotalSeconds(Host.uuid("Finn")));
        // The 10-second AFK timeout passes in real time without a move, so 200 more ticks add
        // nothing.
        Thread.sleep(10_500);
        host.run("tick 200");
        assertEquals(10, TimeStorage.getTotalSeconds(Host.uuid("Finn")));
        // A move resumes counting, and 20 ticks make 11 seconds, which still shows as 0分.
        host.run("move Finn 1 0 0", "tick 20", "leave Finn");
        assertTrue(host.read("total/online_time.csv").contains(",Finn,11\n"));
        assertTrue(host.read("total/online_time.txt").contains(". Finn  0分 (11s)\n"));
    }

    @Test
    void tabRefresherRecomposesNameTagsEveryTabRefreshTicks() {
        // At 1000 the only refresh in these 1300 ticks comes by tick 1000, when Gus has at most 50
        // seconds, so the tag shows 0分 at 65 seconds; 700 more ticks refresh it at about 100
        // seconds, hence 1分.
        host.run("join Gus", "ren tab-refresh 1000", "tick 1300");
        assertTrue(host.tag("Gus").contains("suffix=\" 0分 "), host.tag("Gus"));
        host.run("tick 700");
        assertTrue(host.tag("Gus").contains("suffix=\" 1分 "), host.tag("Gus"));
        // At 40, Hal's last refresh falls at 63 seconds or later, so it shows 1分.
        host.run("ren tab-refresh 40", "join Hal", "tick 1300");
        assertTrue(host.tag("Hal").contains("suffix=\" 1分 "), host.tag("Hal"));
    }

    @Test
    void chtitleSetGivesTheWholeTitleInGold() throws Exception {
        // The title keeps its inner space, and SINGLE puts one gold colour before all of it.
        assertEquals("已为 Ivy 设置称号: 大 佬\n", host.run("join Ivy", "chtitle set Ivy 大 佬"));
        assertTrue(host.tag("Ivy").contains("prefix=\"<{#FFD700}大 佬> \""), host.tag("Ivy"));
        assertTrue(host.read("chh-mod-titles.json").contains("\"title\": \"大 佬\",\n    \"mode\": \"SINGLE\""));
    }

    @Test
    void chtitleColorSetsOneColourOrAPaletteAndRejectsUnknownNames() {
        // One name gives SINGLE; two give PALETTE, with 大 in red and 佬 in gold.
        host.run("join Jay", "chtitle set Jay 大佬", "chtitle color Jay red");
        assertTrue(host.tag("Jay").contains("prefix=\"<{#FF0000}大佬> \""), host.tag("Jay"));
        assertEquals("已为 Jay 设置颜色\n", host.run("chtitle color Jay red gold"));
        assertTrue(host.tag("Jay").contains("prefix=\"<{#FF0000}大{#FFD700}佬> \""), host.tag("Jay"));
        // An unknown name is refused and the palette set before it stays.
        assertEquals("{red}颜色名无效\n", host.run("chtitle color Jay nope"));
        assertTrue(host.tag("Jay").contains("prefix=\"<{#FF0000}大{#FFD700}佬> \""), host.tag("Jay"));
    }

    @Test
    void chtitleClearRemovesTheTitle() throws Exception {
        host.run("join Kim", "chtitle set Kim 王");
        assertEquals("已清除 Kim 的称号\n", host.run("chtitle clear Kim"));
        assertTrue(host.tag("Kim").contains("prefix=\"\""), host.tag("Kim"));
        // Clearing removes the player's entry from the titles file as well as the prefix.
        assertFalse(host.read("chh-mod-titles.json").contains(Host.uuid("Kim").toString()));
    }

    @Test
    void reloadConfigAppliesTheEditedFile() throws Exception {
        host.run("join Lea");
        // The edit on disk applies only through reload-config; position above then moves the time
        // and ping into the prefix.
        String config = host.read("config.json").replace("\"after\"", "\"above\"");
        Host.prepare(runDirectory, "config.json", config);
        assertEquals("Configuration reloaded.\n", host.run("chh reload-config"));
        assertTrue(host.tag("Lea").contains("prefix=\"0分 {green}[0ms] \""), host.tag("Lea"));
    }

    @Test
    void saveDataWritesTheTotals() throws Exception {
        assertEquals("Data saved.\n", host.run("join Leo", "tick 40", "chh save-data"));
        assertTrue(host.read("total/online_time.csv").contains(",Leo,2\n"));
        // A full disk while the totals are written leaves the last whole file in place.
        assumeTrue(Files.exists(Path.of("/dev/full")));
        Path csv = runDirectory.resolve("config/chh-mod/total/online_time.csv");
        // Linking the .tmp sibling to /dev/full makes the next save fail, and the CSV must stay a
        // regular file with the earlier 2 seconds.
        Files.createSymbolicLink(csv.resolveSibling("online_time.csv.tmp"), Path.of("/dev/full"));
        host.run("tick 40", "chh save-data");
        Files.deleteIfExists(csv.resolveSibling("online_time.csv.tmp"));
        assertFalse(Files.isSymbolicLink(csv));
        assertTrue(host.read("total/online_time.csv").contains(",Leo,2\n"));
    }

    @Test
    void resetTotalZeroesOnePlayer() throws Exception {
        assertEquals("Reset total time for Max\n", host.run("join Max", "tick 200", "chh reset-total Max"));
        assertEquals(0, TimeStorage.getTotalSeconds(Host.uuid("Max")));
        assertTrue(host.read("total/online_time.csv").contains(",Max,0\n"));
    }

    @Test
    void cleanupDisplayRemovesTheModsTeamsAndObjective() {
        // Position below adds the chh_online objective, which cleanup must remove together with
        // the cht_ teams.
        host.run("join Ned", "ren position below");
        String cleaned = host.run("chh cleanup-display");
        assertTrue(cleaned.startsWith("Cleaned display artifacts: ") && !cleaned.contains(": 0\n"), cleaned);
        String shown = host.run("show");
        assertTrue(!shown.contains("cht_") && !shown.contains("below"), shown);
    }

    @Test
    void renShowHidesAndShowsTheTime() throws Exception {
        assertEquals("Show is set to: false\n", host.run("join Ola", "ren show false"));
        assertTrue(host.tag("Ola").contains("suffix=\" \""), host.tag("Ola"));
        assertTrue(host.read("config.json").contains("\"useScoreboard\": false"));
        host.run("ren show true");
        assertTrue(host.tag("Ola").contains("suffix=\" 0分 {green}[0ms]\""), host.tag("Ola"));
    }

    @Test
    void renPositionMovesTheTime() {
        host.run("join Oz", "tick 1200");
        // 1200 ticks are 60 seconds, hence 1分, and ABOVE is echoed in lower case.
        assertEquals("Position is set to: above\n", host.run("ren position ABOVE"));
        assertTrue(host.tag("Oz").contains("prefix=\"1分 {green}[0ms] \" members=[Oz] suffix=\"\""), host.tag("Oz"));
        host.run("ren position below");
        assertTrue(host.tag("Oz").contains("suffix=\"\""), host.tag("Oz"));
        // Below shows the time as the score 1 on chh_online instead of in a suffix.
        assertTrue(host.run("show").contains("below chh_online Oz 1\n"));
        assertEquals("{red}Invalid position: above / after / below\n", host.run("ren position side"));
        assertEquals("above after\n", host.run("complete ren position a"));
    }

    @Test
    void renAfkStoresTheTimeoutWithinItsBounds() throws Exception {
        assertEquals("AFK timeout is set to: 30 seconds\n", host.run("ren afk 30"));
        assertTrue(host.read("config.json").contains("\"afkTimeoutSeconds\": 30"));
        // Below 10 the integer bounds refuse the value.
        assertEquals("error: Integer must not be less than 10, found 9\n", host.run("ren afk 9"));
    }

    @Test
    void renTabRefreshStoresTheIntervalWithinItsBounds() throws Exception {
        assertEquals("TAB refresh interval is set to: 1200 ticks\n", host.run("ren tab-refresh 1200"));
        assertTrue(host.read("config.json").contains("\"tabRefreshTicks\": 1200"));
        assertEquals("error: Integer must not be more than 1200, found 1201\n", host.run("ren tab-refresh 1201"));
    }

    @Test
    void onlyConsoleAndOperatorsMayUseTheCommands() {
        host.run("join Pia");
        for (String command : new String[]{"chtitle clear Pia", "chh save-data", "ren show true"}) {
            // To a non-operator the commands are not even found, so the reply is unknown command.
            assertEquals("error: Unknown command: " + command + "\n", host.run("as Pia " + command));
        }
        host.run("op Pia");
        assertEquals("Data saved.\n", host.run("as Pia chh save-data"));
    }
}
