/*
 * Registers an operator-only /chtitle command with set, color and clear branches, which build a
 * TitleSpec and hand it to TitleManager. The set branch always uses a single gold colour. The
 * color branch parses a list of colour names but keeps the player's stored title text. English or
 * Chinese colour names map to RGB values through a fixed table, built once when the class loads.
 */
package com.brirovik.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.brirovik.title.TitleManager;
import com.brirovik.title.TitleSpec;
import com.brirovik.title.TitlesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /chtitle 命令：设置玩家称号与颜色。 */
public final class ChtitleCommands {
    /**
     * Keyed by lower-case English names and Chinese names; parseColors only reads it.
     */
    private static final Map<String, Integer> COLOR_MAP = buildColorMap();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("chtitle")
                .requires(ChtitleCommands::isOperatorOrConsole);

        // greedyString makes the title take the rest of the input, so titles may contain spaces.
        root.then(class_2170.method_9247("set")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("title", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    class_3222 player = class_2186.method_9315(ctx, "player");
                                    String title = StringArgumentType.getString(ctx, "title");
                                    // Always SINGLE with 0xFFD700, the same value as the gold
                                    // entry, so any colours set earlier are replaced.
                                    TitleSpec spec = new TitleSpec(
                                            title,
                                            TitleSpec.Mode.SINGLE,
                                            new int[]{0xFFD700}
                                    );
                                    TitleManager.setTitle(ctx.getSource().method_9211(), player, spec);
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("已为 " + player.method_5477().getString() + " 设置称号: " + title),
                                            false
                                    );
                                    return 1;
                                }))));

        root.then(class_2170.method_9247("color")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("colorOrPalette", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    class_3222 player = class_2186.method_9315(ctx, "player");
                                    String raw = StringArgumentType.getString(ctx, "colorOrPalette");
                                    int[] colors = parseColors(raw);
                                    // Zero colours means no token matched the table, for example
                                    // "foo bar"; the command fails with 0 and the title is left as
                                    // it was.
                                    if (colors.length == 0) {
                                        ctx.getSource().method_9213(class_2561.method_43470("颜色名无效"));
                                        return 0;
                                    }
                                    // One colour gives SINGLE and two or more give PALETTE; "红+金"
                                    // yields two colours, so PALETTE.
                                    TitleSpec.Mode mode = colors.length == 1 ? TitleSpec.Mode.SINGLE : TitleSpec.Mode.PALETTE;
                                    // Keeps the existing title text; when the store returns null
                                    // for this player, "称号" is used instead.
                                    String title = Optional.ofNullable(TitlesStore.get(player.method_5845()))
                                            .map(TitleSpec::title)
                                            .orElse("称号");
                                    TitleManager.setTitle(ctx.getSource().method_9211(), player, new TitleSpec(title, mode, colors));
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("已为 " + player.method_5477().getString() + " 设置颜色"),
                                            false
                                    );
                                    return 1;
                                }))));

        root.then(class_2170.method_9247("clear")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            class_3222 player = class_2186.method_9315(ctx, "player");
                            TitleManager.clearTitle(ctx.getSource().method_9211(), player);
                            ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("已清除 " + player.method_5477().getString() + " 的称号"),
                                    false
                            );
                            return 1;
                        })));

        dispatcher.register(root);
    }

    /**
     * A source with no player, such as the console, always passes; a player passes only when the
     * player-list check method_14569 returns true.
     */
    private static boolean isOperatorOrConsole(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) return true;
        return source.method_9211().method_3760().method_14569(player.method_72498());
    }

    /**
     * Turns the fullwidth comma, ASCII comma, plus sign and the Chinese enumeration comma into
     * spaces, then splits on runs of whitespace. Unknown tokens are dropped without notice, while
     * duplicates are kept in order. Example: "red, 金色+foo" splits into red, 金色 and foo, which
     * gives 0xFF0000 and 0xFFD700; foo is dropped.
     */
    private static int[] parseColors(String raw) {
        String normalized = raw.replace("，", " ")
                .replace(",", " ")
                .replace("+", " ")
                .replace("、", " ")
                .trim();
        // Input made only of separators also lands here, and the color branch reports the empty
        // result as invalid.
        if (normalized.isEmpty()) return new int[0];
        String[] parts = normalized.split("\\s+");
        List<Integer> out = new ArrayList<>();
        for (String p : parts) {
            // Removing "色" lets "红色" match "红"; "青色" likewise becomes "青", so the "青色" key
            // is never looked up.
            String key = p.replace("色", "").toLowerCase(Locale.ROOT);
            // Lower-casing only matters for English names, so "RED" finds red.
            Integer v = COLOR_MAP.get(key);
            if (v != null) out.add(v);
        }
        // Copied into an int[] because TitleSpec takes an int array.
        int[] arr = new int[out.size()];
        for (int i = 0; i < out.size(); i++) arr[i] = out.get(i);
        return arr;
    }

    /**
     * Several names share one value: 红 and 赤 are both 0xFF0000, and 青 and aqua are both 0x00FFFF.
     */
    private static Map<String, Integer> buildColorMap() {
        Map<String, Integer> map = new HashMap<>();
        // 英文
        map.put("red", 0xFF0000);
        map.put("gold", 0xFFD700);
        map.put("orange", 0xFFA500);
        map.put("yellow", 0xFFFF00);
        map.put("green", 0x00FF00);
        map.put("aqua", 0x00FFFF);
        map.put("blue", 0x0000FF);
        map.put("purple", 0x800080);
        map.put("white", 0xFFFFFF);
        map.put("gray", 0x808080);
        map.put("black", 0x000000);
        map.put("pink", 0xFFC0CB);
        // 中文
        map.put("红", 0xFF0000);
        map.put("赤", 0xFF0000);
        map.put("金", 0xFFD700);
        map.put("橙", 0xFFA500);
        map.put("黄", 0xFFFF00);
        map.put("绿", 0x00FF00);
        map.put("翠", 0x00FF00);
        map.put("青", 0x00FFFF);
        map.put("青色", 0x00FFFF);
        map.put("蓝", 0x0000FF);
        map.put("靛", 0x0000FF);
        map.put("紫", 0x800080);
        map.put("白", 0xFFFFFF);
        map.put("灰", 0x808080);
        map.put("黑", 0x000000);
        map.put("粉", 0xFFC0CB);
        return map;
    }

    /**
     * Private constructor; every member is static.
     */
    private ChtitleCommands() {}
}
