/*
 * Converts a right-clicked villager into a CompanionPlayer owned by the clicking player, and
 * otherwise behaves as a netherite-tier sword. On the server, the villager is given a random name
 * if it has none, then removed. A companion is spawned in its place with the same position,
 * rotation and name, with starting items in water and food slot 0. TownData is then consulted at
 * the companion's block position to record it as a resident of the town there and to set its home
 * town.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.world.NameLoader;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class RoyalSwordItem extends SwordItem {

    public RoyalSwordItem(Properties properties) {
        // Netherite tier with 5 and -2.4F passed through to SwordItem as its damage and speed
        // modifiers.
        super(Tiers.NETHERITE, 5, -2.4F, properties);
    }

    @Override
    public @NotNull InteractionResult m_6880_(@NotNull ItemStack itemStack, @NotNull Player player, @NotNull LivingEntity targetEntity, @NotNull InteractionHand hand) {
        // Only villagers are converted; any other entity goes to the SwordItem behaviour at the
        // end.
        if (targetEntity instanceof Villager villager) {
            Level serverLevel = player.m_9236_();
            // The client side returns FAIL here rather than spawning anything; conversion runs
            // only on the server.
            if (serverLevel.f_46443_) return InteractionResult.FAIL;

            // A villager that already has a custom name keeps it, so the companion inherits either
            // that name or the random one.
            if (!villager.m_8077_()) {
                String randomName = NameLoader.getRandomName();
                villager.m_6593_(Component.m_237113_(randomName));
            }

            CompoundTag villagerData = new CompoundTag();
            villager.m_20240_(villagerData);
            // The villager is discarded before the companion is added, so the two never exist
            // together at the same spot.
            villager.m_142687_(Entity.RemovalReason.DISCARDED);

            CompanionPlayer companion = new CompanionPlayer((EntityType<? extends CompanionPlayer>) EntityTypeRegistry.COMPANION_PLAYER.get(), serverLevel);
            companion.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), villager.m_146909_());
            companion.m_6593_(villager.m_7770_());
            companion.m_20340_(true);
            // The owner UUID set here is what getOwner() in the scepter compares against the
            // acting player.
            companion.setOwnerUuid(player.m_20148_());
            // Each starting item goes into slot 0 of its inventory, replacing whatever that slot
            // held.
            companion.getWaterInventory().m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
            companion.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_));

            serverLevel.m_7967_(companion);
            System.out.println("added companion at: " + companion.m_20182_());
            player.m_21011_(hand, true);
            player.m_5661_(Component.m_237113_("Villager anointed into Companion!"), true);

            if (serverLevel instanceof ServerLevel) {
                TownData townData = TownData.get((ServerLevel) serverLevel);
                // The town is looked up at the companion's block position, which was copied from
                // the villager.
                Town town = townData.getTownAt(companion.m_20097_());

                if (town == null) {
                    companion.getOwner().m_5661_(Component.m_237113_("No town here so didn't increase resident count"), true);
                } else {
                    // If the companion already has a different home town, its UUID is first
                    // removed from that town's residents.
                    UUID oldTownUuid = companion.getHomeTownUUID();

                    // Remove from old town if needed
                    if (oldTownUuid != null && !oldTownUuid.equals(town.uuid)) {
                        Town oldTown = townData.getTownByUUID(oldTownUuid);
                        if (oldTown != null) {
                            oldTown.removeResident(companion.m_20148_());
                        }
                    }

                    // Only add if it's a new town
                    if (town.uuid != oldTownUuid) {
                        town.addResident(companion.m_20148_());
                        companion.setHomeTownUUID(town.uuid);
                        townData.m_77762_(); // Mark dirty
                        companion.getOwner().m_5661_(Component.m_237113_("Increased residence count, now: " + town.getResidents()), true);
                    }
                }
            }
            // SUCCESS is returned whether or not a town was found.
            return InteractionResult.SUCCESS;
        }
        return super.m_6880_(itemStack, player, targetEntity, hand);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("\u21e7 + Right-click on a villager to anoint new companion")
                .m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player) {
        // Returns false for every block state, as the scepter does.
        return false;
    }
}
