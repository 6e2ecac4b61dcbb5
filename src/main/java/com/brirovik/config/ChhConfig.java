/*
 * Holds the mod's settings as one static Data instance that is read from and written to
 * config.json as pretty-printed UTF-8 JSON through Gson. load must run first: it creates
 * config/chh-mod under the path returned by the server's method_3831 and sets FILE, and until then
 * save does nothing. Any failure while loading falls back to a fresh Data with its default values.
 */
package com.brirovik.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class ChhConfig {
    public static final class Data {
        public boolean useScoreboard = true;
        public int requiredOpLevel = 3;
        public int afkTimeoutSeconds = 60;
        public int tabRefreshTicks = 40;
        public String storagePath = "config/chh-mod";
        public String timeDisplayPosition = "after";
        public boolean monthBy30Days = true;
    }

    private static final Gson G = new GsonBuilder().setPrettyPrinting().create();
    private static Data CFG = new Data();
    /**
     * Null until load runs; save checks it so that calling save early writes nothing.
     */
    private static File FILE;

    public static Data get() { return CFG; }

    public static void load(MinecraftServer server) {
        try {
            Path configDir = server.method_3831().resolve("config").resolve("chh-mod");
            if (!Files.exists(configDir)) Files.createDirectories(configDir);
            FILE = configDir.resolve("config.json").toFile();

            if (FILE.exists()) {
                try (Reader r = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                    Data d = G.fromJson(r, Data.class);
                    // Gson returns null for an empty file, and in that case the current settings
                    // stay in place.
                    if (d != null) CFG = d;
                }
            } else {
                // With no file present, the current defaults are written out so that a config.json
                // exists to edit.
                save(); // 生成默认配置
            }

            // Keys missing from the JSON keep the defaults set in Data, but a key given as null
            // leaves the field null, so the position is restored here.
            if (CFG.timeDisplayPosition == null) {
                CFG.timeDisplayPosition = "after";
            }

            System.out.println("[chh-mod] 配置加载完毕: Position=" + CFG.timeDisplayPosition + ", Show=" + CFG.useScoreboard);

        } catch (Exception e) {
            System.err.println("[chh-mod] 配置加载失败，使用默认值: " + e.getMessage());
            e.printStackTrace();
            // Any I/O or parse error discards whatever was read and resets every setting.
            CFG = new Data();
        }
    }

    public static void save() {
        if (FILE == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            G.toJson(CFG, w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChhConfig() {}
}
