/*
 * Decides whether a companion may attack a living entity. canAttack applies its checks in a fixed
 * order: it excludes same-owner companions and the owner unless their flags allow them, then
 * checks the type blacklist, then the whitelist, then falls back to the companion's own
 * AttackMode. Monster and animal status comes from the entity type's tags. A type on both lists is
 * refused, because the blacklist is checked first.
 */
package com.ixmevex.ccm.companion;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class CompanionAttackWhitelist {

    public enum AttackMode {
        ATTACK_ALL,
        ATTACK_MONSTERS_ONLY,
        ATTACK_MONSTERS_AND_ANIMALS
    }

    private AttackMode currentMode = AttackMode.ATTACK_MONSTERS_ONLY;

    private final Set<EntityType<?>> whitelist = new HashSet<>();
    private final Set<EntityType<?>> blacklist = new HashSet<>();

    /**
     * While true, same-owner companions skip the first exclusion.
     */
    private boolean friendlyCompanionsEnabled = true;

    /**
     * While false, the owner is never a valid target.
     */
    private boolean friendlyFireEnabled = false;

    public void setMode(AttackMode mode) {
        this.currentMode = mode;
    }

    public void addToWhitelist(EntityType<?> type) {
        whitelist.add(type);
    }

    public void removeFromWhitelist(EntityType<?> type) {
        whitelist.remove(type);
    }

    public void addToBlacklist(EntityType<?> type) {
        blacklist.add(type);
    }

    public void removeFromBlacklist(EntityType<?> type) {
        blacklist.remove(type);
    }

    /**
     * Example: a blacklisted type is refused even in ATTACK_ALL mode, and a whitelisted one is
     * allowed even in ATTACK_MONSTERS_ONLY mode.
     */
    public boolean canAttack(CompanionPlayer companion, LivingEntity target) {
        // 0. Friendly companions check
        if (!friendlyCompanionsEnabled && target instanceof CompanionPlayer targetComp &&
                targetComp.getOwner().equals(companion.getOwner())) {
            return false;
        }

        // Friendly Fire
        if (!friendlyFireEnabled && target.equals(companion.getOwner())) {
            return false;
        }

        // 1. Use the companion's current mode instead of class variable
        AttackMode mode = companion.getAttackMode();
        EntityType<?> type = target.m_6095_();

        if (blacklist.contains(type)) {
            return false;
        }
        if (whitelist.contains(type)) {
            return true;
        }

        return switch (mode) {
            case ATTACK_ALL -> true;
            case ATTACK_MONSTERS_ONLY -> isMonster(type);
            case ATTACK_MONSTERS_AND_ANIMALS -> isMonster(type) || isAnimal(type);
        };
    }

    private boolean isMonster(EntityType<?> type) {
        ResourceLocation monsterTag = new ResourceLocation("minecraft", "monster");
        // A match needs a tag equal to minecraft:monster; the ResourceLocation is built anew on
        // each call.
        return type.getTags().anyMatch(tagLoc -> tagLoc.equals(monsterTag));
    }

    private boolean isAnimal(EntityType<?> type) {
        ResourceLocation animalTag = new ResourceLocation("minecraft", "animal");
        return type.getTags().anyMatch(tagLoc -> tagLoc.equals(animalTag));
    }
}
