/*
 * Per-player state contract: selected companion UUIDs, an owned town UUID, riding and lancing
 * skill levels, plus conversion to and from a CompoundTag for saving.
 */
package com.ixmevex.ccm.playerdata;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public interface IPlayerData {
	List<UUID> getSelectedCompanions();

	void setSelectedCompanions(List<UUID> uuids);

	void addCompanion(UUID uuid);

	void removeCompanion(UUID uuid);

	void clear();

	UUID getOwnedTown();

	void setOwnedTown(UUID townUUID);

	int getSkillRiding();

	void setSkillRiding(int level);

	int getSkillLancing();

	void setSkillLancing(int level);

	CompoundTag serializeNBT();

	void deserializeNBT(CompoundTag nbt);
}
