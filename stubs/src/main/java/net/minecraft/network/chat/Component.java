// Stand-in for Minecraft's Component (the host): only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public interface Component {
    /** literal(String) */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    /** translatable(String): no language file here, its text is the key */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** empty() */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** the plain text of this component and its siblings */
    String getString();

    /** copy() */
    MutableComponent m_6881_();

    /** getStyle() */
    Style m_7383_();

    class Serializer {
        /** toJson(Component) */
        public static String m_130703_(Component c) { return toJsonTree(c).toString(); }

        /** fromJson(String): reads the form toJson writes (FriendlyByteBuf's readComponent uses it) */
        public static MutableComponent m_130701_(String json) { return fromJsonTree(JsonParser.parseString(json)); }

        private static JsonElement toJsonTree(Component c) {
            // Only MutableComponent is handled here, and any other Component fails this cast; the
            // game serializes any Component.
            MutableComponent m = (MutableComponent) c;
            JsonObject o = new JsonObject();
            if (m.key != null) {
                o.addProperty("translate", m.key);
                if (m.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.args) with.add(a instanceof Component ac ? toJsonTree(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", m.text);
            }
            Style s = m.m_7383_();
            if (s.color != null) o.addProperty("color", s.color.toString());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.clickEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.clickEvent.action.name().toLowerCase(Locale.ROOT));
                e.addProperty("value", s.clickEvent.value);
                o.add("clickEvent", e);
            }
            if (s.hoverEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.hoverEvent.action.name);
                e.add("contents", toJsonTree((Component) s.hoverEvent.value));
                o.add("hoverEvent", e);
            }
            if (!m.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : m.siblings) extra.add(toJsonTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromJsonTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    if (first == null) first = fromJsonTree(part);
                    else first.m_7220_(fromJsonTree(part));
                }
                return first == null ? m_237119_() : first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(fromJsonTree(a));
                m = new MutableComponent(null, o.get("translate").getAsString(), args.toArray());
            } else {
                // An object without translate or text, such as one with keybind, score, selector
                // or nbt, becomes empty text here; the game reads those keys.
                m = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            TextColor color = o.has("color") ? TextColor.parse(o.get("color").getAsString()) : null;
            Boolean bold = o.has("bold") ? o.get("bold").getAsBoolean() : null;
            Boolean italic = o.has("italic") ? o.get("italic").getAsBoolean() : null;
            Boolean underlined = o.has("underlined") ? o.get("underlined").getAsBoolean() : null;
            ClickEvent click = null;
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                // An unknown action name or a missing value throws here; the game leaves such a
                // click event out.
                click = new ClickEvent(ClickEvent.Action.valueOf(ce.get("action").getAsString().toUpperCase(Locale.ROOT)), ce.get("value").getAsString());
            }
            // Every hover event is read as show_text here, whatever its action; the game also
            // reads show_item and show_entity.
            HoverEvent hover = o.has("hoverEvent")
                    ? new HoverEvent(HoverEvent.Action.f_130831_, fromJsonTree(o.getAsJsonObject("hoverEvent").get("contents"))) : null;
            m.m_6270_(new Style(color, bold, italic, underlined, click, hover));
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.m_7220_(fromJsonTree(x));
            return m;
        }
    }
}
