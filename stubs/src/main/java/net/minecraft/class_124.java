// Stand-in for Minecraft's Formatting (class_124): the colours that the mod uses.
package net.minecraft;

public enum class_124 {
    field_1060("green"),
    field_1054("yellow"),
    field_1061("red");

    final String colorName;

    class_124(String colorName) {
        this.colorName = colorName;
    }
}
