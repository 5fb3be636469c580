// Stand-in for Minecraft's EntityType (the host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class EntityType<T extends Entity> {
    /** LLAMA */
    public static final EntityType<Llama> f_20466_ = vanilla(Llama::new, MobCategory.CREATURE, 0.9F, 1.87F, "llama",
            horse(53.0, 0.175).m_22268_(Attributes.f_22277_, 40.0));
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = vanilla(Villager::new, MobCategory.MISC, 0.6F, 1.95F, "villager",
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0));
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = vanilla(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, "zombie",
            monster(0.23).m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22281_, 3.0));
    /** PAINTING */
    public static final EntityType<Painting> f_20506_ = vanilla(Painting::new, MobCategory.MISC, 0.5F, 0.5F, "painting", null);
    /** SKELETON */
    public static final EntityType<Skeleton> f_20524_ = vanilla(Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F, "skeleton", monster(0.25));
    /** SKELETON_HORSE */
    public static final EntityType<SkeletonHorse> f_20525_ = vanilla(SkeletonHorse::new, MobCategory.CREATURE, 1.3964844F, 1.6F, "skeleton_horse",
            horse(15.0, 0.2));
    /** CREEPER */
    public static final EntityType<Creeper> f_20558_ = vanilla(Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F, "creeper", monster(0.25));
    // Animals without a stand-in class: create() gives null.
    /** TROPICAL_FISH (the game's water-ambient category: here AMBIENT, neither monster nor creature) */
    public static final EntityType<Mob> f_20489_ = vanilla(null, MobCategory.AMBIENT, 0.5F, 0.4F, "tropical_fish", null);
    public static final EntityType<Mob> f_20505_ = vanilla(null, MobCategory.CREATURE, 0.6F, 0.7F, "ocelot", null);
    public static final EntityType<Mob> f_20507_ = vanilla(null, MobCategory.CREATURE, 1.3F, 1.25F, "panda", null);
    public static final EntityType<Mob> f_20508_ = vanilla(null, MobCategory.CREATURE, 0.5F, 0.9F, "parrot", null);
    public static final EntityType<Mob> f_20555_ = vanilla(null, MobCategory.CREATURE, 0.4F, 0.7F, "chicken", null);
    public static final EntityType<Mob> f_243976_ = vanilla(null, MobCategory.CREATURE, 1.7F, 2.375F, "camel", null);

    // Vanilla types that no line of the mod names: the horse, which the start spawns by its name.
    static {
        vanilla(Horse::new, MobCategory.CREATURE, 1.3964844F, 1.6F, "horse", horse(53.0, 0.225));
    }

    /** create(type, level); the type is raw so that a subclass constructor taking a narrower type fits */
    public interface EntityFactory<T extends Entity> {
        @SuppressWarnings("rawtypes")
        T m_20721_(EntityType type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final int trackingRange;
    private final String name;
    /** A vanilla type's base attributes, as the game holds them for it (null: none of its own). */
    private AttributeSupplier attributes;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int trackingRange, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.name = name;
    }

    /** A vanilla type with its base attributes, registered as "minecraft:<name>". */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> vanilla(EntityFactory<T> factory, MobCategory category, float w, float h, String name,
            AttributeSupplier.Builder attributes) {
        // Every vanilla type here gets tracking range 8 and no other settings, where the game
        // gives each type its own range, such as 10 for the villager and the painting.
        EntityType<T> type = new EntityType<>(factory, category, w, h, 8, name);
        type.attributes = attributes == null ? null : attributes.m_22265_();
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** A monster's base attributes (its attack damage), with its speed. */
    private static AttributeSupplier.Builder monster(double speed) {
        return Mob.m_21552_().m_22268_(Attributes.f_22281_, 2.0).m_22268_(Attributes.f_22279_, speed);
    }

    /** A horse's base attributes: its health and speed. */
    private static AttributeSupplier.Builder horse(double health, double speed) {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22279_, speed);
    }

    float width() { return width; }
    float height() { return height; }
    AttributeSupplier attributes() { return attributes; }

    /** clientTrackingRange(): in chunks */
    public int m_20681_() { return trackingRange; }
    /** getCategory() */
    public MobCategory m_20674_() { return category; }
    /** toShortString() */
    public String m_147048_() { return name; }
    /**
     * Always an empty stream in this stub, whereas the game's EntityType gives the tags its
     * registry holder is bound to, so no entity type tag matches a type here.
     */
    public Stream<TagKey<EntityType<?>>> getTags() { return Stream.empty(); }

    /** create(level) */
    public T m_20615_(Level level) {
        // The types declared above with a null factory give null here, where the game creates
        // those animals.
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** spawn(level, pos, spawnType) */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // Unlike the game's spawn, there is no random yaw, no finalizeSpawn for a mob and no spawn
        // event: the entity is set at the block's centre facing 0 and added as it is.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    @Override
    public String toString() { return "EntityType[" + name + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of(factory, category) */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized(width, height) */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange(range) */
        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        /** build(name): typed by where it goes, as the mod's registrations need */
        @SuppressWarnings("unchecked")
        public <E extends T> EntityType<E> m_20712_(String name) {
            return new EntityType<>((EntityFactory<E>) factory, category, width, height, trackingRange, name);
        }
    }
}
