// Stand-in for Minecraft's Level (the host): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A plain world: a store of block states, block entities and entities, and the clock.
 * Nothing is simulated; a position with no stored state holds what the level generates there (air, or ground).
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;

    private static final RecipeManager RECIPES = new RecipeManager();

    /** isClientSide */
    public final boolean f_46443_;
    public final boolean isClientSide;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources();
    private final Biome biome = new Biome();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
    }

    /** isClientSide() */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer(): none on this side. */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getGameTime() */
    public long m_46467_() {
        return world().gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    /** getDayTime() */
    public long m_46468_() {
        return world().dayTime;
    }

    /** The level whose world this one shows: itself (the client's copy shows the server's). */
    protected Level world() {
        return this;
    }

    // ---- blocks ----

    /** What the level has at a position where no block was set: air (a flat world's ground, see ServerLevel). */
    protected BlockState generated(BlockPos pos) {
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        Level world = world();
        BlockState state = world.blocks.get(pos);
        return state == null ? world.generated(pos) : state;
    }

    /** setBlock(pos, state, flags): stores the state; the old block is told it was removed, and block entities follow the block. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (state.m_60795_() && generated(key).m_60795_()) blocks.remove(key); else blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, key, state, false);
            blockEntities.remove(key);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.m_142194_(key, state);
                if (be != null) setBlockEntity(be);
            }
        }
        return true;
    }

    /** setBlockAndUpdate(pos, state) */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock(pos, isMoving) */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** destroyBlock(pos, drop, entity): the block turns to air; with drop, its drops lie at the spot. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && this instanceof ServerLevel server) {
            for (ItemStack stack : Block.m_49874_(state, server, pos, m_7702_(pos), entity, ItemStack.f_41583_)) Block.m_49840_(this, pos, stack);
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return world().blockEntities.get(pos);
    }

    /** setBlockEntity(be) */
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.m_58899_().m_7949_(), be);
    }

    /** sendBlockUpdated(...): no clients here. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** destroyBlockProgress(...): no clients here. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    /** getHeight(type, x, z): one above the highest block of the kind the type counts, or 64 for a column with none. */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Integer.MIN_VALUE;
        for (Map.Entry<BlockPos, BlockState> e : world().blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() != x || p.m_123343_() != z || p.m_123342_() < top) continue;
            BlockState s = e.getValue();
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !s.m_60795_();
                case MOTION_BLOCKING -> s.m_280296_() || !s.m_60819_().m_76178_();
                case MOTION_BLOCKING_NO_LEAVES -> (s.m_280296_() || !s.m_60819_().m_76178_()) && !(s.m_60734_() instanceof LeavesBlock);
            };
            if (counts) top = p.m_123342_();
        }
        for (int y = 63; y > top && y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) top = y; // the ground the level generates
        }
        return top == Integer.MIN_VALUE ? 64 : top + 1;
    }

    /** getHeightmapPos(type, pos) */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** getMinBuildHeight() */
    @Override
    public int m_141937_() {
        return -64;
    }

    /** getMaxBuildHeight() */
    public int m_151558_() {
        return 320;
    }

    // ---- entities ----

    /** addFreshEntity(entity): Forge's EntityJoinLevelEvent first (canceled: not added), then the entity is in and told so. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return true;
        if (entity.m_213877_() || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** getEntitiesOfClass(class, box, predicate): live entities of the class whose position lies in the box. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(world().entities)) {
            if (!type.isInstance(e) || e.m_213877_() || !box.m_82390_(e.m_20182_())) continue;
            T t = type.cast(e);
            if (predicate == null || predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, null);
    }

    /** getNearbyEntities(class, conditions, source, box): the entities of the class in the box, other than the source. */
    public <T extends LivingEntity> List<T> m_45971_(Class<T> type, TargetingConditions conditions, LivingEntity source, AABB box) {
        return m_6443_(type, box, e -> e != source);
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return m_6443_(Entity.class, box, e -> e != except && (predicate == null || predicate.test(e)));
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, null);
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (Entity e : world().entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    /** players() */
    public List<Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : world().entities) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }

    public List<Player> players() {
        return m_6907_();
    }

    /** getPlayerByUUID(uuid) */
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        return m_46003_(uuid);
    }

    /** getNearestPlayer(entity, maxDistance): a negative distance means any. */
    public Player m_45930_(Entity entity, double maxDistance) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            double d = p.m_20280_(entity);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** noCollision(entity): collisions are not simulated. */
    public boolean m_45786_(Entity entity) {
        return true;
    }

    // ---- host services ----

    /** registryAccess() */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** getRecipeManager(): one for the whole process, as the server has one. */
    public RecipeManager m_7465_() {
        return RECIPES;
    }

    /** damageSources() */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getBiome(pos): one plain biome everywhere. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.m_205709_(biome);
    }

    /** isNight(): from the day time. */
    public boolean m_46462_() {
        long t = dayTime % 24000L;
        return t >= 13000L && t < 23000L;
    }

    /** getDifficulty(): no difficulty is set here. */
    public Difficulty m_46791_() {
        return null;
    }

    /** getCurrentDifficultyAt(pos): DifficultyInstance is not stood in; nothing reads it. */
    public Object m_6436_(BlockPos pos) {
        return null;
    }

    /** isLoaded(pos): every position of the store is there. */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** getChunk(pos): chunks are not simulated. */
    public LevelChunk m_46865_(BlockPos pos) {
        return null;
    }

    /**
     * clip(context): walks the ray block by block from its start through the stored states; the first block whose
     * shape (the context's kind) the ray meets is hit, where the ray meets it. Else the ray misses at its end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], across = new double[3]; // the ray's fraction at the next cell border, and per cell
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            across[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta[axis]);
            double border = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : border * across[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = context.m_45694_(m_8055_(pos), this, pos).m_83220_(from, to, pos);
            if (hit != null) return hit;
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
        double dx = context.from.f_82479_ - to.f_82479_, dy = context.from.f_82480_ - to.f_82480_, dz = context.from.f_82481_ - to.f_82481_;
        Direction face;
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) face = dx >= 0 ? Direction.EAST : Direction.WEST;
        else if (Math.abs(dy) >= Math.abs(dz)) face = dy >= 0 ? Direction.UP : Direction.DOWN;
        else face = dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    /** explode(entity, x, y, z, radius, fire, interaction): explosions are not simulated. */
    public void m_255391_(Entity entity, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
    }

    /** explode(entity, x, y, z, radius, interaction): explosions are not simulated. */
    public void m_254849_(Entity entity, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    }

    // ---- sounds: none played here ----

    /** playSound(player, pos, sound, source, volume, pitch) */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playSound(player, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public enum ExplosionInteraction {
        MOB, TNT
    }
}
