// Stand-in for Forge's RegisterCapabilitiesEvent (the host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
}
