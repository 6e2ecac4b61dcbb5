/*
 * Starts a server from hand-made files and checks one rule per test through TimeStorage,
 * TitlesStore or a player's team line. The totals CSV has only an unparsable row beside a good
 * backup, and the config gives timeDisplayPosition as null. In the titles file, Sam's mode is in
 * lower case and Pia's title has no colors.
 */
package com.brirovik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirovik.time.storage.TimeStorage;
import com.brirovik.title.TitleSpec;
import com.brirovik.title.TitlesStore;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the jobs, on a server started from damaged or hand-edited files. */
class RulesTest {
    @TempDir static Path runDirectory;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // This row yields no totals, so Rae's 500 seconds come from the .bak file.
        Host.prepare(runDirectory, "total/online_time.csv", "uuid,name,seconds\nnot a row\n");
        Host.prepare(runDirectory, "total/online_time.csv.bak", "uuid,name,seconds\n" + Host.uuid("Rae") + ",Rae,500\n");
        Host.prepare(runDirectory, "config.json", "{\"timeDisplayPosition\": null}");
        Host.prepare(runDirectory, "chh-mod-titles.json", "{\"" + Host.uuid("Sam") + "\": {\"title\": \"侠\", \"mode\": \"palette\", \"colors\": [255, 65280]}, \"" + Host.uuid("Pia") + "\": {\"title\": \"Hi\", \"mode\": \"PALETTE\"}}");
        host = new Host(runDirectory);
    }

    @Test
    void totalsFallBackToTheBackupWhenThePrimaryParsesEmpty() {
        assertEquals(500, TimeStorage.getTotalSeconds(Host.uuid("Rae")));
    }

    @Test
    void aNullTimeDisplayPositionShowsAfter() {
        host.run("join Tia");
        assertTrue(host.tag("Tia").endsWith("prefix=\"\" members=[Tia] suffix=\" 0分 {green}[0ms]\""), host.tag("Tia"));
    }

    @Test
    void titlesStoreReadsBackWhatItWroteAndAnyOtherModeAsSingle() {
        TitlesStore.store("written", new TitleSpec("甲乙", TitleSpec.Mode.PALETTE, new int[]{1, 2}));
        // Reloading makes the checked spec pass through the JSON file.
        TitlesStore.load();
        TitleSpec read = TitlesStore.get("written");
        assertEquals("甲乙", read.title());
        assertEquals(TitleSpec.Mode.PALETTE, read.mode());
        assertArrayEquals(new int[]{1, 2}, read.colors());
        // Sam's lower-case palette is read as SINGLE.
        assertEquals(TitleSpec.Mode.SINGLE, TitlesStore.get(Host.uuid("Sam").toString()).mode());
    }

    @Test
    void aTitleWithoutColoursShowsPlain() {
        host.run("join Pia");
        assertTrue(host.tag("Pia").contains(" prefix=\"<Hi> \" "), host.tag("Pia"));
    }

    @Test
    void colourNamesAreSplitStrippedOfSeAndKeptInOrder() {
        // Names are split on the full-width comma, +, 、, spaces and a plain comma. 红色 and 青色 lose
        // 色, nope is dropped and Pink is accepted with its capital.
        host.run("join Uma", "chtitle color Uma 红色，金+blue、nope  青色,Pink");
        TitleSpec spec = TitlesStore.get(Host.uuid("Uma").toString());
        // Uma had no title, so setting colours alone gives her 称号.
        assertEquals("称号", spec.title());
        assertEquals(TitleSpec.Mode.PALETTE, spec.mode());
        assertArrayEquals(new int[]{0xFF0000, 0xFFD700, 0x0000FF, 0x00FFFF, 0xFFC0CB}, spec.colors());
        // Only 金色 is known here, so the one colour gives SINGLE.
        host.run("chtitle color Uma nope 金色");
        assertEquals(TitleSpec.Mode.SINGLE, TitlesStore.get(Host.uuid("Uma").toString()).mode());
    }

    @Test
    void timeShowsOnlyItsLargestWholeUnit() throws Exception {
        host.run("join Vic");
        // Each pair sits on a unit boundary: 3599 seconds is 59分, 3600 is 1时, 86400 is 1天, and
        // 2592000, which is 30 days, is 1月.
        long[] seconds = {3599, 3600, 86399, 86400, 2591999, 2592000};
        String[] shown = {"59分", "1时", "23时", "1天", "29天", "1月"};
        for (int i = 0; i < seconds.length; i++) {
            TimeStorage.setTotalSeconds(Host.uuid("Vic"), seconds[i]);
            // This is run only to recompose the tag with the new total.
            host.run("ren show true");
            assertTrue(host.tag("Vic").contains("suffix=\" " + shown[i] + " "), host.tag("Vic"));
            assertTrue(host.read("total/online_time.txt").contains(". Vic  " + shown[i] + " (" + seconds[i] + "s)\n"));
        }
    }
}
