// Stand-in for Minecraft's BlockState (the host): only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties; one shared instance per combination (from the block's StateDefinition). */
public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock() */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(owner);
    }

    /** isAir() */
    public boolean m_60795_() {
        return owner.properties.isAir;
    }

    /** getValue(Property) */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }

    /** setValue(Property, value) */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    /** rotate(Rotation): each horizontal facing the state holds turns with it, as a facing block's does. */
    public BlockState m_60717_(Rotation rotation) {
        // Every horizontal Direction value turns here. In Minecraft the block's own rotate
        // decides, and a block that does not override it gets its state back unchanged.
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.replaceAll((property, value) -> value instanceof Direction d && !d.m_122434_().m_122478_() ? switch (rotation) {
            case CLOCKWISE_90 -> d.m_122427_();
            case CLOCKWISE_180 -> d.m_122424_();
            case COUNTERCLOCKWISE_90 -> d.m_122428_();
            case NONE -> d;
        } : value);
        return owner.m_49965_().state(next);
    }

    /** hasProperty(Property) */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getProperties() */
    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    /** getFluidState() */
    public FluidState m_60819_() {
        return new FluidState(owner.fluid());
    }

    /** getSoundType() */
    public SoundType m_60827_() {
        return owner.properties.soundType;
    }

    /** blocksMotion() */
    public boolean m_280296_() {
        return owner.properties.hasCollision && !owner.properties.isAir;
    }

    /** canBeReplaced() */
    public boolean m_247087_() {
        return owner.properties.replaceable;
    }

    /** canSurvive(level, pos) */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    /** getDestroySpeed(level, pos) */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.properties.destroyTime;
    }

    /** getCollisionShape(level, pos): the block's shape if it has collision, else empty. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.properties.hasCollision && !owner.properties.isAir ? owner.m_5940_(this, level, pos, null) : EMPTY;
    }

    /** getShape(level, pos): the block's outline; air has none. */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return owner.properties.isAir ? EMPTY : owner.m_5940_(this, level, pos, null);
    }

    /** isSolidRender(level, pos): an occluding block with collision. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return owner.properties.canOcclude && m_280296_();
    }

    /** getMapColor(level, pos) */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return owner.properties.mapColor;
    }

    /** isFaceSturdy(level, pos, face): a block with collision counts as sturdy. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Here the face and shape go unchecked. Minecraft instead asks whether the block's shape
        // gives full support on that face.
        return m_280296_();
    }

    /** use(level, player, hand, hit): the block's answer to a right-click on it */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
