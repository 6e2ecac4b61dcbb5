/*
 * Decorates each player's name on the server scoreboard with a coloured title and a play-time and
 * ping text, and can also show the minutes played as the score of a "chh_online" objective.
 * refreshOne first calls ensureOwnedDisplayTeam, which moves the player into a team of their own
 * whose name starts with cht_d_ and records their former team in PREV_TEAMS. It then fills that
 * team's method_1138 and method_1139 texts according to the configured position.
 * releasePlayerDisplay and cleanupModDisplay undo this and rejoin the remembered team where it
 * still exists.
 */
package com.brirovik.display;

import com.brirovik.config.ChhConfig;
import com.brirovik.time.storage.TimeStorage;
import com.brirovik.title.TitleSpec;
import com.brirovik.title.TitlesStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_274;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_8646;
import net.minecraft.server.MinecraftServer;

public final class NameComposeService {
    /**
     * Stored in PREV_TEAMS for a player who had no team before being moved, so that release
     * rejoins nothing.
     */
    private static final String NO_TEAM = "__none__";
    /**
     * Maps a scoreboard holder name to the team it belonged to before the mod's team; an entry is
     * written only once per holder and is removed on release or cleanup.
     */
    private static final Map<String, String> PREV_TEAMS = new ConcurrentHashMap<>();

    public static void refreshOne(MinecraftServer server, class_3222 p) {
        class_269 sb = server.method_3845();
        // Runs before any text is built so that the team exists and already holds the player when
        // its texts are set below.
        class_268 team = ensureOwnedDisplayTeam(sb, p);

        // 1. 准备原始组件
        class_2561 titleText = class_2561.method_43473();
        TitleSpec spec = TitlesStore.get(p.method_5845());
        if (spec != null) titleText = buildTitleText(spec);

        class_2561 timeText = class_2561.method_43473();
        // When this is false the time text stays empty and belowValue stays -1, which takes the
        // objective off its display slot.
        boolean showTime = ChhConfig.get().useScoreboard;

        long totalSeconds = TimeStorage.getTotalSeconds(p.method_5667());
        if (showTime) {
            String timeStr = display(totalSeconds);
            int ping = resolvePing(p);
            class_2561 pingText = buildPingText(ping);
            // Example: 7,500 seconds with a ping of 30 gives "2时 [30ms]".
            timeText = class_2561.method_43470(timeStr).method_27693(" ").method_10852(pingText);
        }

        // 2. 处理排行榜
        String pos = ChhConfig.get().timeDisplayPosition;
        if (pos == null) pos = "after";

        // -1 tells updateBelowName to clear the slot instead of writing a score.
        int belowValue = -1;
        if (showTime && "below".equalsIgnoreCase(pos)) {
            // 整数除法，向下取整到分钟
            belowValue = (int)(totalSeconds / 60);
        }
        updateBelowName(server, p, belowValue);

        // 3. 处理头顶显示
        switch (pos.toLowerCase(Locale.ROOT)) {
            case "above" -> {
                class_2561 combined = class_2561.method_43473()
                        .method_10852(timeText).method_27693(" ").method_10852(titleText);
                team.method_1138(combined);
                team.method_1139(class_2561.method_43473());
            }
            case "below" -> {
                team.method_1138(titleText);
                team.method_1139(class_2561.method_43473());
            }
            case "after" -> {
                team.method_1138(titleText);
                team.method_1139(class_2561.method_43473().method_27693(" ").method_10852(timeText));
            }
            default -> {
                team.method_1138(titleText);
                team.method_1139(class_2561.method_43473().method_27693(" ").method_10852(timeText));
            }
        }
    }

    private static void updateBelowName(MinecraftServer server, class_3222 p, int minutes) {
        class_269 sb = server.method_3845();
        class_266 obj = sb.method_1170("chh_online");

        if (minutes < 0) {
            // The slot is cleared only while it shows this objective, so an objective placed there
            // by others stays; the objective itself is kept for later use.
            if (obj != null && sb.method_1189(class_8646.field_45158) == obj) {
                sb.method_1158(class_8646.field_45158, null);
            }
            return;
        }

        // Created on first use, which includes a value of 0 minutes.
        if (obj == null) {
            obj = sb.method_1168("chh_online", class_274.field_1468,
                    class_2561.method_43470("分"), class_274.class_275.field_1472, true, null);
        }

        // The slot is set again only when it shows a different objective or none.
        if (sb.method_1189(class_8646.field_45158) != obj) {
            sb.method_1158(class_8646.field_45158, obj);
        }

        // The player's score is overwritten on every refresh.
        sb.method_55425(p, obj, true).method_55410(minutes);
    }

    /**
     * Takes the player out of their cht_d_ team and rejoins the team recorded in PREV_TEAMS if
     * that team still exists; the display team itself stays on the scoreboard.
     */
    public static void releasePlayerDisplay(MinecraftServer server, class_3222 p) {
        class_269 sb = server.method_3845();
        String holder = p.method_5820();
        class_268 current = sb.method_1164(holder);
        if (current != null && isModDisplayTeam(current.method_1197())) {
            sb.method_1157(holder, current);
        }
        String prevName = PREV_TEAMS.remove(holder);
        if (prevName != null && !NO_TEAM.equals(prevName)) {
            class_268 prev = sb.method_1153(prevName);
            if (prev != null) sb.method_1172(holder, prev);
        }
    }

