/*
 * Keeps a CompanionPlayer occupied by a work routine: once started, it never ends on its own, and
 * each tick requests movement and, if needsHands is set, hand use. Either request returning false
 * marks the tick interrupted, which stoppedByOtherAction reports; start clears queued navigator
 * commands first.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;

public class OccupiedByWorkAction extends PrioritizedGoal {
	private CompanionPlayer companion;
	private SmartNavigator navigator;
	private boolean needsHands;
	/**
	 * Reset at the start of every tick, so it reflects only the latest tick.
	 */
	private boolean interrupted = false;

	private static final boolean DEBUG = false;

	public boolean stoppedByOtherAction() {
		return interrupted;
	}

	@SuppressWarnings("unused")
	private static void log(String fmt, Object... args) {
		if (DEBUG) {
			String txt = args.length > 0 ? String.format(fmt, args) : fmt;
			System.out.println("[FishShop] " + txt);
		}
	}

	public OccupiedByWorkAction(int priority, boolean needsHands) {
		super(priority);
		this.needsHands = needsHands;
	}

	@Override
	public boolean shouldStart(Mob mob) { // This is for routines to be continuous
		if (mob instanceof CompanionPlayer cp) {
			companion = cp;
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		// Returning true on every call leaves ending this goal to outside code.
		return true;
	}

	@Override
	public void start(Mob mob) { // This is for routines to be continuous
		if (mob instanceof CompanionPlayer cp) {
			this.companion = cp;
			navigator = companion.getSmartNavigator();
			if (navigator == null)
				return;
			navigator.clearOldCommands();
		} else
			return;
	}

	@Override
	public void stop(Mob mob) {
		log("stop: Stopping and clearing state.");
		if (companion != null) {
			companion.m_21573_().m_26573_();
		}
	}

	@Override
	public void tick(Mob mob) { // This is for routines to be continuous
		interrupted = false;

		if (!requestMove(companion)) {
			interrupted = true;
			return;
		}

		// Hands are requested only after movement was granted.
		if (needsHands) {
			if (!requestUseHands(companion)) {
				interrupted = true;
				return;
			}
		}
	}
}
