// Stand-in for Minecraft's ScoreboardObjective (class_266): its name and each holder's score.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_266 {
    public final String name;
    public final Map<String, Integer> scores = new LinkedHashMap<>();

    class_266(String name) {
        this.name = name;
    }
}
