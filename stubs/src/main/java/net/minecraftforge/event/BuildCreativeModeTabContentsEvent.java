// Stand-in for Forge's BuildCreativeModeTabContentsEvent (the host): only the members this mod calls.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent extends net.minecraftforge.eventbus.api.Event {
}
