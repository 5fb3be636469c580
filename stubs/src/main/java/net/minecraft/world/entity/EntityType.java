// Stand-in for Minecraft's EntityType (the host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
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
    public static final EntityType<Llama> f_20466_ = vanilla(Llama::new, MobCategory.CREATURE, 0.9F, 1.87F, "llama");
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = vanilla(Villager::new, MobCategory.MISC, 0.6F, 1.95F, "villager");
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = vanilla(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, "zombie");
    /** PAINTING */
    public static final EntityType<Painting> f_20506_ = vanilla(Painting::new, MobCategory.MISC, 0.5F, 0.5F, "painting");
    /** SKELETON */
    public static final EntityType<Skeleton> f_20524_ = vanilla(Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F, "skeleton");
    /** SKELETON_HORSE */
    public static final EntityType<SkeletonHorse> f_20525_ = vanilla(SkeletonHorse::new, MobCategory.CREATURE, 1.3964844F, 1.6F, "skeleton_horse");
    /** CREEPER */
    public static final EntityType<Creeper> f_20558_ = vanilla(Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F, "creeper");
    /** HORSE (no line of the mod names it; the start spawns it by its name) */
    private static final EntityType<Horse> HORSE = vanilla(Horse::new, MobCategory.CREATURE, 1.3964844F, 1.6F, "horse");
    // Animals without a stand-in class: create() gives null.
    /** TROPICAL_FISH (the game's water-ambient category: here AMBIENT, neither monster nor creature) */
    public static final EntityType<Mob> f_20489_ = vanilla(null, MobCategory.AMBIENT, 0.5F, 0.4F, "tropical_fish");
    public static final EntityType<Mob> f_20505_ = vanilla(null, MobCategory.CREATURE, 0.6F, 0.7F, "ocelot");
    public static final EntityType<Mob> f_20507_ = vanilla(null, MobCategory.CREATURE, 1.3F, 1.25F, "panda");
    public static final EntityType<Mob> f_20508_ = vanilla(null, MobCategory.CREATURE, 0.5F, 0.9F, "parrot");
    public static final EntityType<Mob> f_20555_ = vanilla(null, MobCategory.CREATURE, 0.4F, 0.7F, "chicken");
    public static final EntityType<Mob> f_243976_ = vanilla(null, MobCategory.CREATURE, 1.7F, 2.375F, "camel");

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

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int trackingRange, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.name = name;
    }

    /** A vanilla type, registered as "minecraft:<name>". */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> vanilla(EntityFactory<T> factory, MobCategory category, float w, float h, String name) {
        EntityType<T> type = new EntityType<>(factory, category, w, h, 8, name);
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    float width() { return width; }
    float height() { return height; }

    /** clientTrackingRange(): in chunks */
    public int m_20681_() { return trackingRange; }
    /** getCategory() */
    public MobCategory m_20674_() { return category; }
    /** toShortString() */
    public String m_147048_() { return name; }
    public Stream<TagKey<EntityType<?>>> getTags() { return Stream.empty(); }

    /** create(level) */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** spawn(level, pos, spawnType) */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = m_20615_(level);
        if (entity == null) return null;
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
