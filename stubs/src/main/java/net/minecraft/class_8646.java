// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646): the below-name slot.
package net.minecraft;

public enum class_8646 { field_45158 }
