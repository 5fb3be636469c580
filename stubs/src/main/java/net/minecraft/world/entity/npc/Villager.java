// Stand-in for Minecraft's Villager (the host): only the members this mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /**
     * mobInteract(player, hand): a right-click is the villager's, taken by its trading (no trades or screens
     * here), unless the player sneaks: then it passes on to the item in hand.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player.m_6144_() || !m_6084_()) return super.m_6071_(player, hand);
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }
}
