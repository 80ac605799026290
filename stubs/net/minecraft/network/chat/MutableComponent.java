// Stand-in for Minecraft's MutableComponent: the component that can be restyled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Holds one contents node, a style and a live sibling list; withStyle derives a new style from the
 * current one and setStyle replaces it, each returning this so calls chain.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents);
    }

    @Override public ComponentContents getContents() { return contents; }

    /** The live list: changes to it change this component. */
    @Override public List<Component> getSiblings() { return siblings; }

    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** Sets the values that {@code s} sets; the others stay. */
    public MutableComponent withStyle(Style s) {
        return setStyle(s.applyTo(style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style)
                && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return (contents.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode(); }

    @Override public String toString() {
        return contents + (style.isEmpty() ? "" : " " + style) + (siblings.isEmpty() ? "" : " " + siblings);
    }
}
