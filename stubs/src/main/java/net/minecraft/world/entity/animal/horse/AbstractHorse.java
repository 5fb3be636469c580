// Stand-in for Minecraft's AbstractHorse (the host): only the members this mod calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends AgeableMob {
    private static final int MAX_TEMPER = 100;
    private boolean tamed;
    private UUID ownerUUID;
    private int temper;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** isTamed() */
    public boolean m_30614_() { return tamed; }
    /** setTamed(b) */
    public void m_30651_(boolean tamed) { this.tamed = tamed; }
    /** setOwnerUUID(uuid) */
    public void m_30586_(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    /**
     * mobInteract(player, hand): an adult horse that no one rides takes the player on (startRiding), unless the
     * held item's own use on it takes the click.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (m_6162_() || m_20160_()) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_41619_()) {
            InteractionResult own = stack.m_41720_().m_6880_(stack, player, this, hand);
            if (own.m_19077_()) return own;
        }
        player.m_7998_(this, false);
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /**
     * aiStep(): on the server, a wild horse that a player rides tries the rider: a draw below its maximum temper
     * (100) that falls under its temper tames it, owned by the rider; else its temper grows by 5 and it throws the
     * rider off (so the 21st try at the latest tames it).
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_ || tamed || !m_20160_() || !(m_20197_().get(0) instanceof Player rider)) return;
        if (m_217043_().m_188503_(MAX_TEMPER) < temper) {
            tamed = true;
            ownerUUID = rider.m_20148_();
        } else {
            temper += 5;
            m_20153_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", tamed);
        tag.m_128405_("Temper", temper);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        tamed = tag.m_128471_("Tame");
        temper = tag.m_128451_("Temper");
        ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
