// Stand-in for Minecraft's MinecraftServer: its run directory, its players and its scoreboard.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_269;
import net.minecraft.class_3324;

/**
 * Unlike Minecraft's abstract class, built from a run directory alone.
 */
public class MinecraftServer {
    private final Path runDirectory;
    private final class_3324 playerManager = new class_3324();
    private final class_269 scoreboard = new class_269();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_269 method_3845() {
        return scoreboard;
    }
}
