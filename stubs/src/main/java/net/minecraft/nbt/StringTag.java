// Stand-in for Minecraft's StringTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = java.util.Objects.requireNonNull(value, "Null string not allowed"); }

    /** valueOf(String) */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return value; }

    /** the SNBT form: the text in quotes */
    static String quote(String s) {
        // Always double quotes; Minecraft uses single quotes when the text's first quote character
        // is a double quote.
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return quote(value); }
}
