/*
 * Gives every player entity its own persistent data object, carries it over when the player entity
 * is cloned, and sends it to the client on respawn. attach builds one PlayerData per player and
 * routes capability lookups, NBT saving and NBT loading to that instance. The clone handler copies
 * the old entity's data into the new entity's instance, and the respawn handler serializes it for
 * that player's client.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.playerdata.PlayerData;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerCapabilityHandler {

    /**
     * Key under which the capability is attached to each player, and under which its NBT is saved.
     */
    public static final ResourceLocation ID = new ResourceLocation("crafty_companions_mod", "player_data");

    /**
     * Forge fills this in once IPlayerData is registered as a capability; the anonymous token
     * subclass carries the generic type.
     */
    public static final Capability<IPlayerData> PLAYER_DATA_CAP = CapabilityManager.get(new CapabilityToken<>() {});

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> ev) {
        // Non-player entities get nothing attached, so lookups on them find no data.
        if (ev.getObject() instanceof Player player) {
            // 1. Create the data object immediately.
            PlayerData impl = new PlayerData();

            // 2. Wrap it. Ensures one consistent instance per player.
            final LazyOptional<IPlayerData> optional = LazyOptional.of(() -> impl);

            ev.addCapability(ID, new ICapabilitySerializable<CompoundTag>() {
                @NotNull
                @Override
                public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, Direction side) {
                    // Returns the shared optional only when PLAYER_DATA_CAP itself is requested;
                    // any other capability gets an empty result.
                    return PLAYER_DATA_CAP.orEmpty(cap, optional);
                }

                @Override
                public CompoundTag serializeNBT() {
                    // 3. Serialize the local 'impl' instance directly.
                    return impl.serializeNBT();
                }

                @Override
                public void deserializeNBT(CompoundTag nbt) {
                    // 4. Load directly into the local 'impl' instance.
                    impl.deserializeNBT(nbt);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player clone = event.getEntity();

        // The original entity's capabilities are invalidated when it is removed, so they must be
        // revived for ifPresent to reach the old data.
        original.reviveCaps();
        original.getCapability(PLAYER_DATA_CAP).ifPresent(oldData -> {
            clone.getCapability(PLAYER_DATA_CAP).ifPresent(newData -> {
                // Copies by value through an NBT round trip, so the clone keeps its own attached
                // instance rather than sharing the old one.
                newData.deserializeNBT(oldData.serializeNBT());
            });
        });
        // Invalidates the original's capabilities again once the copy is done.
        original.invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Sends the full serialized data so the client matches the server state after respawning.
        event.getEntity().getCapability(PLAYER_DATA_CAP).ifPresent(data ->
                ModNetworking.sendToClient((ServerPlayer) event.getEntity(), new SyncPlayerDataPacket(data.serializeNBT())));
    }
}
