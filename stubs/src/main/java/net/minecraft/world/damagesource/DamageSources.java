// Stand-in for Minecraft's DamageSources (the host): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Each call builds a new source with its own direct holder, where the game's DamageSources
     * hands back shared sources for fixed types such as generic and inFire.
     */
    private DamageSource source(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        return new DamageSource(key, Holder.m_205709_(new DamageType(msgId)), direct, causing);
    }

    /** generic() */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, "generic", null, null); }

    /** inFire(): standing in fire */
    public DamageSource m_269233_() { return source(DamageTypes.f_268631_, "inFire", null, null); }

    /** playerAttack(player) */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, "player", player, player); }

    /** mobAttack(mob) */
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, "mob", mob, mob); }
}
