// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection and its
// latency in milliseconds.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    private final int latency;

    public class_3244(class_3222 player, int latency) {
        this.field_14140 = player;
        this.latency = latency;
    }

    public int method_52405() {
        return latency;
    }
}
