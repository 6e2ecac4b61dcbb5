// Stand-in for Fabric API's CommandRegistrationCallback: fired once by the server console before
// the server starts.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(handlers ->
            (dispatcher, registryAccess, environment) -> handlers.forEach(h -> h.register(dispatcher, registryAccess, environment)));

    /** The registry access and the environment are unused by the mod; the console passes null. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
