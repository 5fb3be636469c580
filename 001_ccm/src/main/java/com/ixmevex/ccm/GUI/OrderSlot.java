/*
 * Provides an inventory slot that accepts only a fixed set of scroll items plus one vanilla item,
 * and copies each placed scroll's stored data onto the companion. A placed stack is first stored
 * through the parent slot. Then prioritizeItem scans the companion's order inventory, so only the
 * earliest slot holding a given item type takes effect. Each scroll type overwrites one part of
 * companion state: working area, hangout spots, dump or collection containers, job, home, food and
 * water storage, delivery orders or patrol spots. A home scroll also registers a residential plot
 * in the server's town data.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.items.AreaScroll;
import com.ixmevex.ccm.items.CollectorScroll;
import com.ixmevex.ccm.items.DeliveryOrderScroll;
import com.ixmevex.ccm.items.DeliveryScroll;
import com.ixmevex.ccm.items.HangoutScroll;
import com.ixmevex.ccm.items.HomeFoodLedgerScroll;
import com.ixmevex.ccm.items.HomeScroll;
import com.ixmevex.ccm.items.JobScroll;
import com.ixmevex.ccm.items.PatrolScroll;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class OrderSlot extends Slot {
    private final CompanionPlayer companion;
    /**
     * Items the slot admits, matched by item identity only, so a stack's count and tag play no
     * part in the check; being static, the list is shared by every slot.
     */
    public static List<Item> allowedOrderItems = Arrays.asList(
            Items.f_42615_,
            ItemRegistry.area_scroll.get(),
            ItemRegistry.hangout_scroll.get(),
            ItemRegistry.delivery_scroll.get(),
            ItemRegistry.collector_scroll.get(),
            ItemRegistry.job_scroll.get(),
            ItemRegistry.home_scroll.get(),
            ItemRegistry.home_foodledger_scroll.get(),
            ItemRegistry.delivery_order_scroll.get(),
            ItemRegistry.patrol_scroll.get()
    );


    /**
     * The companion is kept so placement can read its order inventory and push scroll data onto
     * it; the container, index and position go to the parent slot.
     */
    public OrderSlot(CompanionPlayer companion, SimpleContainer inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.companion = companion;
    }

    /**
     * Empty stacks are refused, and any other stack passes only if its item appears in
     * allowedOrderItems.
     */
    @Override
    public boolean m_5857_(@NotNull ItemStack stack) {
        if (stack.m_41619_()) return false;
        return allowedOrderItems.contains(stack.m_41720_());
    }


    @Override
    public void m_5852_(@NotNull ItemStack stack) {
        // The parent call must come first: prioritizeItem scans the inventory for the first
        // matching stack, so the new stack has to be stored already for this slot's index to be
        // found.
        super.m_5852_(stack);
        prioritizeItem(stack);
    }


    /**
     * Applies scroll data only when this slot is the lowest-index slot holding the same item type.
     * With area scrolls in slots 1 and 3, placing into slot 3 finds slot 1 first and changes
     * nothing. Placing into slot 0 makes slot 0 the first match and applies its data. Matching is
     * by item alone, so a later scroll of the same type with different data is ignored.
     */
    private void prioritizeItem(@NotNull ItemStack stack) {
        if (stack.m_41619_()) return;
        // Get the actual inventory from the companion
        SimpleContainer orderInv = companion.getOrderInventory();
        Item targetItem = stack.m_41720_();

        // Find the first slot holding this item type
        int lowestIndexWithItem = -1;

        // The scan stops at the first non-empty stack of the same item; the index stays -1 when
        // none is found, which matches no valid slot index.
        for (int i = 0; i < orderInv.m_6643_(); i++) {
            ItemStack s = orderInv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == targetItem) {
                lowestIndexWithItem = i;
                break;
            }
        }

        // If this is the lowest slot with this item, apply the scroll data
        if (lowestIndexWithItem == this.getSlotIndex()) {
            if (targetItem instanceof AreaScroll) {
                companion.applyWorkingAreaFromScroll(stack);
                // The second argument shows the text on the owner's action bar instead of in chat.
                companion.getOwner().m_5661_(Component.m_237113_("Working area set!"), true);
                System.out.println("Just set companions working area");
                System.out.println("Companion new working area, its BB is: " + companion.getWorkingAreaBoundingBox());
            } else if (stack.m_41720_() instanceof HangoutScroll) {
                HangoutScroll scroll = (HangoutScroll) stack.m_41720_();
                List<BlockPos> spots = HangoutScroll.getHangoutPositions(stack);
                // Old spots are cleared first, so the scroll's list replaces them; an empty list
                // leaves the companion with none.
                companion.clearHangoutSpots();
                for (BlockPos spot : spots) {
                    companion.addHangoutSpot(spot);
                }
                System.out.println("New list of hangout spots for companion: " + companion.getHangoutSpots());
            } else if (stack.m_41720_() instanceof DeliveryScroll) {
                // Clearing first makes the scroll's containers replace the old set rather than
                // extend it.
                companion.clearDumpingContainerPositions();
                companion.applyDumpContainersFromScroll(stack);
            } else if (stack.m_41720_() instanceof CollectorScroll) {
                companion.clearCollectionContainerPositions();
                companion.applyCollectionContainersFromScroll(stack);
            } else if (stack.m_41720_() instanceof JobScroll) {
                // Get the job string from the scroll's NBT data
                CompoundTag nbt = stack.m_41783_();
                if (nbt != null && nbt.m_128441_("job")) {
                    String job = nbt.m_128461_("job");
                    // Set the companion's job
                    companion.setJob(job);
                } else {
                    // Use the default job for companions
                    companion.setJob("Jobless");
                }
            } else if (stack.m_41720_() instanceof HomeScroll) {
                CompoundTag tag = stack.m_41783_();
                // All three positions must be present; if any is missing, the branch does nothing
                // and sends no message.
                if (tag != null && tag.m_128441_("HomePos") && tag.m_128441_("PlotCorner1") && tag.m_128441_("PlotCorner2")) {
                    BlockPos homePos = NbtUtils.m_129239_(tag.m_128469_("HomePos"));
                    BlockPos corner1 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner1"));
                    BlockPos corner2 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner2"));
                    // The box takes the minimum and maximum of each axis, so the corners may come
                    // in either order.
                    AABB homePlotAABB = new AABB(corner1, corner2);

                    // The cast requires this to run on the server side; a client-side level would
                    // fail it.
                    ServerLevel serverLevel = (ServerLevel) companion.getOwner().m_9236_();
                    TownData townData = TownData.get(serverLevel);
                    // The town is found from where the home position lies, not from the plot
                    // corners.
                    Town town = townData.getTownAt(homePos);

                    if (town == null) {
                        companion.getOwner().m_5661_(Component.m_237113_("No town found at " + homePos), true);
                        return;
                    }

                    System.out.println("Boundaries for town: " + town.getBoundary());
                    System.out.println("Plots in town: " + town.getPlots());
                    System.out.println("Boundaries for fed in plot: " + homePlotAABB);

                    // Check for overlapping plots (XZ only)
                    boolean overlaps = town.getPlots().stream()
                            .anyMatch(plot -> plot.overlapsXZ(homePlotAABB));

                    // Any single overlapping plot rejects the scroll before anything is written,
                    // leaving town data and companion unchanged.
                    if (overlaps) {
                        companion.getOwner().m_5661_(Component.m_237113_("\u00a7cYour new plot overlaps an existing one!"), true);
                        return;
                    }

                    // Add plot if no overlap
                    TownPlot newPlot = new TownPlot(homePlotAABB, "residential", 240);
                    // The plot is added by town name, and the data is then marked dirty so the new
                    // plot is saved.
                    townData.addPlot(town.getName(), newPlot.area, newPlot.type, newPlot.colorRGB);
                    townData.m_77762_();

                    // Assign home info to companion
                    companion.setHomePos(homePos);
                    companion.setHomePlot(homePlotAABB);
                    companion.updateHomeBedPositions(companion.m_9236_());

                    // This confirmation goes to the companion, while the failure messages above go
                    // to the owner's action bar.
                    companion.m_213846_(Component.m_237113_("Home assigned: " + homePos));
                }
            }
            else if (stack.m_41720_() instanceof HomeFoodLedgerScroll) {
                HomeFoodLedgerScroll homeFoodLedgerScroll = (HomeFoodLedgerScroll) stack.m_41720_();
                CompoundTag tag = stack.m_41783_();
                // Without a tag, neither storage list changes.
                if (tag == null) return;

                // Extract food containers
                if (tag.m_128425_("FoodContainers", 9)) {
                    // The list is read as longs, each decoded into a block position; elements of
                    // any other type are skipped.
                    ListTag foodListTag = tag.m_128437_("FoodContainers", 4);
                    List<BlockPos> foodPositions = new java.util.ArrayList<>();
                    for (Tag element : foodListTag) {
                        if (element instanceof LongTag longTag) {
                            foodPositions.add(BlockPos.m_122022_(longTag.m_7046_()));
                        }
                    }
                    // An empty result keeps the companion's previous food positions rather than
                    // clearing them.
                    if (!foodPositions.isEmpty()) {
                        companion.setHomeFoodStoragePositions(foodPositions);
                    }
                }

                // Extract water containers
                if (tag.m_128425_("WaterContainers", 9)) { // Tag.TAG_LIST = 9
                    ListTag waterListTag = tag.m_128437_("WaterContainers", 4); // Tag.TAG_LONG = 4
                    List<BlockPos> waterPositions = new java.util.ArrayList<>();
                    for (Tag element : waterListTag) {
                        if (element instanceof LongTag longTag) {
                            waterPositions.add(BlockPos.m_122022_(longTag.m_7046_()));
                        }
                    }
                    if (!waterPositions.isEmpty()) {
                        companion.setHomeWaterStoragePositions(waterPositions);
                    }
                }
            }
            else if (stack.m_41720_() instanceof DeliveryOrderScroll) {
                DeliveryOrderScroll scrollItem = (DeliveryOrderScroll) stack.m_41720_();
                // Entries are wrapped as string tags in a list under DeliveryOrderList, which is
                // handed to the companion in one call.
                List<String> entries = DeliveryOrderScroll.getEntriesFromStack(stack);

                // Store this data on the companion in a CompoundTag
                if (!entries.isEmpty()) {
                    CompoundTag orderTag = new CompoundTag();
                    ListTag list = new ListTag();
                    for (String entry : entries) {
                        list.add(StringTag.m_129297_(entry));
                    }
                    orderTag.m_128365_("DeliveryOrderList", list);
                    companion.setDeliveryOrders(orderTag);

                    System.out.println("[DEBUG] Synced delivery orders to companion: " + entries);
                } else {
                    // With no entries, the companion's existing delivery orders stay as they were.
                    System.out.println("[DEBUG] No delivery data found in scroll");
                }
            } else if (stack.m_41720_() instanceof PatrolScroll) {
                List<BlockPos> spots = PatrolScroll.getPatrolPositions(stack);
                // Patrol spots follow the hangout pattern: clear, then add each scroll position.
                companion.clearPatrolSpots();
                for (BlockPos spot : spots) {
                    companion.addPatrolSpot(spot);
                }
                System.out.println("New list of patrol spots for companion: " + companion.getPatrolSpots());
            }

        }
    }
}
