/*
 * Wraps the standard damage source, passing type, direct entity and owner to the superclass, and
 * keeps a compound tag that getCustomTag returns as the same reference.
 */
package com.ixmevex.ccm.util;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * Damage source that carries an extra NBT tag.
 */
public class LanceDamageSource extends DamageSource {
    private final CompoundTag customTag;

    /**
     * The tag is stored as given, not copied, so later edits by the caller show through the
     * getter.
     */
    public LanceDamageSource(Holder<DamageType> type, Entity directEntity, Entity owner, CompoundTag customTag) {
        super(type, directEntity, owner);

        this.customTag = customTag;
    }

    public CompoundTag getCustomTag() {
        return customTag;
    }

}
