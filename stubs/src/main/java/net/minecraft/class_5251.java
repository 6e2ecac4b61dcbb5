// Stand-in for Minecraft's TextColor (class_5251): an RGB colour, named #RRGGBB, or a formatting
// colour named by its formatting.
package net.minecraft;

public final class class_5251 {
    final String name;

    class_5251(String name) {
        this.name = name;
    }

    public static class_5251 method_27717(int rgb) {
        return new class_5251(String.format("#%06X", rgb));
    }
}
