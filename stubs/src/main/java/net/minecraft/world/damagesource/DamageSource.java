// Stand-in for Minecraft's DamageSource (the host): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final ResourceKey<DamageType> key;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type instanceof Holder.Reference<DamageType> ref ? ref.key() : null, type, directEntity, causingEntity);
    }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    DamageSource(ResourceKey<DamageType> key, Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.key = key;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity(): the entity that caused the damage */
    public Entity m_7640_() { return causingEntity; }
    public Entity getEntity() { return causingEntity; }
    /** getMsgId() */
    public String m_19385_() {
        DamageType value = type == null ? null : type.m_203334_();
        if (value != null) return value.msgId();
        return key == null ? "generic" : key.m_135782_().m_135815_();
    }
    /** is(key): known when the source came with its key (DamageSources, or a registry holder) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return key != null && key.equals(this.key); }
}
