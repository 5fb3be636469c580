/*
 * Keeps a gate-placing tool's state in its item's compound tag: a GateMode name under
 * ccm_gate_mode, a packed first corner under cornerA, and a selectingOpen flag. Sneak right-click
 * in the main hand cycles the mode on the server and reports it in chat. The public static corner
 * helpers let the placement flow set, read and clear the corner state without touching the mode.
 * The tooltip shows the mode and the two-corner usage.
 */
package com.ixmevex.ccm.items;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GatePlacerItem extends Item {

    private static final String NBT_MODE = "ccm_gate_mode";

    // ── Modes ─────────────────────────────────────────────────────────────
    public enum GateMode {
        GATE,
        DRAWBRIDGE,
        PORTCULLIS;

        /**
         * Steps in declaration order and wraps, GATE to DRAWBRIDGE to PORTCULLIS and back to GATE,
         * so an added constant joins the cycle without other changes.
         */
        public GateMode next() {
            return values()[(this.ordinal() + 1) % values().length];
        }

        public String displayName() {
            // The § prefix is the chat formatting code that colours each name.
            return switch (this) {
                case GATE      -> "§eGate";
                case DRAWBRIDGE -> "§eDrawbridge";
                case PORTCULLIS -> "§ePortcullis";
            };
        }
    }

    public GatePlacerItem(Properties properties) {
        super(properties);
    }

    // ── Tooltip ───────────────────────────────────────────────────────────

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, @NotNull TooltipFlag flag) {
        GateMode mode = getMode(stack);
        tooltip.add(Component.m_237113_("§eType: " + mode.displayName()));
        tooltip.add(Component.m_237113_("⇧ + Right-click to cycle mode"));
        tooltip.add(Component.m_237113_("⇧ + Left-click on ground to reset"));
        tooltip.add(Component.m_237113_("§7Select lower then upper corner for closed and open version, respectively"));
    }

    // ── Mode NBT ──────────────────────────────────────────────────────────

    /** Safe mode read — never NPEs, always returns a valid GateMode. */
    public static GateMode getMode(ItemStack stack) {
        // Empty stacks and stacks of another item fall back to GATE, as do a missing key and a
        // stored name that valueOf rejects.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof GatePlacerItem)) return GateMode.GATE;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(NBT_MODE)) return GateMode.GATE;
        try { return GateMode.valueOf(tag.m_128461_(NBT_MODE)); }
        catch (IllegalArgumentException e) { return GateMode.GATE; }
    }

    public static void setMode(ItemStack stack, GateMode mode) {
        // Stores the constant's name, which getMode parses with valueOf, so renaming a constant
        // makes previously saved values read back as GATE.
        stack.m_41784_().m_128359_(NBT_MODE, mode.name());
    }

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level,
                                                           @NotNull Player player,
                                                           @NotNull InteractionHand hand) {
        // Off-hand use is passed through unchanged.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        ItemStack stack = player.m_21120_(hand);

        if (player.m_6144_()) {
            if (!level.f_46443_) {
                GateMode next = getMode(stack).next();
                setMode(stack, next);
                player.m_213846_(Component.m_237113_("§7Gate mode: " + next.displayName()));
            }
            // The boolean is level.f_46443_, so client and server report different values for the
            // same sneak click.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }


    // ── Corner NBT helpers ────────────────────────────────────────────────

    public static void setCornerA(ItemStack stack, BlockPos pos) {
        // The position is stored as one long from m_121878_, which getCornerA turns back into a
        // BlockPos with BlockPos.m_122022_.
        stack.m_41784_().m_128356_("cornerA", pos.m_121878_());
    }

    /**
     * Returns null when there is no tag or no cornerA, which marks that the first corner has not
     * been picked.
     */
    public static @Nullable BlockPos getCornerA(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("cornerA")) return null;
        return BlockPos.m_122022_(tag.m_128454_("cornerA"));
    }

    public static void clearCornerA(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) tag.m_128473_("cornerA");
    }

    public static void setSelectingOpen(ItemStack stack, boolean selectingOpen) {
        stack.m_41784_().m_128379_("selectingOpen", selectingOpen);
    }

    public static boolean isSelectingOpen(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("selectingOpen");
    }

    /**
     * Removes the corner and the selectingOpen flag but keeps ccm_gate_mode, so a reset leaves the
     * chosen gate type in place.
     */
    public static void clearPlacementState(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_("cornerA");
        tag.m_128473_("selectingOpen");
    }

    // Left-click never attacks (breaks) blocks with this item
    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                     @NotNull Player player) {
        return false;
    }

}
