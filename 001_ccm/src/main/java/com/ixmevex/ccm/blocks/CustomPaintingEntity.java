/*
 * Painting entity that picks its variant by an integer index into PaintingRegistrar.VARIANT_KEYS.
 * The index is held in three places: the id field used for saving, the synced DATA_ID that reaches
 * clients, and a cached variantHolder. Placement code passes a ready holder and index to the
 * four-argument constructor. Clients and loaded entities start from the two-argument constructor
 * and rebuild the holder from DATA_ID on first lookup. Any change to DATA_ID, whether from sync or
 * from loading, clears the cache so the next lookup resolves again.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.registers.PaintingRegistrar;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class CustomPaintingEntity extends Painting {

    private int id;
    private Holder<PaintingVariant> variantHolder;

    /**
     * Synced integer index into VARIANT_KEYS, shared by the variant lookup, the dropped item and
     * the save path.
     */
    private static final EntityDataAccessor<Integer> DATA_ID =
            SynchedEntityData.m_135353_(CustomPaintingEntity.class, EntityDataSerializers.f_135028_);

    public CustomPaintingEntity(EntityType<? extends Painting> type, Level level,
                                Holder<PaintingVariant> variantHolder, int id) {
        // The parent constructor runs m_8097_, which defines DATA_ID as 0. The set below then
        // overwrites it, so it has to stay after super.
        super((EntityType) type, level);

        this.variantHolder = variantHolder;
        this.id = id;

        this.f_19804_.m_135381_(DATA_ID, id);
        System.out.println("[CustomPaintingEntity] ctor(server): setting DATA_ID = " + id);
    }

    @Override
    protected  void m_8097_() {
        super.m_8097_();
        // Default index 0, so an entity that never receives an id resolves to the first entry of
        // VARIANT_KEYS.
        this.f_19804_.m_135372_(DATA_ID, 0);
        System.out.println("[CustomPaintingEntity] defineSynchedData: default DATA_ID = "
                + this.f_19804_.m_135370_(DATA_ID));
    }

    public CustomPaintingEntity(EntityType<? extends Painting> type, Level world) {
        super((EntityType) type, world);
        this.variantHolder = null;
        this.id = 0;
    }

    @Override
    public @NotNull Holder<PaintingVariant> m_28554_() {
        if (this.variantHolder == null) {
            // Clamps the synced index into the list's range before lookup. With 5 keys, a stored 7
            // becomes 4 and a stored -2 becomes 0, so a bad value picks an edge variant instead of
            // indexing out of bounds.
            int syncedId = Mth.m_14045_(this.f_19804_.m_135370_(DATA_ID), 0, PaintingRegistrar.VARIANT_KEYS.size() - 1);
            System.out.println("[CustomPaintingEntity] getVariant(): syncedId = " + syncedId);

            ResourceKey<PaintingVariant> key = PaintingRegistrar.VARIANT_KEYS.get(syncedId);
            PaintingVariant variant = this.m_9236_().m_9598_()
                    .m_175515_(Registries.f_256836_)
                    .m_7745_(key.m_135782_());
            System.out.println("[CustomPaintingEntity] getVariant(): resolved variant = " + key.m_135782_());

            // The holder is cached until DATA_ID changes through sync or loading.
            this.variantHolder = Holder.m_205709_(variant);
        }
        return this.variantHolder;
    }

    @Override
    public @NotNull Packet<ClientGamePacketListener> m_5654_() {
        int synced = this.f_19804_.m_135370_(DATA_ID);
        System.out.println("[CustomPaintingEntity] getAddEntityPacket (server) sending DATA_ID = " + synced);
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7350_(@NotNull EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (key.equals(DATA_ID)) {
            int newId = this.f_19804_.m_135370_(DATA_ID);
            System.out.println("[CustomPaintingEntity] onSyncedDataUpdated (client) DATA_ID = " + newId);

            // Clearing the cache is what moves a client to the index the server sent. Without it,
            // a holder already resolved from the default 0 would stay.
            this.variantHolder = null;
        }
    }

    @Override
    public void m_5553_(@Nullable Entity brokenEntity) {
        // Drops happen only on the server side, and nothing drops when the breaking player's
        // abilities have f_35937_ set.
        if (this.m_9236_().f_46443_) return;
        if (brokenEntity instanceof Player player && player.m_150110_().f_35937_) return;

        // Uses the same clamped index as the variant lookup, so CUSTOM_PAINTING_ITEMS must line up
        // entry by entry with VARIANT_KEYS. The parent method is not called, so this single item
        // is the only drop.
        int syncedId = Mth.m_14045_(this.f_19804_.m_135370_(DATA_ID), 0, PaintingRegistrar.VARIANT_KEYS.size() - 1);
        RegistryObject<Item> itemReg = PaintingRegistrar.CUSTOM_PAINTING_ITEMS.get(syncedId);
        ItemStack stack = new ItemStack(itemReg.get());
        ItemEntity drop = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), stack);
        this.m_9236_().m_7967_(drop);
    }

    public void setCustomFacingDirection(Direction direction) {
        super.m_6022_(direction);
    }

    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        // Only an index inside VARIANT_KEYS is written. An out-of-range id saves no PaintingID,
        // and reloading then keeps DATA_ID at its default 0.
        if (id >= 0 && id < PaintingRegistrar.VARIANT_KEYS.size()) {
            tag.m_128405_("PaintingID", id);
        }
    }

    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without PaintingID leaves id and DATA_ID untouched. Otherwise DATA_ID, id and the
        // cache are updated together so all three agree.
        if (tag.m_128441_("PaintingID")) {
            int loaded = tag.m_128451_("PaintingID");
            this.f_19804_.m_135381_(DATA_ID, loaded);
            System.out.println("[CustomPaintingEntity] readAdditionalSaveData: loaded PaintingID = " + loaded);

            this.variantHolder = null;
            this.id = loaded;
        }
    }
}
