// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a named player with a position, a view
// direction, an inventory and a connection; the console moves it through its public fields.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 {
    private final String name;
    private final UUID uuid;
    private final class_1661 inventory = new class_1661();
    public final class_3244 field_13987;
    public double x, y, z;
    public float yaw, pitch;

    public class_3222(String name, int latency) {
        this.name = name;
        // The offline-mode UUID, so that a name keeps its data across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.field_13987 = new class_3244(this, latency);
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public String method_5820() {
        return name;
    }

    /** The player's entry in the operator list: here, the name. */
    public String method_72498() {
        return name;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
