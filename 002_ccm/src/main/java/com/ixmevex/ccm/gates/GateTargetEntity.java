/*
 * Invisible entity that receives attacks for a gate: it forwards each hit as damage to the gate
 * found at its stored origin position and shows the gate's health in its name. The origin comes
 * from setGateOrigin or the entity's saved data, and without it hits change nothing. Health
 * reaches clients through two synced float values, which syncHealth updates after each hit that
 * does not destroy the gate.
 */
package com.ixmevex.ccm.gates;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class GateTargetEntity extends Entity {

    private BlockPos gateOrigin;

    private static final EntityDataAccessor<Float> GATE_HEALTH =
            SynchedEntityData.m_135353_(GateTargetEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> GATE_MAX_HEALTH =
            SynchedEntityData.m_135353_(GateTargetEntity.class, EntityDataSerializers.f_135029_);

    public GateTargetEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_6842_(true);
    }

    @Override
    public boolean m_6673_(@NotNull DamageSource src) { return false; }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // Client-side copies and entities without an origin ignore the hit, and returning true
        // still reports it as handled.
        if (m_9236_().f_46443_ || gateOrigin == null) return true;

        GateSavedData data = GateSavedData.get(m_9236_());
        GateData gate = data.getGateAt(gateOrigin);
        // An open gate ignores damage, as does a position that no longer belongs to any gate.
        if (gate == null || gate.isOpen()) return true;

        // On a fatal hit the gate leaves the saved list and its blocks are cleared; otherwise the
        // new health is pushed to the synced values so clients redraw the name.
        boolean destroyed = gate.damage(amount, m_9236_());
        if (destroyed) {
            data.removeGate(gate, m_9236_()); // убирает блоки + шлёт GateClearPacket
        } else {
            syncHealth(gate.getHealth(), gate.getMaxHealth());
        }
        data.m_77762_();
        return true;
    }

    @Override
    protected void m_8097_() {
        // These defaults show until the first syncHealth and match the 50 that GateData.load falls
        // back to.
        this.f_19804_.m_135372_(GATE_HEALTH, 50f);
        this.f_19804_.m_135372_(GATE_MAX_HEALTH, 50f);
    }

    public void syncHealth(float health, float maxHealth) {
        this.f_19804_.m_135381_(GATE_HEALTH, health);
        this.f_19804_.m_135381_(GATE_MAX_HEALTH, maxHealth);
    }

    @Override
    public @NotNull Component m_5446_() {
        float hp    = this.f_19804_.m_135370_(GATE_HEALTH);
        float maxHp = this.f_19804_.m_135370_(GATE_MAX_HEALTH);
        // Example: 40 out of 100 gives 40 percent, which is not above 60 but is above 30, so the
        // middle color code is chosen; 30 or less picks the last one.
        int   pct   = (int)(hp / maxHp * 100);
        String color = pct > 60 ? "§a" : pct > 30 ? "§e" : "§c";
        return Component.m_237113_("Gate  " + color + (int)hp + " §7/ §f" + (int)maxHp);
    }

    @Override
    public boolean m_6087_() { return true; }

    @Override public boolean m_6052_()  { return true; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The origin is read back unconditionally, while the write side skips the key when the
        // origin is null.
        gateOrigin = BlockPos.m_122022_(tag.m_128454_("origin"));
    }

    @Override
    protected void m_7380_(@NotNull CompoundTag tag) {
        if (gateOrigin != null) tag.m_128356_("origin", gateOrigin.m_121878_());
    }

    public void setGateOrigin(BlockPos pos) { this.gateOrigin = pos; }
}
