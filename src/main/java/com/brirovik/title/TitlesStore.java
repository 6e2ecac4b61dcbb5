package com.brirovik.title;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class TitlesStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** key = player.method_5845() (UUID 字符串) */
    private static Map<String, TitleSpec> TITLES = new HashMap<>();

    /**
     * Stays null until init succeeds, and again after a load fails; until then load and save do
     * nothing and titles live only in memory.
     */
    private static File FILE;
    /** Set while the last save failed, so that load writes memory again instead of reading the older file. */
    private static boolean unsaved;

    public static void init(MinecraftServer server) {
        try {
            Path dir = server.method_3831().resolve("config").resolve("chh-mod");
            if (!Files.exists(dir)) Files.createDirectories(dir);
            FILE = dir.resolve("chh-mod-titles.json").toFile();
            load();
        } catch (Exception e) {
            System.err.println("[chh-mod] TitlesStore 初始化失败: " + e.getMessage());
        }
    }

    public static void load() {
        if (FILE == null) return;
        // With no file yet, or after a failed save, writes the current map so the file holds it from
        // then on.
        if (!FILE.exists() || unsaved) { save(); return; }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // Gson reads JSON numbers in an untyped Map as Double, which is why colors are cast to
            // List<Double> and narrowed with intValue.
            Map<?, ?> raw = GSON.fromJson(reader, Map.class);
            if (raw == null) return;

            Map<String, TitleSpec> result = new HashMap<>();
            for (Map.Entry<?, ?> e : raw.entrySet()) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> valMap = (Map<Object, Object>) e.getValue();
                String title = (String) valMap.get("title");
                String modeStr = (String) valMap.get("mode");
                @SuppressWarnings("unchecked")
                List<Double> colorsList = (List<Double>) valMap.get("colors");

                // A missing colors array yields an empty array rather than null.
                int[] colors = new int[colorsList == null ? 0 : colorsList.size()];
                for (int i = 0; i < colors.length; i++) colors[i] = colorsList.get(i).intValue();

                // Any mode other than exactly "PALETTE", including null or a different case, falls
                // back to SINGLE.
                TitleSpec.Mode mode = "PALETTE".equals(modeStr) ? TitleSpec.Mode.PALETTE : TitleSpec.Mode.SINGLE;
                result.put((String) e.getKey(), new TitleSpec(title, mode, colors));
            }
            // The map is swapped only after every entry parses; one bad entry throws, the previous
            // map stays, and the file is left as it is.
            TITLES = result;
        } catch (Exception e) {
            System.err.println("[chh-mod] TitlesStore 读取失败: " + e.getMessage());
            FILE = null;
        }
    }

    public static void save() {
        if (FILE == null) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            // Writes the whole map on every store or remove; after a write error memory is newer
            // than the file until a later save succeeds.
            GSON.toJson(TITLES, writer);
            unsaved = false;
        } catch (Exception e) {
            unsaved = true;
        }
    }

    public static void store(String playerId, TitleSpec spec) {
        TITLES.put(playerId, spec);
        save();
    }

    public static TitleSpec get(String playerId) {
        return TITLES.get(playerId);
    }

    public static void remove(String playerId) {
        TITLES.remove(playerId);
        save();
    }

    private TitlesStore() {}
}
