// Stand-in for Minecraft's BlockBehaviour (the host): only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** getShape(...): a full block. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    }

    /** updateShape(...) */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** canSurvive(...) */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** getRenderShape(...) */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** onRemove(...) */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
    }

    /** use(state, level, pos, player, hand, hit) */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** asItem() */
    public abstract Item m_5456_();

    /** getDrops(state, builder): the plainest loot table, the block's own item (none where it has none) */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Vanilla reads the block's loot table here; this stub drops one of the block's own item
        // instead, so a block whose table gives something else, or nothing, still drops itself.
        Item own = m_5456_();
        return own == Items.f_41852_ ? List.of() : List.of(new ItemStack(own));
    }

    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        float destroyTime;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        SoundType soundType = SoundType.f_56742_;

        /** of() */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** mapColor(MapColor) */
        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /** strength(float) */
        public Properties m_60978_(float strength) {
            // Vanilla's strength(float) sets explosion resistance to the same value as well; this
            // stub sets only the destroy time.
            this.destroyTime = strength;
            return this;
        }

        /** noOcclusion() */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** instabreak() */
        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** sound(SoundType) */
        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        /** noCollission() */
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** air() */
        public Properties air() {
            this.isAir = true;
            return this;
        }

        /** replaceable() */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}
