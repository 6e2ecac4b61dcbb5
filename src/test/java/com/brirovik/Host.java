package com.brirovik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.ServerConsole;

/** Starts the mod on the server console in a run directory, as the README's console does, and keeps what it prints. */
final class Host {
    /**
     * Every storage file the tests read lies under config/chh-mod.
     */
    private final Path storage;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ServerConsole console;

    Host(Path runDirectory) throws Exception {
        storage = runDirectory.resolve("config/chh-mod");
        // Autoflush keeps the output complete, and UTF-8 keeps the Chinese text intact.
        console = ServerConsole.start(runDirectory, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) {
        // The buffer is cleared first, so only the output of these lines is returned.
        printed.reset();
        for (String line : lines) console.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The show line of the team that the player alone is on. */
    String tag(String name) {
        for (String line : run("show").split("\n")) {
            // The trailing space matches a whole team line, so a team holding the player among
            // others does not count.
            if (line.contains(" members=[" + name + "] ")) return line;
        }
        // An empty string comes back when the player has no team of their own.
        return "";
    }

    String read(String file) throws IOException {
        return Files.readString(storage.resolve(file));
    }

    /** Writes a storage file before the server starts. */
    static void prepare(Path runDirectory, String file, String text) throws IOException {
        Path path = runDirectory.resolve("config/chh-mod").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    static UUID uuid(String name) {
        // The same name always gives the UUID that storage is keyed by.
        return new class_3222(name, 0).method_5667();
    }
}
