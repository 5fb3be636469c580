// Stand-in for Minecraft's Painting (the host): only the members this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends Entity {
    private Direction direction = Direction.SOUTH;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    /** getVariant(): none in the stand-in */
    public Holder<PaintingVariant> m_28554_() { return null; }
    /** setDirection(d) */
    protected void m_6022_(Direction direction) { this.direction = direction; }
    /** survives(): it hangs where its block is free, on a solid block behind it (the plainest form: its own block) */
    public boolean m_7088_() {
        BlockPos pos = m_20183_();
        return m_9236_().m_8055_(pos).m_247087_() && m_9236_().m_8055_(pos.m_121945_(direction.m_122424_())).m_280296_();
    }
    /** playPlacementSound() */
    public void m_7084_() {}
    /** dropItem(breaker) */
    public void m_5553_(Entity breaker) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128359_("facing", direction.m_122433_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        Direction d = Direction.m_122402_(tag.m_128461_("facing"));
        if (d != null) direction = d;
    }
}
