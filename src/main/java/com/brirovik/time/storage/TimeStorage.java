/*
 * Keeps each player's cumulative online seconds in memory and persists them as a CSV, a text
 * ranking, and daily, weekly and monthly snapshot files. Each period holds a baseline map, and a
 * snapshot row is the player's total minus that baseline. init must run first: it resolves the
 * directories, loads totals and the saved period state, rotates any period that ended while
 * stopped, and writes all files. tick flushes at most once per minute, while leave, set, reset,
 * shutdown and rotateAndSnapshot write immediately. Each CSV or text file is written to a .tmp
 * sibling and then moved over the target.
 */
package com.brirovik.time.storage;

import com.brirovik.config.ChhConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TimeStorage {

    /**
     * Guards rotation and every file write; onJoin and addOnlineSeconds change the concurrent maps
     * without taking it.
     */
    private static final Object LOCK = new Object();

    // Memory state
    private static final Map<UUID, Long> TOTALS = new ConcurrentHashMap<>();
    /**
     * Display names used in every output file; a player with no entry is written under the UUID
     * string.
     */
    private static final Map<UUID, String> LAST_NAMES = new ConcurrentHashMap<>();

    // Rollup baselines
    private static final Map<UUID, Long> DAY_BASE = new ConcurrentHashMap<>();
    /**
     * Each baseline holds the TOTALS value at the start of the current period, so a player with
     * total 5000 and week baseline 3200 has played 1800 seconds this week.
     */
    private static final Map<UUID, Long> WEEK_BASE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> MONTH_BASE = new ConcurrentHashMap<>();

    // Period markers
    private static LocalDate currentDay;
    /**
     * Built by weekKey and compared as text, so week 5 is held as "W05" after the week-based year.
     */
    private static String currentWeekKey; // ISO: yyyy-W##
    private static YearMonth currentMonth;

    // Paths
    private static File baseDir;
    /**
     * These paths stay null until init sets them, and the writers return early when given a null
     * file.
     */
    private static File totalDir, dailyDir, weeklyDir, monthlyDir;
    private static File totalCsv, totalTxt, totalCsvBak, totalTxtBak;

    /**
     * Stores the current day, week and month markers, so a restart can tell which periods ended
     * while the server was stopped.
     */
    private static File metaProps;
    private static File baseDayCsv, baseWeekCsv, baseMonthCsv;

    // Flush scheduling
    private static long lastFlushWall = 0L;

    /**
     * ISO yyyy-MM-dd, used for the daily snapshot name and the persisted "day" property.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ISO_LOCAL_DATE;

    private TimeStorage() {}

    /* =========================
     * Init / lifecycle
     * ========================= */

    public static void init(MinecraftServer server) {
        synchronized (LOCK) {
            // A null or blank configured path falls back to config/chh-mod.
            String pathStr = ChhConfig.get().storagePath;
            if (pathStr == null || pathStr.trim().isEmpty()) pathStr = "config/chh-mod";

            File configuredPath = new File(pathStr);
            // A relative path is resolved against the path returned by server.method_3831(), and
            // an absolute path is used as given.
            if (configuredPath.isAbsolute()) {
                baseDir = configuredPath;
            } else {
                baseDir = server.method_3831().resolve(pathStr).toFile();
            }
            mkdirs(baseDir);

            totalDir = new File(baseDir, "total");
            dailyDir = new File(baseDir, "daily");
            weeklyDir = new File(baseDir, "weekly");
            monthlyDir = new File(baseDir, "monthly");
            mkdirs(totalDir); mkdirs(dailyDir); mkdirs(weeklyDir); mkdirs(monthlyDir);

            totalCsv = new File(totalDir, "online_time.csv");
            totalTxt = new File(totalDir, "online_time.txt");
            totalCsvBak = new File(totalDir, "online_time.csv.bak");
            totalTxtBak = new File(totalDir, "online_time.txt.bak");

            metaProps = new File(baseDir, "rollup_meta.properties");
            baseDayCsv = new File(baseDir, "rollup_base_day.csv");
            baseWeekCsv = new File(baseDir, "rollup_base_week.csv");
            baseMonthCsv = new File(baseDir, "rollup_base_month.csv");

            // Load totals first
            loadTotalsCsv(totalCsv);
            // The backup is read only when the primary file has bytes but yielded no valid rows.
            // Rows read from the backup are added to TOTALS.
            if (TOTALS.isEmpty() && totalCsv.exists() && totalCsv.length() > 0 && totalCsvBak.exists()) {
                System.err.println("[chh-mod] totals primary file parsed empty, trying backup: " + totalCsvBak.getAbsolutePath());
                loadTotalsCsv(totalCsvBak);
            }

            // Load rollup state, ensure init
            loadRollupState();
            // Any marker not restored is set to today. Any empty baseline is seeded from the
            // loaded totals, so a fresh install starts every period at a delta of zero.
            ensureRollupStateInitialized();
            // If the saved markers name an earlier day, week or month, that period's snapshot is
            // written and its baseline reset before play starts.
            rotateIfNeeded(true);

            // Ensure files exist
            flushForce();
        }
    }

    public static void onJoin(class_3222 player) {
        // putIfAbsent below keeps an existing total, so rejoining only refreshes the stored name.
        UUID id = player.method_5667();
        String name;
        // If reading the display name throws, the UUID string is stored as the name instead.
        try { name = player.method_5477().getString(); } catch (Throwable t) { name = id.toString(); }
        LAST_NAMES.put(id, name);
        TOTALS.putIfAbsent(id, 0L);
    }

    public static void onLeave(UUID id) {
        // The id is not used; leaving only forces a write of all files.
        flushMaybe(true);
    }

    /* =========================
     * Mutations
     * ========================= */

    public static void addOnlineSeconds(UUID id, long delta) {
        // Zero or negative deltas are ignored, so this path can only increase a total.
        if (delta <= 0) return;
        // merge runs atomically per key on the concurrent map, and an absent player starts at
        // delta.
        TOTALS.merge(id, delta, Long::sum);
    }

    public static long getTotalSeconds(UUID id) {
        return TOTALS.getOrDefault(id, 0L);
    }

    /**
     * Set total seconds for a player.
     */
    public static void setTotalSeconds(UUID id, long seconds) {
        // Negative values are stored as 0. Baselines are not changed, so a total set below its
        // baseline appears as a delta of 0 in later snapshots.
        TOTALS.put(id, Math.max(0L, seconds));
        flushMaybe(true);
    }

    /* =========================
     * Flush & rollups
     * ========================= */

    public static void tick() { flushMaybe(false); }

    /**
     * The weekly and monthly files are written under the current keys. When that period later
     * rotates, the same file names are written again with the final values.
     */
    public static void shutdown() {
        synchronized (LOCK) {
            rotateIfNeeded(true);
            writeWeeklyMonthlySnapshots();
            flushForce();
        }
    }

    public static void resetAllTotals() {
        synchronized (LOCK) {
            // Totals are zeroed instead of removed, so every known player stays listed. Clearing
            // the baselines lets ensureRollupStateInitialized reseed them with these zeros.
            for (UUID id : new ArrayList<>(TOTALS.keySet())) {
                TOTALS.put(id, 0L);
            }
            DAY_BASE.clear();
            WEEK_BASE.clear();
            MONTH_BASE.clear();
            ensureRollupStateInitialized();
            flushForce();
        }
    }

    public static void writeWeeklyMonthlySnapshots() {
        synchronized (LOCK) {
            rotateIfNeeded(true);
            // These are in-progress snapshots for the current week and month, using the same file
            // names that rotation will write when the period ends.
            writeSnapshotCsv(new File(weeklyDir, "weekly-" + currentWeekKey + ".csv"), WEEK_BASE);
            writeSnapshotCsv(new File(monthlyDir, "monthly-" + currentMonth + ".csv"), MONTH_BASE);
        }
    }

    /**
     * Called by the date-change check in RollupScheduler. It writes any due snapshots and then
     * persists the new baselines and markers.
     */
    public static void rotateAndSnapshot() {
        synchronized (LOCK) {
            rotateIfNeeded(true);
            flushForce();
        }
    }

    private static void flushMaybe(boolean force) {
        long now = System.currentTimeMillis();
        // The first check skips the lock when no write is due. The same check inside the lock
        // catches a flush done by another thread in the meantime. For example, a flush at 10 000
        // ms and a tick at 50 000 ms is 40 s apart, so the tick returns.
        if (!force && now - lastFlushWall < 60_000L) return;

        synchronized (LOCK) {
            now = System.currentTimeMillis();
            if (!force && now - lastFlushWall < 60_000L) return;
            flushForce();
            lastFlushWall = now;
        }
    }

    /**
     * Expects LOCK to be held, as every caller in this class does. It writes totals, the ranking,
     * the baselines and the markers.
     */
    private static void flushForce() {
        writeTotalsCsv(totalCsv);
        writeTotalsTxt(totalTxt);
        saveRollupState();
        lastFlushWall = System.currentTimeMillis();
    }

    /* =========================
     * Rollup logic
     * ========================= */

    private static void rotateIfNeeded(boolean allowResetBaselines) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        String weekKeyToday = weekKey(today);
        YearMonth monthToday = YearMonth.from(today);

        // A period's snapshot is written under the old marker before its baseline is reset. For
        // example, with total 5000 and day baseline 3200, the old day's row shows 1800 and the
        // baseline becomes 5000. Seconds earned after midnight but before this check count toward
        // the old day.
        if (currentDay != null && !today.equals(currentDay)) {
            if (allowResetBaselines) {
                writeSnapshotCsv(new File(dailyDir, "daily-" + currentDay.format(DATE) + ".csv"), DAY_BASE);
                resetBaseline(DAY_BASE);
                currentDay = today;
            }
        }
        if (currentWeekKey != null && !weekKeyToday.equals(currentWeekKey)) {
            if (allowResetBaselines) {
                writeSnapshotCsv(new File(weeklyDir, "weekly-" + currentWeekKey + ".csv"), WEEK_BASE);
                resetBaseline(WEEK_BASE);
                currentWeekKey = weekKeyToday;
            }
        }
        if (currentMonth != null && !monthToday.equals(currentMonth)) {
            if (allowResetBaselines) {
                writeSnapshotCsv(new File(monthlyDir, "monthly-" + currentMonth + ".csv"), MONTH_BASE);
                resetBaseline(MONTH_BASE);
                currentMonth = monthToday;
            }
        }

        // A null marker is set here without writing a snapshot, because no earlier period is
        // known.
        if (currentDay == null) currentDay = today;
        if (currentWeekKey == null) currentWeekKey = weekKeyToday;
        if (currentMonth == null) currentMonth = monthToday;
    }

    /**
     * Copies every current total into the baseline. A player who joins later has no entry, and the
     * snapshot treats the missing value as 0.
     */
    private static void resetBaseline(Map<UUID, Long> base) {
        base.clear();
        for (Map.Entry<UUID, Long> e : TOTALS.entrySet()) {
            base.put(e.getKey(), e.getValue());
        }
    }

    private static void ensureRollupStateInitialized() {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        if (currentDay == null) currentDay = today;
        if (currentWeekKey == null) currentWeekKey = weekKey(today);
        if (currentMonth == null) currentMonth = YearMonth.from(today);

        // With no players loaded, TOTALS is empty and these baselines stay empty.
        if (DAY_BASE.isEmpty()) resetBaseline(DAY_BASE);
        if (WEEK_BASE.isEmpty()) resetBaseline(WEEK_BASE);
        if (MONTH_BASE.isEmpty()) resetBaseline(MONTH_BASE);
    }

    private static String weekKey(LocalDate date) {
        // Uses the ISO week-based year, so late-December days that fall in week 1 get the next
        // year's number.
        WeekFields weekFields = WeekFields.ISO;
        int weekBasedYear = date.get(weekFields.weekBasedYear());
        int weekOfYear = date.get(weekFields.weekOfWeekBasedYear());
        return String.format(Locale.ROOT, "%d-W%02d", weekBasedYear, weekOfYear);
    }

    /* =========================
     * CSV / TXT persistence
     * ========================= */

    private static void mkdirs(File f) {
        // The mkdirs result is not checked, so a directory that cannot be created only shows up as
        // later write errors.
        if (f != null && !f.exists()) f.mkdirs();
    }

    private static void loadTotalsCsv(File f) {
        if (f == null || !f.exists()) return;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.toLowerCase(Locale.ROOT).startsWith("uuid,")) continue;

                // A limit of 3 keeps the name as the middle field. A seconds field containing a
                // stray comma fails Long.parseLong and the row is skipped.
                String[] parts = line.split(",", 3);
                if (parts.length < 3) continue;
                UUID id;
                try { id = UUID.fromString(parts[0].trim()); } catch (Exception ignored) { continue; }
                String name = parts[1].trim();
                long sec;
                try { sec = Long.parseLong(parts[2].trim()); } catch (Exception ignored) { continue; }

                // Rows are merged into TOTALS without clearing it first, and a negative stored
                // value becomes 0.
                TOTALS.put(id, Math.max(0, sec));
                if (!name.isEmpty()) LAST_NAMES.put(id, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeTotalsCsv(File f) {
        if (f == null) return;
        // The current file is copied to .bak before the new one is built, so .bak holds the
        // previous flush.
        backupIfExists(f, totalCsvBak);
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            pw.println("uuid,name,seconds");
            for (Map.Entry<UUID, Long> e : sortedTotals().entrySet()) {
                UUID id = e.getKey();
                String name = LAST_NAMES.getOrDefault(id, id.toString());
                pw.println(id + "," + escapeCsv(name) + "," + e.getValue());
            }
            // PrintWriter hides I/O errors, so checkError is the only signal. Throwing here makes
            // the catch return before the temp file replaces the target.
            if (pw.checkError()) throw new IOException("write failed: " + tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        atomicReplace(tmp, f);
    }

    private static void writeTotalsTxt(File f) {
        if (f == null) return;
        backupIfExists(f, totalTxtBak);
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            pw.println("== CHH Online Time Ranking (Total) ==");
            int i = 1;
            for (Map.Entry<UUID, Long> e : sortedTotals().entrySet()) {
                UUID id = e.getKey();
                String name = LAST_NAMES.getOrDefault(id, id.toString());
                long sec = e.getValue();
                // Seconds 7260 are 121 minutes, which reach 60, giving 2 hours; the line reads
                // "03. name  2时 (7260s)" for rank 3.
                pw.printf(Locale.ROOT, "%02d. %s  %s (%ds)%n", i++, name, humanReadable(sec), sec);
            }
            if (pw.checkError()) throw new IOException("write failed: " + tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        atomicReplace(tmp, f);
    }

    private static LinkedHashMap<UUID, Long> sortedTotals() {
        ArrayList<Map.Entry<UUID, Long>> list = new ArrayList<>(TOTALS.entrySet());
        // Sorts by seconds, highest first. The LinkedHashMap keeps this order for the callers that
        // iterate over it.
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        LinkedHashMap<UUID, Long> out = new LinkedHashMap<>();
        for (Map.Entry<UUID, Long> e : list) out.put(e.getKey(), e.getValue());
        return out;
    }

    /**
     * Truncates to the single largest unit, with months counted as 30 days. For example, 90000 s
     * is 1500 min and 25 h, which gives 1 day, so the result is "1天".
     */
    private static String humanReadable(long seconds) {
        long mins = seconds / 60;
        if (mins < 60) return mins + "分";
        long hours = mins / 60;
        if (hours < 24) return hours + "时";
        long days = hours / 24;
        if (days < 30) return days + "天";
        long months = days / 30;
        return months + "月";
    }

    private static String escapeCsv(String s) {
        // Replacing commas with spaces keeps the name from adding a field that loadTotalsCsv would
        // misread.
        return s.replace(",", " ");
    }

    /* =========================
     * Rollup state persistence
     * ========================= */

    private static void loadRollupState() {
        Properties p = new Properties();
        // Each property is parsed on its own. A missing or unparsable value leaves that marker as
        // it was, which is null at first init.
        if (metaProps != null && metaProps.exists()) {
            try (InputStream is = new FileInputStream(metaProps)) { p.load(is); } catch (Exception ignored) {}
        }
        try {
            String d = p.getProperty("day");
            if (d != null && !d.isBlank()) currentDay = LocalDate.parse(d.trim(), DATE);
        } catch (Exception ignored) {}
        // The week key is taken as stored, with no format check.
        currentWeekKey = trimToNull(p.getProperty("week"));
        try {
            String m = p.getProperty("month");
            if (m != null && !m.isBlank()) currentMonth = YearMonth.parse(m.trim());
        } catch (Exception ignored) {}

        loadBaselineCsv(baseDayCsv, DAY_BASE);
        loadBaselineCsv(baseWeekCsv, WEEK_BASE);
        loadBaselineCsv(baseMonthCsv, MONTH_BASE);
    }

    private static void saveRollupState() {
        writeBaselineCsv(baseDayCsv, DAY_BASE);
        writeBaselineCsv(baseWeekCsv, WEEK_BASE);
        writeBaselineCsv(baseMonthCsv, MONTH_BASE);

        Properties p = new Properties();
        if (currentDay != null) p.setProperty("day", currentDay.format(DATE));
        if (currentWeekKey != null) p.setProperty("week", currentWeekKey);
        if (currentMonth != null) p.setProperty("month", currentMonth.toString());
        // Unlike the CSV files, the properties file is written directly to its target, not through
        // a temp file.
        try (OutputStream os = new FileOutputStream(metaProps)) {
            p.store(os, "chh-mod rollup state");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String trimToNull(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    private static void loadBaselineCsv(File f, Map<UUID, Long> out) {
        // Cleared first, so a missing file leaves the baseline empty and
        // ensureRollupStateInitialized will reseed it.
        out.clear();
        if (f == null || !f.exists()) return;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.toLowerCase(Locale.ROOT).startsWith("uuid,")) continue;

                // Baseline rows have only two fields: uuid and seconds.
                String[] parts = line.split(",", 2);
                if (parts.length < 2) continue;
                UUID id;
                try { id = UUID.fromString(parts[0].trim()); } catch (Exception ignored) { continue; }
                long sec;
                try { sec = Long.parseLong(parts[1].trim()); } catch (Exception ignored) { continue; }
                out.put(id, Math.max(0, sec));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeBaselineCsv(File f, Map<UUID, Long> base) {
        if (f == null) return;
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            pw.println("uuid,seconds");
            // Rows follow the map's iteration order and are not sorted.
            for (Map.Entry<UUID, Long> e : base.entrySet()) {
                pw.println(e.getKey() + "," + e.getValue());
            }
            if (pw.checkError()) throw new IOException("write failed: " + tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        atomicReplace(tmp, f);
    }

    private static void writeSnapshotCsv(File f, Map<UUID, Long> base) {
        if (f == null) return;
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            pw.println("uuid,name,delta_seconds,total_seconds");
            // Every player in TOTALS is written, including players with zero delta, sorted by
            // total with the highest first.
            ArrayList<Map.Entry<UUID, Long>> list = new ArrayList<>(TOTALS.entrySet());
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            for (Map.Entry<UUID, Long> e : list) {
                UUID id = e.getKey();
                long total = e.getValue();
                long baseline = base.getOrDefault(id, 0L);
                // Floored at 0 for totals that dropped below the baseline, for example after
                // setTotalSeconds.
                long delta = Math.max(0, total - baseline);
                String name = LAST_NAMES.getOrDefault(id, id.toString());
                pw.println(id + "," + escapeCsv(name) + "," + delta + "," + total);
            }
            if (pw.checkError()) throw new IOException("write failed: " + tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        atomicReplace(tmp, f);
    }

    private static void atomicReplace(File tmp, File target) {
        if (tmp == null || target == null) return;
        try {
            Path src = tmp.toPath(), dst = target.toPath();
            try {
                // Tries an atomic replace first. If the filesystem cannot do that, it falls back
                // to a plain replacing move, and if that fails too, to a byte copy followed by
                // deleting the temp file.
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ame) {
                try {
                    Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception moveFailed) {
                    try (InputStream in = new FileInputStream(tmp);
                         OutputStream out = new FileOutputStream(target)) {
                        in.transferTo(out);
                    }
                    tmp.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void backupIfExists(File src, File bak) {
        if (src == null || bak == null) return;
        if (src.exists()) {
            try {
                // A failed backup is ignored, and the write that follows still goes ahead.
                Files.copy(src.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
        }
    }
}
