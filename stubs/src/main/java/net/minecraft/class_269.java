// Stand-in for Minecraft's Scoreboard (class_269): teams, objectives, display slots and scores,
// kept in memory.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Teams, objectives and the below-name slot sit in maps that keep insertion order, and a holder's
 * team is found by scanning every team's members.
 */
public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);

    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType, boolean displayAutoUpdate, Object numberFormat) {
        // Every argument but the name is ignored, and the objective keeps none of them.
        class_266 objective = new class_266(name);
        objectives.put(name, objective);
        return objective;
    }

    /** Removing an objective also takes it out of every display slot. */
    public void method_1194(class_266 objective) {
        objectives.remove(objective.name);
        slots.values().remove(objective);
    }

    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) slots.remove(slot);
        else slots.put(slot, objective);
    }

    public class_9014 method_55425(class_3222 holder, class_266 objective, boolean forceWritable) {
        return score -> objective.scores.put(holder.method_5820(), score);
    }

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public void method_1191(class_268 team) {
        teams.remove(team.method_1197());
    }

    public Collection<class_268> method_1159() {
        return teams.values();
    }

    public class_268 method_1164(String holder) {
        for (class_268 team : teams.values()) {
            if (team.method_1204().contains(holder)) return team;
        }
        return null;
    }

    /** A holder is on one team at most, so joining a team leaves the one before. */
    public boolean method_1172(String holder, class_268 team) {
        class_268 current = method_1164(holder);
        if (current != null) current.method_1204().remove(holder);
        return team.method_1204().add(holder);
    }

    public void method_1157(String holder, class_268 team) {
        if (method_1164(holder) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        }
        team.method_1204().remove(holder);
    }
}
