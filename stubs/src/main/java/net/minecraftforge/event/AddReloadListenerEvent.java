// Stand-in for Forge's AddReloadListenerEvent (the host): only the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

/** Collects the data reload listeners (the start runs them against the data resources). */
public class AddReloadListenerEvent extends Event {
    private final List<SimplePreparableReloadListener<?>> listeners = new ArrayList<>();

    public void addListener(SimplePreparableReloadListener<?> listener) { listeners.add(listener); }

    public List<SimplePreparableReloadListener<?>> getListeners() { return listeners; }
}
