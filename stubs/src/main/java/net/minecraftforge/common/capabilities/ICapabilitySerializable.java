// Stand-in for Forge's ICapabilitySerializable (the host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.INBTSerializable;

public interface ICapabilitySerializable<T extends net.minecraft.nbt.Tag> extends ICapabilityProvider, INBTSerializable<T> {
}