    /**
     * Returns the number of removed objectives plus removed teams; for example, the objective and
     * three teams give 4.
     */
    public static int cleanupModDisplay(MinecraftServer server) {
        class_269 sb = server.method_3845();
        int cleaned = 0;

        // 1. 清理分数板
        class_266 below = sb.method_1170("chh_online");
        if (below != null) {
            if (sb.method_1189(class_8646.field_45158) == below) {
                sb.method_1158(class_8646.field_45158, null);
            }
            sb.method_1194(below);
            cleaned++;
        }

        // 2. 清理团队显示
        Collection<class_268> allTeams = new ArrayList<>(sb.method_1159());
        for (class_268 team : allTeams) {
            String name = team.method_1197();
            // Matches every team whose name starts with cht_, which includes the cht_d_ display
            // teams.
            if (name.startsWith("cht_") || name.startsWith("cht_d_")) {
                Collection<String> holders = new ArrayList<>(team.method_1204());
                for (String holder : holders) {
                    // Each member leaves the team before rejoining the team they had before, so
                    // they are never in two teams.
                    String prevName = PREV_TEAMS.remove(holder);
                    sb.method_1157(holder, team);
                    if (prevName != null && !NO_TEAM.equals(prevName)) {
                        class_268 prev = sb.method_1153(prevName);
                        if (prev != null) sb.method_1172(holder, prev);
                    }
                }
                sb.method_1191(team);
                cleaned++;
            }
        }
        return cleaned;
    }

    private static int resolvePing(class_3222 p) {
        // Negative values become 0, and any error reading the value also yields 0.
        try { return Math.max(0, p.field_13987.method_52405()); }
        catch (Throwable ignored) { return 0; }
    }

    private static class_2561 buildPingText(int ping) {
        // Below 50 gives field_1060, 50 to 149 gives field_1054, and 150 or more gives field_1061;
        // for example, 120 gives field_1054.
        class_124 pingColor = ping < 50 ? class_124.field_1060 : ping < 150 ? class_124.field_1054 : class_124.field_1061;
        return class_2561.method_43470("[" + ping + "ms]").method_27692(pingColor);
    }

    private static class_268 ensureOwnedDisplayTeam(class_269 sb, class_3222 p) {
        String holder = p.method_5820();
        class_268 current = sb.method_1164(holder);
        class_268 expected = sb.method_1153(displayTeamId(p));
        if (expected == null) {
            expected = sb.method_1171(displayTeamId(p));
            // These settings apply only when the team is first created; an existing team keeps its
            // current settings.
            expected.method_1145(class_270.class_271.field_1440);
            expected.method_1135(true);
            expected.method_1138(class_2561.method_43473());
            expected.method_1139(class_2561.method_43473());
        }
        // The player is already in their own team, so nothing is recorded or moved.
        if (current == expected) return expected;
        // A former team is recorded only if it is not a cht_d_ team, and putIfAbsent keeps the
        // earliest record; a player with no team, or only a mod team, and no entry yet gets
        // NO_TEAM.
        if (current != null && !isModDisplayTeam(current.method_1197())) {
            PREV_TEAMS.putIfAbsent(holder, current.method_1197());
        } else if (!PREV_TEAMS.containsKey(holder)) {
            PREV_TEAMS.put(holder, NO_TEAM);
        }
        if (current != null) sb.method_1157(holder, current);
        sb.method_1172(holder, expected);
        return expected;
    }

    private static String displayTeamId(class_3222 p) {
        // XORs the UUID halves; toHexString drops leading zeros, so hex has 1 to 16 characters and
        // is cut to 10, giving ids of at most 16 characters, e.g. 0x1234 gives "cht_d_1234".
        long v = p.method_5667().getMostSignificantBits() ^ p.method_5667().getLeastSignificantBits();
        String hex = Long.toHexString(v);
        if (hex.length() > 10) hex = hex.substring(0, 10);
        String id = "cht_d_" + hex;
        if (id.length() > 16) id = id.substring(0, 16);
        return id;
    }

    private static boolean isModDisplayTeam(String name) { return name != null && name.startsWith("cht_d_"); }

    private static class_2561 buildTitleText(TitleSpec spec) {
        class_2561 inner;
        // With no colours the title stays plain, and SINGLE mode uses only the first colour.
        if (spec.colors().length == 0) {
            inner = class_2561.method_43470(spec.title());
        } else if (spec.mode() == TitleSpec.Mode.SINGLE) {
            inner = class_2561.method_43470(spec.title()).method_27694(st -> st.method_27703(class_5251.method_27717(spec.colors()[0])));
        } else {
            class_5250 out = class_2561.method_43473();
            int[] cps = spec.title().codePoints().toArray();
            int[] palette = spec.colors();
            // An empty palette is shown plain above; each code point, including surrogate pairs,
            // gets the next colour in turn.
            for (int i = 0; i < cps.length; i++) {
                // Example: title "abc" with two colours gives a and c the first colour and b the
                // second.
                final int rgb = palette[i % palette.length];
                out = out.method_10852(class_2561.method_43470(new String(Character.toChars(cps[i]))).method_27694(st -> st.method_27703(class_5251.method_27717(rgb))));
            }
            inner = out;
        }
        // The title is wrapped as "<title> ", so a space separates it from whatever follows.
        return class_2561.method_43470("<").method_10852(inner).method_10852(class_2561.method_43470("> "));
    }

    /**
     * Each unit is truncated before moving up, with months counted as 30 days; for example, 5,400
     * s gives 90 minutes and "1时", and 2,592,000 s gives 30 days and "1月".
     */
    private static String display(long seconds) {
        long mins = seconds / 60;
        if (mins < 60) return mins + "分";
        long hours = mins / 60;
        if (hours < 24) return hours + "时";
        long days = hours / 24;
        if (days < 30) return days + "天";
        long months = days / 30;
        return months + "月";
    }

    private NameComposeService() {}
}
