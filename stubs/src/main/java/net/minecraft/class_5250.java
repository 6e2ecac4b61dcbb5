// Stand-in for Minecraft's MutableText (class_5250): a piece of text with a style, followed by
// appended texts that inherit its colour.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_27694(s -> s.method_27703(new class_5251(formatting.colorName)));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        return render(false, null);
    }

    /** The text with each coloured piece preceded by its colour in braces, such as {green}. */
    @Override
    public String toString() {
        return render(true, null);
    }

    private String render(boolean colours, class_5251 inherited) {
        class_5251 colour = style.color != null ? style.color : inherited;
        StringBuilder out = new StringBuilder();
        if (colours && colour != null && !text.isEmpty()) out.append('{').append(colour.name).append('}');
        out.append(text);
        for (class_2561 sibling : siblings) out.append(((class_5250) sibling).render(colours, colour));
        return out.toString();
    }
}
