// Stand-in for Minecraft's PlayerManager (class_3324): the online players and the operators.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    /** Operator entries, as class_3222.method_72498 gives them; the console's op verb adds to it. */
    public final Set<String> operators = new HashSet<>();

    public List<class_3222> method_14571() {
        return players;
    }

    /** The online player of that name, or null. */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) {
            if (p.method_5820().equals(name)) return p;
        }
        return null;
    }

    public boolean method_14569(String entry) {
        return operators.contains(entry);
    }
}
