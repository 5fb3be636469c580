/*
 * Declares a deferred register and a resource key for damage types under the crafty_companions_mod
 * namespace.
 */
package com.ixmevex.ccm.registers;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.registries.DeferredRegister;

public class DamageTypeRegistrar {

    public static final DeferredRegister<DamageType> DAMAGE_TYPES =
            DeferredRegister.create(Registries.f_268580_, "crafty_companions_mod");

    /**
     * This builds only a key naming lance_impact in the damage type registry; nothing in this
     * class adds an entry for it to DAMAGE_TYPES.
     */
    public static final ResourceKey<DamageType> LANCE_IMPACT =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("crafty_companions_mod", "lance_impact"));

}
