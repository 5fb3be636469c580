/*
 * Turns the scepter into a command tool for the player's own CompanionPlayer entities on the
 * server side. Right-clicking a companion (the tooltip's ⇧ condition) toggles whether it follows:
 * it registers or clears goals through MobTickManager. Hitting a living mob adds it as a target
 * for every owned companion within 16 blocks and registers or retargets their
 * FollowAndAttackTargetsAction. Right-clicking a block under the same condition clears each nearby
 * companion's target list. Ownership is checked by comparing getOwner() against the acting player.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.FollowAndAttackTargetsAction;
import com.ixmevex.ccm.modgoals.Regular.FollowPlayerAction;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class RoyalScepterItem extends Item {

    public RoyalScepterItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResult m_6880_(@NotNull ItemStack stack, Player player, @NotNull LivingEntity entity, @NotNull InteractionHand hand) {
        // Returns PASS on the client side or when m_6144_ fails, so the click falls through to
        // normal handling and only the server changes companion state.
        if (player.m_9236_().f_46443_ || !player.m_6144_()) return InteractionResult.PASS;

        if (entity instanceof CompanionPlayer cp) {
            // Another player's companion gets FAIL and its follow state is left alone.
            if (cp.getOwner() != player) return InteractionResult.FAIL;

            // The new state is the inverse of the current one, so a companion that is following
            // takes the else branch and is released.
            boolean nowFollowing = !cp.isFollowing();
            cp.setFollowing(nowFollowing);

            if (nowFollowing) {
                // This scan stops a second FollowPlayerAction being registered when one is still
                // present. In that case the confirmation message is not sent either.
                boolean alreadyHasFollowAction = MobTickManager.getGoals(cp).stream()
                        .anyMatch(g -> g instanceof FollowPlayerAction);

                if (!alreadyHasFollowAction) {
                    FollowPlayerAction follow = new FollowPlayerAction(0, player, 0.6);
                    MobTickManager.register(cp, follow);
                    player.m_213846_(Component.m_237113_("Companion will now follow you")
                            .m_130940_(ChatFormatting.GREEN));
                }
            } else {
                // Every goal is removed, not just the follow action, so an attack action
                // registered by a left-click is dropped as well.
                MobTickManager.clearGoals(cp);
                cp.setPetitionLordCooldown(cp.MIN_PETITION_COOLDOWN);
                cp.m_21573_().m_26573_();
                player.m_213846_(Component.m_237113_("Companion set to move freely")
                        .m_130940_(ChatFormatting.RED));
            }

            // SUCCESS is returned for both directions of the toggle.
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    @Override
    public boolean onLeftClickEntity(@NotNull ItemStack stack, @NotNull Player player, @NotNull Entity target) {
        // On the client nothing happens and false is returned.
        if (player.m_9236_().f_46443_) return false;

        if (target instanceof LivingEntity targetMob) {
            // The search box is the player's bounding box grown by 16 in each direction, filtered
            // to companions whose owner is this player. Each match is handled independently.
            for (Entity e : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(16.0),
                    e1 -> e1 instanceof CompanionPlayer cp && cp.getOwner() == player)) {

                CompanionPlayer cp = (CompanionPlayer) e;
                // The mob joins the companion's target list before the goals are inspected, so a
                // newly registered action (built with only 1) has that target available.
                cp.addAttackTarget(targetMob);

                List<ITickGoal> goals = MobTickManager.getGoals(cp);
                FollowAndAttackTargetsAction existingAttackAction = null;

                for (ITickGoal goal : goals) {
                    if (goal instanceof FollowAndAttackTargetsAction shoot) {
                        existingAttackAction = shoot;
                        break;
                    }
                }

                if (existingAttackAction == null) {
                    MobTickManager.register(cp, new FollowAndAttackTargetsAction(1));
                } else {
                    LivingEntity current = existingAttackAction.getCurrentTarget();
                    // A missing or dead current target is replaced at once, and continue skips the
                    // distance comparison.
                    if (current == null || !current.m_6084_()) {
                        existingAttackAction.changeTarget(cp, targetMob);
                        continue;
                    }

                    // These are squared distances, which keep the same order as real distances.
                    // For example, a current target 6 blocks away gives 36 and a new one 4 blocks
                    // away gives 16, so the companion switches.
                    double oldDist = cp.m_20280_(current);
                    double newDist = cp.m_20280_(targetMob);

                    if (newDist < oldDist) {
                        player.m_213846_(Component.m_237113_("Switching to closer target."));
                        if (cp.getAttackTargetUUIDs().contains(targetMob.m_20148_())) {
                            cp.addAttackTarget(targetMob);
                        }
                        existingAttackAction.changeTarget(cp, targetMob);
                    }
                }
            }
            // True is returned for any living target, even when no owned companion is in range.
            return true;
        }
        return false;
    }

    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext context) {
        Player player = context.m_43723_();
        // The context may carry no player, so PASS is returned instead of dereferencing null.
        if (player == null || player.m_9236_().f_46443_) return InteractionResult.PASS;

        if (!player.m_6144_()) return InteractionResult.PASS;

        // Clear attack targets for all nearby CompanionPlayers
        for (Entity e : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(16.0),
                e2 -> e2 instanceof CompanionPlayer cp && cp.getOwner() == player)) {

            CompanionPlayer cp = (CompanionPlayer) e;
            cp.clearAttackTargets();
            player.m_213846_(Component.m_237113_("Cleared attack targets for: " + cp.m_7755_().getString())
                    .m_130940_(ChatFormatting.GRAY));
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("⇧ + Right-click companion to follow or stop")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("⇧ + Right-click ground to clear attack targets")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Hit mob to assign attack target")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player) {
        // Returns false for every block state whatever the arguments.
        return false;
    }
}
