// Stand-in for Minecraft's Team (class_268): a scoreboard team whose prefix and suffix frame its
// members' name tags; the console reads them through the public fields.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;

public class class_268 extends class_270 {
    private final String name;
    private final Collection<String> members = new LinkedHashSet<>();
    public class_2561 prefix = class_2561.method_43473();
    public class_2561 suffix = class_2561.method_43473();
    public class_270.class_271 nameTagVisibility;
    public boolean friendlyFire;

    class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public Collection<String> method_1204() {
        return members;
    }

    /**
     * Null is stored as is; Minecraft stores empty text instead.
     */
    public void method_1138(class_2561 prefix) {
        this.prefix = prefix;
    }

    public void method_1139(class_2561 suffix) {
        this.suffix = suffix;
    }

    public void method_1145(class_270.class_271 visibility) {
        this.nameTagVisibility = visibility;
    }

    public void method_1135(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
    }
}
