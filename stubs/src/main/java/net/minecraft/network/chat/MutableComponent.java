// Stand-in for Minecraft's MutableComponent (the host): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A literal text or a translation key, with its style and its appended siblings. */
public class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        // Gives a translation key as it stands, with args unused, while Minecraft's getString
        // looks the key up in the loaded language and fills in the args.
        StringBuilder sb = new StringBuilder(key != null ? key : text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public Style m_7383_() { return style; }

    /** This text's parts in order, each with its style over the parent's (what the Font stand-in lays out). */
    public void visitStyled(java.util.function.BiConsumer<String, Style> out, Style parent) {
        Style own = style.over(parent);
        out.accept(key != null ? key : text, own);
        for (Component c : siblings) ((MutableComponent) c).visitStyled(out, own);
    }

    /** setStyle(Style) */
    public MutableComponent m_6270_(Style s) {
        this.style = s;
        return this;
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    /** withStyle(UnaryOperator<Style>) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    /** withStyle(Style) */
    public MutableComponent m_130948_(Style s) { return m_6270_(s.over(style)); }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.apply(f)); }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... fs) {
        Style s = style;
        for (ChatFormatting f : fs) s = s.apply(f);
        return m_6270_(s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && siblings.equals(m.siblings) && style.equals(m.style);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, siblings, style); }

    @Override
    public String toString() { return getString(); }
}
