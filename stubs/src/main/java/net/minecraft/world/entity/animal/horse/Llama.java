// Stand-in for Minecraft's Llama (the host): only the members this mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    public enum Variant { CREAMY, WHITE, BROWN, GRAY }

    private Variant variant = Variant.CREAMY;

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /** setVariant(v) */
    public void m_28464_(Variant variant) { this.variant = variant; }
}
