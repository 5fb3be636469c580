// Stand-in for Minecraft's ClickEvent (the host): only the members this mod calls.
package net.minecraft.network.chat;

public class ClickEvent {
    final Action action;
    final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** getAction() */
    public Action m_130622_() { return action; }

    /** getValue() */
    public String m_130623_() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof ClickEvent e && e.action == action && java.util.Objects.equals(e.value, value); }

    @Override
    public int hashCode() { return java.util.Objects.hash(action, value); }

    @Override
    public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Only three actions exist here; the game's enum also has OPEN_URL, OPEN_FILE and
     * SUGGEST_COMMAND.
     */
    public enum Action { RUN_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }
}
