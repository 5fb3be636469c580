/*
 * Steers a wandering trader toward a given player and, once it stops close enough, spawns two
 * entities of one randomly picked type beside it as a one-time reward. The start and continue
 * checks both require the reward flag to be unset and the m_20280_ value to the player to be above
 * 9.0. The stop hook gives the reward only if that value has dropped to 9.0 or below and the
 * trader passes m_6084_. After that, the hasGivenReward flag keeps every later check false.
 */
package com.ixmevex.ccm.modgoals.NativeSys;

import com.ixmevex.ccm.companion.SmartNavigator;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

public class DropFeastRewardGoal extends Goal {
    private final WanderingTrader trader;
    private final Player lord;
    private final double speedModifier;
    /**
     * Shared by all instances and used only to pick the reward type.
     */
    private static final Random random = new Random();
    /**
     * Set at the top of giveReward, before any spawning, so each goal instance gives the reward at
     * most once.
     */
    private boolean hasGivenReward = false;

    public DropFeastRewardGoal(WanderingTrader trader, Player lord, double speedModifier) {
        this.trader = trader;
        this.lord = lord;
        this.speedModifier = speedModifier;
        // Claims the MOVE and LOOK flags so other goals that need them cannot run alongside this
        // one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // When lord is null this returns false before m_20280_ is ever called with it.
        return !hasGivenReward && lord != null && trader.m_20280_(lord) > 9.0;
    }

    @Override
    public boolean m_8045_() {
        return !hasGivenReward && trader.m_20280_(lord) > 9.0;
    }

    @Override
    public void m_8037_() {
        // Issues the path again on every tick toward the player's current position, so the trader
        // keeps following a player who moves.
        trader.m_21573_().m_5624_(lord, SmartNavigator.getPerSecondSpeed(trader));
    }

    @Override
    public void m_8056_() {
        trader.m_21573_().m_5624_(lord, SmartNavigator.getPerSecondSpeed(trader));
    }

    @Override
    public void m_8041_() {
        // The distance is checked again because the goal can also stop while the trader is still
        // beyond 9.0, for example when another goal interrupts it. In that case no reward is
        // given, and the goal can start again later.
        if (!hasGivenReward && trader.m_6084_() && trader.m_20280_(lord) <= 9.0) {
            giveReward();
        }
    }

    private void giveReward() {
        System.out.println("Giving reward to player " + lord.m_7755_().getString());
        hasGivenReward = true;
        // Pre-define possible reward entities
        ServerLevel level = (ServerLevel) trader.m_9236_();
        List<EntityType<?>> possibleRewards = Arrays.asList(
                EntityType.f_20492_,
                EntityType.f_20508_,
                EntityType.f_243976_,
                EntityType.f_20466_,
                EntityType.f_20507_,
                EntityType.f_20505_,
                EntityType.f_20555_,
                EntityType.f_20489_

        );

        // Randomly select one reward entity
        EntityType<?> rewardType = possibleRewards.get(random.nextInt(possibleRewards.size()));

        // Spawn reward entities at the trader's location
        if (rewardType == EntityType.f_20492_) { // Villager
            System.out.println("Spawning two Villagers.");
            // Both entities appear at the block that holds the trader's current position.
            EntityType.f_20492_.m_262496_(level, BlockPos.m_274446_(trader.m_20182_()), MobSpawnType.EVENT);
            EntityType.f_20492_.m_262496_(level, BlockPos.m_274446_(trader.m_20182_()), MobSpawnType.EVENT);
        } else {
            System.out.println("Spawning two " + rewardType.m_147048_() + " entities.");
            // The result is cast to Mob and may be null, hence the checks below. Only this branch
            // names its pair and calls m_21530_ on them.
            Mob mob1 = (Mob) rewardType.m_262496_(level, BlockPos.m_274446_(trader.m_20182_()), MobSpawnType.EVENT);
            Mob mob2 = (Mob) rewardType.m_262496_(level, BlockPos.m_274446_(trader.m_20182_()), MobSpawnType.EVENT);

            if (mob1 != null) {
                mob1.m_21530_(); // Keep from despawning
                mob1.m_6593_(Component.m_237113_("Party Gift for Lord"));
            }
            if (mob2 != null) {
                mob2.m_21530_(); // Keep from despawning
                mob2.m_6593_(Component.m_237113_("Party Gift for Lord"));
            }
        }
    }

    /**
     * Returns a one-item stack of the first registered ForgeSpawnEggItem whose m_43228_(null)
     * equals the given type, or ItemStack.f_41583_ if none matches. It walks every registered item
     * on each call.
     */
    private static ItemStack getSpawnEgg(EntityType<?> entityType) {
        return ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item instanceof ForgeSpawnEggItem)
                .map(item -> (ForgeSpawnEggItem) item)
                .filter(spawnEgg -> spawnEgg.m_43228_(null) == entityType) // Filter by entity type
                .findFirst()
                .map(item -> new ItemStack(item, 1))
                .orElse(ItemStack.f_41583_);
    }
}
