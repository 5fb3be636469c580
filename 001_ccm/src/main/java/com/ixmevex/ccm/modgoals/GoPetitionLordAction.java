/*
 * Walks a companion to its lord's hall and, once it is within STAY_RADIUS and its owner is among
 * the players near it, speaks a complaint and drops a written petition book. shouldStart needs a
 * hall position and no earlier petition. tick keeps re-issuing movement toward the block centre
 * until it is close enough. hasPetitioned then ends the goal for good.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class GoPetitionLordAction extends PrioritizedGoal {
	private final CompanionPlayer companion;
	private final String complaintReason;
	/**
	 * Set true only after the owner is found in range, and nothing here clears it, so this goal
	 * instance petitions at most once.
	 */
	private boolean hasPetitioned = false;
	private static final double STAY_RADIUS = 3.0D;
	private static final double PLAYER_TRIGGER_RADIUS = 5.0D;
	private double speed;

	public GoPetitionLordAction(int priority, CompanionPlayer companion, double speed, String complaintReason) {
		super(priority);
		this.companion = companion;
        this.speed = speed;
		this.complaintReason = complaintReason;
	}

	@Override
	public boolean shouldStart(Mob mob) {
		BlockPos hallPos = companion.getLordHallPos();
		return hallPos != null && !hasPetitioned;
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		return !hasPetitioned;
	}

	@Override
	public void start(Mob mob) {
		BlockPos hallPos = companion.getLordHallPos();
		if (hallPos != null) {
			// requestMove comes from the base class; a false result skips movement here. The first
			// target uses a fixed 1.0, while tick uses speed.
			if (!requestMove(companion)) return;
			companion.m_21573_().m_26519_(hallPos.m_123341_() + 0.5, hallPos.m_123342_(), hallPos.m_123343_() + 0.5, 1.0D);
		}
	}

	@Override
	public void tick(Mob mob) {
		BlockPos hallPos = companion.getLordHallPos();
		if (hallPos == null) return;
		if (!requestMove(companion)) return;

		double distSqr = companion.m_20238_(Vec3.m_82512_(hallPos));
		// Compares squared distances, so the limit is 3*3=9. At 2.5 blocks away (6.25) the else
		// branch runs and looks for the owner.
		if (distSqr > STAY_RADIUS * STAY_RADIUS) {
			companion.m_21573_().m_26519_(hallPos.m_123341_() + 0.5, hallPos.m_123342_(), hallPos.m_123343_() + 0.5, this.speed);
		} else {
			companion.m_21573_().m_26573_();

			List<Player> players = companion.m_9236_().m_45976_(Player.class,
					companion.m_20191_().m_82400_(PLAYER_TRIGGER_RADIUS));
			for (Player player : players) {
				// Only the owner's UUID triggers the petition, and break keeps it to one message
				// and one book even if several players match.
				if (player.m_20148_().equals(companion.getOwnerUuid())) {
					companion.m_213846_(Component.m_237113_("My lord, I have a complaint: " + complaintReason));

					if (!companion.m_9236_().f_46443_ && companion.m_9236_() instanceof ServerLevel serverLevel) {
						ItemStack book = createComplaintBook(companion.m_7755_().getString(), complaintReason);
						companion.m_19983_(book);
					}

					hasPetitioned = true;
					break;
				}
			}
		}
	}

	@Override
	public void stop(Mob mob) {
		companion.m_21573_().m_26573_();
	}

	private ItemStack createComplaintBook(String author, String complaint) {
		ItemStack book = new ItemStack(Items.f_42615_);
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("author", author);
		tag.m_128359_("title", "Petition to the Lord");

		// The single page holds the complaint serialized as a chat component, not as plain text.
		ListTag pages = new ListTag();
		pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(complaint))));
		tag.m_128365_("pages", pages);
		book.m_41751_(tag);

		return book;
	}

	public String getComplaintReason() {
		return complaintReason;
	}
}
