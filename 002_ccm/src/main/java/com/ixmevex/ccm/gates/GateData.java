/*
 * Holds one gate as two block layouts, a closed map and an open map, each mapping a position to
 * the block state placed there, and swaps between them in the world. A gate is created with its
 * closed layout and stays inert until setOpenStates supplies the open layout and marks it
 * configured; only then does toggle act. Health is a plain counter: damage subtracts and tears the
 * blocks down at zero or below, heal raises it up to maxHealth, and hurt subtracts with no block
 * change. save and load turn the whole state, owner and mode included, into a compound tag and
 * back.
 */
package com.ixmevex.ccm.gates;

import com.ixmevex.ccm.items.GatePlacerItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GateData {

    private final Map<BlockPos, BlockState> closedStates;
    /**
     * Not final because setOpenStates and load replace the map; it starts empty, so containsPos
     * and getOpenPositions see no open blocks until then.
     */
    private Map<BlockPos, BlockState> openStates;
    private final Direction facing;
    /**
     * Records which layout is placed and changes only through toggle, so load must restore it to
     * match the blocks already in the world.
     */
    private boolean isOpen;
    private boolean fullyConfigured;
    private UUID ownerUUID;


    public GateData(Map<BlockPos, BlockState> closedStates, Direction facing) {
        this.closedStates = closedStates;
        this.openStates   = new LinkedHashMap<>();
        this.facing       = facing;
        this.isOpen       = false;
        this.fullyConfigured = false;
    }

    /**
     * The map is stored as given, not copied. This is the only public path that sets
     * fullyConfigured, and nothing here clears it again.
     */
    public void setOpenStates(Map<BlockPos, BlockState> states) {
        this.openStates      = states;
        this.fullyConfigured = true;
    }

    public boolean isFullyConfigured() { return fullyConfigured; }
    public boolean isOpen()            { return isOpen; }
    public Direction getFacing()       { return facing; }
    public UUID getOwnerUUID()         { return ownerUUID; }
    public void setOwnerUUID(UUID id)  { this.ownerUUID = id; }

    /**
     * Checks both layouts so a lookup by any block position finds the gate whether it is open or
     * closed.
     */
    public boolean containsPos(BlockPos pos) {
        return closedStates.containsKey(pos) || openStates.containsKey(pos);
    }

    public Set<BlockPos> getClosedPositions() { return closedStates.keySet(); }
    public Set<BlockPos> getOpenPositions()   { return openStates.keySet(); }

    private GatePlacerItem.GateMode mode = GatePlacerItem.GateMode.GATE;

    public GatePlacerItem.GateMode getMode() { return mode; }

    public void setMode(GatePlacerItem.GateMode mode) { this.mode = mode; }

    public void toggle(Level level) {
        // An unconfigured gate has an empty open map, so toggling it would only clear the closed
        // blocks; returning early keeps it closed and silent.
        if (!fullyConfigured) return;
        isOpen = !isOpen;
        if (isOpen) open(level);
        else        close(level);
        BlockPos c = getCentroid();
        // The sound plays at the integer centroid with pitch 0.8 plus a random offset scaled by
        // 0.1.
        level.m_5594_(null, c,
                SoundEvents.f_12056_, SoundSource.BLOCKS,
                1.0f, 0.8f + level.f_46441_.m_188501_() * 0.1f);
    }

    private void open(Level level) {
        // The closed blocks are cleared before the open ones are placed, so a position shared by
        // both layouts ends up holding its open state rather than air.
        for (BlockPos pos : closedStates.keySet()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 0b1011);
        }
        for (Map.Entry<BlockPos, BlockState> e : openStates.entrySet()) {
            level.m_7731_(e.getKey(), e.getValue(), 0b1011);
        }
    }

    private void close(Level level) {
        // Mirrors open: the open blocks are cleared first, so a shared position keeps its closed
        // state.
        for (BlockPos pos : openStates.keySet()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 0b1011);
        }
        for (Map.Entry<BlockPos, BlockState> e : closedStates.entrySet()) {
            level.m_7731_(e.getKey(), e.getValue(), 0b1011);
        }
    }

    public BlockState getClosedState(BlockPos pos) { return closedStates.get(pos); }



    /**
     * New gates start at this value, while load falls back to 50 when the health keys are missing.
     */
    private static final float DEFAULT_MAX_HEALTH = 100000f;
    private float health     = DEFAULT_MAX_HEALTH;
    private float maxHealth  = DEFAULT_MAX_HEALTH;

    /**
     * Применяет урон к воротам.
     * @return true если ворота разрушились
     */
    public boolean damage(float amount, Level level) {
        // Example: at 100000 health, damage(100000) leaves 0, which counts as destroyed because
        // the test is <= 0; damage(99999) leaves 1 and returns false.
        health -= amount;
        if (health <= 0) {
            destroy(level);
            return true;
        }
        return false;
    }

    /**
     * An open gate is first closed so that its open blocks are cleared, then every closed position
     * is overwritten, leaving no block of either layout. isOpen itself is not reset here.
     */
    private void destroy(Level level) {
        // Убрать блоки — поставим воздух во все позиции
        if (isOpen) close(level);
        for (BlockPos pos : closedStates.keySet()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        // Звук ломания
        BlockPos center = getCentroid();
        level.m_5594_(null, center, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.5f, 0.8f);
        level.m_5594_(null, center, SoundEvents.f_11892_, SoundSource.BLOCKS, 1.5f, 3.0f);
    }

    public BlockPos getCentroid() {
        // Needs at least one closed position, because with n at zero the integer division throws
        // ArithmeticException. Division truncates toward zero: x values 1 and 2 give 3 / 2 = 1,
        // while -1 and -2 give -3 / 2 = -1.
        int sx = 0, sy = 0, sz = 0, n = closedStates.size();
        for (BlockPos p : closedStates.keySet()) {
            sx += p.m_123341_(); sy += p.m_123342_(); sz += p.m_123343_();
        }
        return new BlockPos(sx / n, sy / n, sz / n);
    }

    public float getHealth()    { return health; }
    public float getMaxHealth() { return maxHealth; }

    public void heal(float amount) {
        // Capped at maxHealth: 99990 plus 50 with a maximum of 100000 gives 100000.
        health = Math.min(health + amount, maxHealth);
    }

    /**
     * Health may drop to zero or below here; the gate only breaks on a later damage call, which
     * then sees health <= 0.
     */
    public void hurt(float amount) { health -= amount; }   // без разрушения

    // ─── Сохранение ───────────────────────────────────────────────────────────

    private static ListTag stateMapToNbt(Map<BlockPos, BlockState> map) {
        // Each entry becomes a compound with the position packed into a long under "pos" and the
        // block state under "state"; the list follows the map's iteration order.
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : map.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("pos", e.getKey().m_121878_());
            entry.m_128365_("state", NbtUtils.m_129202_(e.getValue()));
            list.add(entry);
        }
        return list;
    }

    private static Map<BlockPos, BlockState> stateMapFromNbt(ListTag list) {
        // LinkedHashMap keeps the saved list order, so open and close place blocks in the same
        // order after a reload. Each element is cast to CompoundTag, matching what stateMapToNbt
        // writes.
        Map<BlockPos, BlockState> map = new LinkedHashMap<>();
        for (Tag t : list) {
            CompoundTag entry = (CompoundTag) t;
            BlockPos pos = BlockPos.m_122022_(entry.m_128454_("pos"));
            BlockState state = NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("state"));
            map.put(pos, state);
        }
        return map;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("closed",     stateMapToNbt(closedStates));
        tag.m_128365_("open",       stateMapToNbt(openStates));
        tag.m_128359_("facing",    facing.m_122433_());
        tag.m_128379_("isOpen",   isOpen);
        tag.m_128379_("configured", fullyConfigured);
        // The owner is optional: a gate without one is written without the key, and load then
        // leaves the field null.
        if (ownerUUID != null) tag.m_128362_("owner", ownerUUID);
        tag.m_128350_("health",    health);
        tag.m_128350_("maxHealth", maxHealth);
        // The mode is stored by enum constant name, so renaming a constant makes old saves fall
        // back to GATE in load.
        tag.m_128359_("mode", mode.name());
        return tag;
    }

    public static GateData load(CompoundTag tag) {
        Map<BlockPos, BlockState> closed = stateMapFromNbt(tag.m_128437_("closed", 10));
        Map<BlockPos, BlockState> open   = stateMapFromNbt(tag.m_128437_("open",   10));
        Direction facing = Direction.m_122402_(tag.m_128461_("facing"));

        GateData gate = new GateData(closed, facing);
        // Assigned directly rather than through setOpenStates so the saved configured flag is kept
        // as written instead of being forced to true. No blocks are placed here; the world already
        // holds whichever layout isOpen records.
        gate.openStates     = open;
        gate.isOpen         = tag.m_128471_("isOpen");
        gate.fullyConfigured = tag.m_128471_("configured");
        if (tag.m_128403_("owner")) gate.ownerUUID = tag.m_128342_("owner");
        gate.health         = tag.m_128441_("health")    ? tag.m_128457_("health")    : 50f;
        gate.maxHealth      = tag.m_128441_("maxHealth") ? tag.m_128457_("maxHealth") : 50f;
        // A missing key keeps the field default GATE, and an unrecognized name also resolves to
        // GATE.
        if (tag.m_128441_("mode")) {
            try { gate.mode = GatePlacerItem.GateMode.valueOf(tag.m_128461_("mode")); }
            catch (IllegalArgumentException ignored) { gate.mode = GatePlacerItem.GateMode.GATE; }
        }

        return gate;
    }
}
