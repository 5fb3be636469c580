/*
 * Item that places a CustomPaintingEntity for one fixed index into PaintingRegistrar.VARIANT_KEYS.
 * The entity type is read from a supplier each time it is used, while the parent constructor gets
 * a fixed EntityType constant. When used on a block, the server looks up the variant and converts
 * its size into blocks. It then shifts the anchor, builds the entity, and spawns it and consumes
 * one item only if m_7088_ passes.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.registers.PaintingRegistrar;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomPaintingItem extends HangingEntityItem {
    private final Supplier<EntityType<? extends Painting>> entityTypeSupplier;
    private final int id;

    public CustomPaintingItem(Supplier<EntityType<? extends Painting>> entityTypeSupplier, int id, Item.Properties properties) {
        super(EntityType.f_20506_, properties);
        this.entityTypeSupplier = entityTypeSupplier;
        this.id = id;
    }

    @Nullable
    public Entity createEntity(Level world, Entity location, ItemStack stack) {
        // Builds a painting at the given entity's position with no facing and no placement check.
        // id must be a valid index, or the list lookup throws.
        ResourceKey<PaintingVariant> key = PaintingRegistrar.VARIANT_KEYS.get(id);

        PaintingVariant variant = world.m_9598_()
                .m_175515_(Registries.f_256836_)
                .m_7745_(key.m_135782_());

        Holder<PaintingVariant> holder = Holder.m_205709_(variant);

        CustomPaintingEntity painting = new CustomPaintingEntity(entityTypeSupplier.get(), world, holder, id);

        painting.m_6034_(location.m_20185_(), location.m_20186_(), location.m_20189_());
        return painting;
    }
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // Clients only report success; the lookup, the checks and the spawn all run on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockPos clicked = ctx.m_8083_();
        Direction face = ctx.m_43719_();
        ItemStack stack = ctx.m_43722_();

        ResourceKey<PaintingVariant> key = PaintingRegistrar.VARIANT_KEYS.get(id);
        PaintingVariant variant = level.m_9598_()
                .m_175515_(Registries.f_256836_)
                .m_7745_(key.m_135782_());

        // Variant sizes are divided by 16 with truncation: a 32 by 48 variant gives 2 blocks wide
        // and 3 high, and a 40-wide one still gives 2.
        int widthBlocks = variant.m_218908_() / 16;
        int heightBlocks = variant.m_218909_() / 16;

        // Shift the anchor so larger paintings extend from the clicked block
        BlockPos base = clicked.m_121945_(face);
        // The anchor moves (widthBlocks - 1) blocks along leftDir and (heightBlocks - 1) blocks
        // through m_6625_. For a 3 by 3 painting that is 2 and 2, while a 1 by 1 painting stays on
        // the block next to the clicked face.
        Vec3i leftDir = face.m_122427_().m_122436_();
        base = base.m_7918_(
                leftDir.m_123341_() * (widthBlocks - 1),
                0,
                leftDir.m_123343_() * (widthBlocks - 1)
        );
        base = base.m_6625_(heightBlocks - 1);

        Holder<PaintingVariant> holder = Holder.m_205709_(variant);

        CustomPaintingEntity painting = new CustomPaintingEntity(
                entityTypeSupplier.get(),
                level,
                holder,
                id);

        // Centres the entity on the anchor block in x and z but keeps the block's base y.
        painting.m_6034_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5);
        painting.setCustomFacingDirection(face);

        // The stack shrinks only after a successful spawn. A failed check returns FAIL and leaves
        // the item in hand.
        if (painting.m_7088_()) {
            painting.m_7084_();
            level.m_7967_(painting);
            stack.m_41774_(1);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.FAIL;
    }
}
