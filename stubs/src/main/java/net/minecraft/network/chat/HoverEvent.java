// Stand-in for Minecraft's HoverEvent (the host): only the members this mod calls.
package net.minecraft.network.chat;

public class HoverEvent {
    final Action<?> action;
    final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) { return o instanceof HoverEvent e && e.action == action && java.util.Objects.equals(e.value, value); }

    @Override
    public int hashCode() { return java.util.Objects.hash(action, value); }

    @Override
    public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }

    /**
     * Only show_text exists here, while Minecraft also has show_item and show_entity.
     */
    public static class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        final String name;

        private Action(String name) { this.name = name; }

        @Override
        public String toString() { return "<action " + name + ">"; }
    }
}
