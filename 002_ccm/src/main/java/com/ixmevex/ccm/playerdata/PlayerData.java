/*
 * Stores one player's selected companion UUIDs, an optional owned town UUID and two skill levels,
 * and converts them to and from an NBT compound. The setters for riding and lancing skill drop any
 * value of 300 or more, while deserializeNBT writes stored values straight into the fields.
 * Clearing resets the companions and town but leaves both skills as they are.
 */
package com.ixmevex.ccm.playerdata;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class PlayerData implements IPlayerData {
	/**
	 * Insertion order is kept and written to NBT in that order; only addCompanion prevents
	 * duplicates, as setSelectedCompanions copies the given list as is.
	 */
	private final List<UUID> selected = new ArrayList<>();
	private UUID ownedTown = null;
	private int skillRiding = 0;
	private int skillLancing = 0;

	@Override
	public List<UUID> getSelectedCompanions() {
		return selected;
	}

	@Override
	public void setSelectedCompanions(List<UUID> uuids) {
		selected.clear();
		selected.addAll(uuids);
	}

	@Override
	public void addCompanion(UUID uuid) {
		if (!selected.contains(uuid)) selected.add(uuid);
	}

	@Override
	public void removeCompanion(UUID uuid) {
		selected.remove(uuid);
	}

	@Override
	public void clear() {
		selected.clear();
		ownedTown = null;
	}

	@Override
	public UUID getOwnedTown() {
		return ownedTown;
	}

	@Override
	public void setOwnedTown(UUID townUUID) {
		this.ownedTown = townUUID;
	}

	@Override
	public int getSkillRiding() {
		return skillRiding;
	}

	@Override
	public void setSkillRiding(int skillRiding) {
		// A value of 300 or more is silently ignored and the old skill kept, e.g. 299 is stored
		// but 300 is not; negative values pass.
		if(skillRiding < 300)
			this.skillRiding = skillRiding;
	}

	@Override
	public int getSkillLancing() {
		return skillLancing;
	}

	@Override
	public void setSkillLancing(int skillLancing) {
		if(skillLancing < 300)
			this.skillLancing = skillLancing;
	}

	@Override
	public CompoundTag serializeNBT() {
		CompoundTag nbt = new CompoundTag();
		ListTag list = new ListTag();

		for (int i = 0; i < selected.size(); i++) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("UUID", selected.get(i));
			list.add(entry);
		}

		nbt.m_128365_("Selected", list);
		// The key is left out when no town is owned, so deserializeNBT sees it as absent and
		// restores null.
		if (ownedTown != null) nbt.m_128362_("OwnedTown", ownedTown);
		nbt.m_128405_("SkillRiding", skillRiding);
		nbt.m_128405_("SkillLancing", skillLancing);
		return nbt;
	}

	@Override
	public void deserializeNBT(CompoundTag nbt) {
		selected.clear();
		// Type 10 asks only for a list of compound tags, the form serializeNBT writes each UUID
		// entry in.
		ListTag list = nbt.m_128437_("Selected", 10);

		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				CompoundTag e = list.m_128728_(i);
				// Entries without a UUID key are skipped rather than failing the whole load.
				if (e.m_128441_("UUID")) {
					selected.add(e.m_128342_("UUID"));
				}
			}
		}

		if (nbt.m_128441_("OwnedTown")) {
			ownedTown = nbt.m_128342_("OwnedTown");
		} else {
			ownedTown = null;
		}

		// Missing skill keys read back as 0, matching the field defaults.
		skillRiding = nbt.m_128451_("SkillRiding");
		skillLancing = nbt.m_128451_("SkillLancing");
	}
}
