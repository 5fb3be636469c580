/*
 * Carries a job name in the stack's tag under "job" and applies it to a CompanionPlayer that the
 * using player owns. The no-target use override opens JobScrollScreen when level.f_46443_ is true,
 * unless player.m_6144_() holds. The entity-interaction method m_6880_ needs that same m_6144_
 * check, reads the tag, calls setJob and refreshes the soldier type for "Soldier". The tooltip
 * reports the stored job so the player can see what will be applied.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.CompanionInventoryMenu;
import com.ixmevex.ccm.GUI.JobScrollScreen;
import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Lets owners assign jobs to their companions
 * */
public class JobScroll extends Item {
    /**
     * Both the tooltip and m_6880_ read the job from the stack's tag under this one key.
     */
    public static final String NBT_JOB_KEY = "job";

    public JobScroll(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        // Returning here stops the screen from opening, so the m_6144_ case is left to m_6880_,
        // which requires it.
        if (player.m_6144_()) {
            return InteractionResultHolder.m_19100_(player.m_21120_(hand)); // Skip to normal logic
        }
        if (level.f_46443_) {
            // Open the GUI on client
            JobScrollScreen.open();

            return InteractionResultHolder.m_19092_(player.m_21120_(hand), true);
        }

        // On the side where f_46443_ is false, no screen is opened and level.m_5776_() is passed
        // as the result flag.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());

    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // First line: Always show usage instructions
        tooltip.add(Component.m_237113_("Add by order slot or ⇧ + Right-click"));

        // Second line: Show current job or None
        if (stack.m_41782_() && Objects.requireNonNull(stack.m_41783_()).m_128441_(NBT_JOB_KEY)) {
            String job = stack.m_41783_().m_128461_(NBT_JOB_KEY);
            // A present but empty job string adds no second line, while a missing key shows "Job:
            // None"; so a tag of job="" gives only the usage line.
            if (!job.isEmpty()) {
                tooltip.add(Component.m_237113_("Job: " + job));
            }
        } else {
            tooltip.add(Component.m_237113_("Job: None"));
        }

        // Calling super last keeps the scroll's own lines at the top of the tooltip.
        super.m_7373_(stack, level, tooltip, flag);
    }

    public @NotNull InteractionResult m_6880_(@NotNull ItemStack stack, @NotNull Player player,
                                              @NotNull LivingEntity target, @NotNull InteractionHand hand) {
        // Only trigger if shift+right-click
        if (!player.m_6144_()) return InteractionResult.FAIL;

        // Check if target is a CompanionPlayer
        if (target instanceof CompanionPlayer companion) {

            // A companion owned by another UUID fails here, before the tag is read, so its job is
            // never changed.
            if(!player.m_20148_().equals(companion.getOwnerUuid())) return InteractionResult.FAIL;
            // Read job from the ItemStack's NBT
            CompoundTag nbt = stack.m_41783_();
            // With no tag or no "job" key the interaction passes and the companion is left as it
            // was.
            if (nbt != null && nbt.m_128441_(NBT_JOB_KEY)) {
                String job = nbt.m_128461_(NBT_JOB_KEY);

                companion.setJob(job);

                // This is a case-sensitive exact match, so "soldier" would set the job without
                // refreshing the soldier type.
                if (job.equals("Soldier")) {
                    CompanionInventoryMenu.updateSoldierType(companion);
                }

                // The chat message is sent only where f_46443_ is false, so the player gets it
                // once.
                if (!player.m_9236_().f_46443_) {
                    player.m_213846_(Component.m_237113_("Success! Job is now: " + job));
                }

                // The result is built from the f_46443_ flag, so both sides report the handled
                // interaction.
                return InteractionResult.m_19078_(player.m_9236_().f_46443_);
            } else {
                return InteractionResult.PASS;
            }
        }

        return InteractionResult.PASS;
    }

}
