/*
 * A trading mob is tied to one town by a synced UUID and removes itself after a fixed number of
 * game ticks. The town link and the spawn time are saved to the entity's tag and read back, so
 * both survive reloads. On a main-hand interaction on the server, the entity finds or adopts its
 * town. It then opens the merchant menu through CraftyMerchantMenuProvider, passing the town UUID
 * and its own entity id, and sends the town's treasury balance to that player in an
 * S2CSyncTreasuryPacket.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.S2CSyncTreasuryPacket;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class CraftyMerchantEntity extends PathfinderMob {
    /**
     * -1 means the spawn time is not recorded yet. The first server-side update stores the current
     * game time, and a value loaded from the tag replaces it, so the lifespan keeps counting
     * across saves.
     */
    private long spawnGameTime = -1L;
    private static final long LIFESPAN_TICKS = 72000L; // 1 hour
    /**
     * Synced data slot that holds an optional town UUID. An empty value means the merchant is not
     * bound to a town yet.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_TOWN_ID = SynchedEntityData.m_135353_(CraftyMerchantEntity.class, EntityDataSerializers.f_135041_);

    public CraftyMerchantEntity(EntityType<? extends CraftyMerchantEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_6593_(Component.m_237113_("Crafty Merchant"));
        this.m_20340_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The lifespan is tracked only when this level flag is false, which is the same guard
        // m_6071_ uses before it casts to ServerLevel.
        if (!this.m_9236_().f_46443_) {
            // The time is recorded only while it is still -1, so a value loaded from the tag is
            // kept.
            if (spawnGameTime < 0L) {
                spawnGameTime = this.m_9236_().m_46467_();
            }

            // Example: a merchant spawned at game time 1000 is removed on the first update at or
            // after game time 73000.
            long elapsed = this.m_9236_().m_46467_() - spawnGameTime;
            if (elapsed >= LIFESPAN_TICKS) {
                this.m_146870_(); // Remove from world
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 8.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the town slot with an empty default. setTownId and getTownId depend on the
        // slot being defined here.
        this.f_19804_.m_135372_(DATA_TOWN_ID, Optional.empty());
    }

    public void setTownId(UUID townId) {
        // Passing a null UUID clears the binding, because it stores an empty Optional.
        this.f_19804_.m_135381_(DATA_TOWN_ID, Optional.ofNullable(townId));
    }

    public UUID getTownId() {
        // Returns null while the merchant is unbound. m_6071_ uses this to decide whether to adopt
        // the town at the player's position.
        return this.f_19804_.m_135370_(DATA_TOWN_ID).orElse(null);
    }

    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        UUID townId = getTownId();
        // TownId is written only when the merchant is bound. SpawnGameTime is always written,
        // including -1 when no update has run yet.
        if (townId != null) tag.m_128362_("TownId", townId);
        tag.m_128356_("SpawnGameTime", spawnGameTime);
    }

    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is read only if it is present. A missing TownId leaves the merchant unbound,
        // and a missing SpawnGameTime keeps -1, so the lifespan starts again from the next update.
        if (tag.m_128403_("TownId")) {
            setTownId(tag.m_128342_("TownId"));
        }
        if (tag.m_128441_("SpawnGameTime")) {
            this.spawnGameTime = tag.m_128454_("SpawnGameTime");
        }
    }

    @Override
    protected void m_8099_() {
        // Three goals are registered at priorities 0 to 2, and none of them is a wandering goal:
        // floating, watching players within 8.0, and looking around idly.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override @NotNull
    public InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // Only main-hand interactions on the server are handled here. The off hand and the client
        // fall through to the result at the end.
        if (!this.m_9236_().f_46443_ && hand == InteractionHand.MAIN_HAND) {
            ServerLevel serverLevel = (ServerLevel) player.m_9236_();
            TownData townData = TownData.get(serverLevel);

            UUID townId = this.getTownId();
            Town town;
            // An unbound merchant binds to the town that contains the player's block position on
            // first use. Every later interaction then uses that stored town.
            if (townId == null) {
                town = townData.getTownAt(player.m_20097_());
                if (town == null) {
                    player.m_5661_(Component.m_237113_("This merchant isn't standing in a registered town."), true);
                    return InteractionResult.FAIL;
                }
                setTownId(town.uuid);
            } else {
                // A bound merchant fails if its town is gone. The binding is not cleared, so every
                // later interaction fails in the same way.
                town = townData.getTownByUUID(townId);
                if (town == null) {
                    player.m_5661_(Component.m_237113_("This merchant's town no longer exists."), true);
                    return InteractionResult.FAIL;
                }
            }

            // The extra buffer holds the town UUID and then the entity id. The client side has to
            // read them back in this order to rebuild the menu.
            NetworkHooks.openScreen((ServerPlayer) player,
                    new CraftyMerchantMenuProvider(town.uuid, this.m_19879_()),
                    buf -> {
                buf.m_130077_(town.uuid);
                buf.writeInt(this.m_19879_());
            });

            // The menu's own balance starts at 0, so the real treasury balance is sent to this
            // player right after the screen opens.
            long balance = town.getTreasury();
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new S2CSyncTreasuryPacket(balance)
            );

            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
}
