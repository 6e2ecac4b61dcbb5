/*
 * Runs one server from start to stop in ordered steps that share its state. Before start the
 * directory holds Alice with 100 seconds in total, rollup meta naming a day, week and month in
 * 2020, and a 30-second base for each of those periods, so start must close all three. The Order
 * values matter: step 3 puts Alice on team red, and step 6 still expects that team after stop.
 */
package com.brirovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirovik.time.storage.TimeStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A server whose last run was in an earlier day, week and month, from start to stop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleTest {
    @TempDir static Path runDirectory;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        String alice = Host.uuid("Alice").toString();
        Host.prepare(runDirectory, "total/online_time.csv", "uuid,name,seconds\n" + alice + ",Alice,100\n");
        Host.prepare(runDirectory, "rollup_meta.properties", "day=2020-01-01\nweek=2020-W01\nmonth=2020-01\n");
        for (String period : new String[]{"day", "week", "month"}) {
            Host.prepare(runDirectory, "rollup_base_" + period + ".csv", "uuid,seconds\n" + alice + ",30\n");
        }
        host = new Host(runDirectory);
    }

    @Test
    @Order(1)
    void startWritesConfigTitlesAndStorageFiles() throws Exception {
        // With no config.json present, the defaults are written out in exactly this form.
        assertEquals("{\n  \"useScoreboard\": true,\n  \"requiredOpLevel\": 3,\n  \"afkTimeoutSeconds\": 60,\n  \"tabRefreshTicks\": 40,\n"
                + "  \"storagePath\": \"config/chh-mod\",\n  \"timeDisplayPosition\": \"after\",\n  \"monthBy30Days\": true\n}", host.read("config.json"));
        assertEquals("{}", host.read("chh-mod-titles.json"));
        assertTrue(host.read("total/online_time.txt").startsWith("== CHH Online Time Ranking (Total) ==\n01. Alice  1分 (100s)\n"));
        assertTrue(host.read("rollup_meta.properties").contains("day=" + java.time.LocalDate.now()));
        // The new week starts from Alice's present total of 100.
        assertTrue(host.read("rollup_base_week.csv").contains(Host.uuid("Alice") + ",100\n"));
    }

    @Test
    @Order(2)
    void periodsThatEndedWhileDownAreSnapshotted() throws Exception {
        for (String snapshot : new String[]{"daily/daily-2020-01-01.csv", "weekly/weekly-2020-W01.csv", "monthly/monthly-2020-01.csv"}) {
            // Each delta is the total of 100 minus the base of 30.
            assertEquals("uuid,name,delta_seconds,total_seconds\n" + Host.uuid("Alice") + ",Alice,70,100\n", host.read(snapshot));
        }
    }

    @Test
    @Order(3)
    void leavingRestoresTheEarlierTeamAndTheLastLeaveCleansUp() throws Exception {
        // Alice was on red before joining, and 40 ticks bring her to 102. Leaving puts her back on
        // red, while Bob's team and the below objective stay.
        host.run("team Alice red", "join Alice", "join Bob", "ren position below", "tick 40", "leave Alice");
        assertTrue(host.read("total/online_time.csv").contains(",Alice,102\n"));
        String shown = host.run("show");
        assertTrue(shown.contains("team red prefix=\"\" members=[Alice] ") && shown.contains("members=[Bob]")
                && shown.contains("below chh_online"), shown);
        host.run("leave Bob");
        // After the last leave only red remains.
        assertEquals("team red prefix=\"\" members=[Alice] suffix=\"\"\n", host.run("show"));
    }

    @Test
    @Order(4)
    void resetAllTotalsZeroesEveryTotalAndRestartsThePeriods() throws Exception {
        // This is called directly, and it also zeroes each period's base.
        TimeStorage.resetAllTotals();
        assertEquals(0, TimeStorage.getTotalSeconds(Host.uuid("Alice")));
        assertTrue(host.read("total/online_time.csv").contains(",Alice,0\n"));
        assertTrue(host.read("rollup_base_day.csv").contains(Host.uuid("Alice") + ",0\n"));
    }

    @Test
    @Order(5)
    void aTitlesFileThatCannotBeReadIsKept() throws Exception {
        // Entry b is not a title object, so storing Di's title must leave the file exactly as it
        // was.
        String kept = "{\"a\": {\"title\": \"Old\"}, \"b\": \"oops\"}";
        Host.prepare(runDirectory, "chh-mod-titles.json", kept);
        host.run("join Di", "chtitle set Di New");
        assertEquals(kept, host.read("chh-mod-titles.json"));
    }

    @Test
    @Order(6)
    void stopWritesTheCurrentWeekAndMonthAndRemovesTheDisplay() throws Exception {
        // Stop writes snapshots for the current week and month beside the 2020 ones, with Cy's 2
        // seconds as both delta and total, and then removes the display.
        host.run("join Cy", "tick 40", "stop");
        for (String period : new String[]{"weekly", "monthly"}) {
            try (Stream<Path> files = Files.list(runDirectory.resolve("config/chh-mod").resolve(period))) {
                List<Path> current = files.filter(f -> !f.getFileName().toString().contains("2020")).toList();
                assertEquals(1, current.size());
                assertTrue(Files.readString(current.get(0)).contains(",Cy,2,2\n"));
            }
        }
        assertTrue(host.read("total/online_time.csv").contains(",Cy,2\n"));
        assertEquals("team red prefix=\"\" members=[Alice] suffix=\"\"\n", host.run("show"));
    }
}
