// Stand-in for Minecraft's AbstractTeam (class_270): only its name-tag visibility rule.
package net.minecraft;

public abstract class class_270 {
    public enum class_271 { field_1440 }
}
