/*
 * Defines an order slot in a companion's inventory that accepts only a fixed list of items and,
 * when a stack is placed, applies that item's data to the companion. Placement goes through the
 * base slot first. prioritizeItem then scans the companion's order inventory and acts only when
 * this slot is the lowest index holding that item, so a second copy further down is stored but
 * ignored. Each item class has its own branch: some replace stored positions or orders, one sets
 * the job, one registers a home plot in the town data and moves residency, and several act only
 * when the companion already has a matching job.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.architect.PortfolioEntry;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.items.AreaScroll;
import com.ixmevex.ccm.items.CollectorScroll;
import com.ixmevex.ccm.items.DeliveryOrderScroll;
import com.ixmevex.ccm.items.DeliveryScroll;
import com.ixmevex.ccm.items.FoodOrderScroll;
import com.ixmevex.ccm.items.HangoutScroll;
import com.ixmevex.ccm.items.HomeFoodLedgerScroll;
import com.ixmevex.ccm.items.HomeScroll;
import com.ixmevex.ccm.items.JobScroll;
import com.ixmevex.ccm.items.PatrolScroll;
import com.ixmevex.ccm.items.PortfolioItem;
import com.ixmevex.ccm.items.SaplingOrderScroll;
import com.ixmevex.ccm.items.SeedOrderScroll;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.jobs.CropfarmerJob;
import com.ixmevex.ccm.jobs.DemolitionistJob;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Paege;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.CropTemplate;
import com.ixmevex.ccm.modgoals.Helpers.SaplingZone;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetStoragePacket;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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
     * This is the whitelist checked on insertion, so an item missing here never reaches the slot
     * and its branch below cannot run. Items.f_42615_ is listed but matches no branch, so it is
     * stored with no effect. The .get() calls run once when the class initializes, so every listed
     * registry entry must be available by then.
     */
    public static List<Item> allowedOrderItems = Arrays.asList(Items.f_42615_, ItemRegistry.area_scroll.get(), ItemRegistry.delivery_scroll.get(), ItemRegistry.collector_scroll.get(),
            ItemRegistry.job_scroll.get(), ItemRegistry.home_scroll.get(), ItemRegistry.delivery_order_scroll.get(), ItemRegistry.patrol_scroll.get(), ItemRegistry.food_order_scroll.get(), ItemRegistry.sapling_order_scroll.get(), ItemRegistry.portfolio_item.get(), ItemRegistry.seed_order_scroll.get(), ItemRegistry.hangout_scroll.get(), ItemRegistry.home_foodledger_scroll.get());

    public OrderSlot(CompanionPlayer companion, SimpleContainer inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.companion = companion;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // Empty stacks are refused before the list lookup.
        if (stack.m_41619_()) return false;
        return allowedOrderItems.contains(stack.m_41720_());
    }

    @Override
    public void m_5852_(@NotNull ItemStack stack) {
        // The base placement runs first so the container already holds the stack when the scan
        // looks for the lowest index with this item.
        super.m_5852_(stack);
        prioritizeItem(stack);
    }

    // Applies the stack's orders only if this slot holds the first stack of its item
    private void prioritizeItem(@NotNull ItemStack stack) {
        if (stack.m_41619_()) return;

        SimpleContainer orderInv = companion.getOrderInventory();

        Item targetItem = stack.m_41720_();
        // The value stays -1 only when no non-empty slot holds the item. No slot index is
        // negative, so nothing is applied in that case.
        int lowestIndexWithItem = -1;
        // Items are compared by identity, not by their tag data, so two scrolls of one item with
        // different contents still count as duplicates. For example, with area scrolls in slots 1
        // and 3, a scroll placed in slot 3 finds index 1 and applies nothing, while one placed in
        // slot 1 is applied.
        for (int i = 0; i < orderInv.m_6643_(); i++) {
            ItemStack s = orderInv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == targetItem) {
                lowestIndexWithItem = i;
                break;
            }
        }
        // The check compares against this slot's own container index. That matches orderInv's
        // indexes only when the slot was built on the companion's order inventory.
        if (lowestIndexWithItem == this.getSlotIndex()) {
            if (targetItem instanceof AreaScroll) {
                companion.applyWorkingAreaFromScroll(stack);
                companion.getOwner().m_5661_(Component.m_237113_("Working area set!"), true);
                System.out.println("Just set companions working area");
                System.out.println("Companion new working area, its BB is: " + companion.getWorkingAreaBoundingBox());
            } else if (stack.m_41720_() instanceof HangoutScroll scroll) {
                // Hangout spots are replaced, not merged: the old list is cleared, then refilled
                // in the scroll's order.
                List<BlockPos> spots = HangoutScroll.getHangoutPositions(stack);
                companion.clearHangoutSpots();
                for (BlockPos spot : spots) {
                    companion.addHangoutSpot(spot);
                }
                System.out.println("New list of hangout spots for companion: " + companion.getHangoutSpots());
            } else if (stack.m_41720_() instanceof DeliveryScroll) {
                // The old positions are cleared before the scroll is applied so that positions
                // from an earlier scroll do not linger. The collector branch below does the same.
                companion.clearDumpingContainerPositions();
                companion.applyDumpContainersFromScroll(stack);
            } else if (stack.m_41720_() instanceof CollectorScroll) {
                companion.clearCollectionContainerPositions();
                companion.applyCollectionContainersFromScroll(stack);
            } else if (stack.m_41720_() instanceof DeliveryOrderScroll) {
                List<String> entries = DeliveryOrderScroll.getEntriesFromStack(stack);
                System.out.println("[DEBUG] Scroll entries on interaction: " + entries);

                // Orders are cleared even when the scroll has no entries, so an empty delivery
                // order scroll removes any existing orders.
                companion.clearDeliveryOrders();

                if (!entries.isEmpty()) {
                    companion.setDeliveryOrders(DeliveryOrderScroll.entriesToCompoundTag(entries));
                }
            } else if (stack.m_41720_() instanceof JobScroll) {
                // A scroll with no tag, or a tag without a "job" entry, sets the companion to
                // "Jobless".
                CompoundTag nbt = stack.m_41783_();
                if (nbt != null && nbt.m_128441_("job")) {
                    String job = nbt.m_128461_("job");
                    companion.setJob(job);
                    System.out.println("job name: " +job);
                    // The exact string "Soldier" triggers CompanionInventoryMenu.updateSoldierType
                    // after the job is set.
                    if (job.equals("Soldier")) {
                        CompanionInventoryMenu.updateSoldierType(companion);
                    }
                    // The job object is read back after setJob, so any name that yields a
                    // DemolitionistJob starts fresh. Auto assignment is turned on, zone state is
                    // dropped, the working area is nulled and mundane goals are cleared.
                    if (companion.getJob() instanceof DemolitionistJob demolitionistJob) {
                        demolitionistJob.completedLastAutoJob = true;
                        demolitionistJob.autoAssignJobs = true;
                        demolitionistJob.activeConstructionZone = null;
                        demolitionistJob.checkedZones.clear();
                        demolitionistJob.scannedThisZone = false;
                        demolitionistJob.activeZone = null;
                        companion.setWorkingArea(null, null);
                        MobTickManager.clearMundaneGoals(companion);
                    }
                } else {
                    companion.setJob("Jobless");
                }
            } else if (stack.m_41720_() instanceof HomeScroll) {
                CompoundTag tag = stack.m_41783_();
                // All three positions must be present; otherwise this branch does nothing and
                // sends no message.
                if (tag != null && tag.m_128441_("HomePos") && tag.m_128441_("PlotCorner1") && tag.m_128441_("PlotCorner2")) {
                    BlockPos homePos = NbtUtils.m_129239_(tag.m_128469_("HomePos"));
                    BlockPos corner1 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner1"));
                    BlockPos corner2 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner2"));
                    // The plot box spans the two stored corners and is checked with overlapsXZ
                    // against every existing plot in the town.
                    AABB homePlotAABB = new AABB(corner1, corner2);
                    // The branch reads TownData only on a ServerLevel. On any other level it stops
                    // here and changes nothing.
                    if (!(companion.m_9236_() instanceof ServerLevel serverLevel)) return;
                    // Get town data and town
                    TownData townData = TownData.get(serverLevel);
                    Town town = townData.getTownAt(homePos);
                    // A missing town or an overlap makes the branch return after messaging the
                    // owner, before any town or companion data is changed.
                    if (town == null) {
                        companion.getOwner().m_5661_(Component.m_237113_("No town found at " + homePos), true);
                        return;
                    }
                    // Check overlap against existing town plots
                    boolean overlaps = town.getPlots().stream()
                            .anyMatch(plot -> plot.overlapsXZ(homePlotAABB));
                    if (overlaps) {
                        companion.getOwner().m_5661_(Component.m_237113_("§cYour new plot overlaps an existing one!"), true);
                        return;
                    }
                    // Create new residential plot
                    TownPlot newPlot = new TownPlot(homePlotAABB, "residential", 240);
                    // The TownPlot is built only to supply area, type and the value 240 to
                    // addPlot. townData.m_77762_ is called right after the plot is added.
                    townData.addPlot(town.name, newPlot.area, newPlot.type, newPlot.colorRGB);
                    townData.m_77762_();
                    companion.setHomePos(homePos);
                    companion.setHomePlot(homePlotAABB);
                    companion.updateHomeBedPositions(companion.m_9236_());
                    companion.getOwner().m_213846_(Component.m_237113_("Home assigned: " + homePos));
                    // Residency moves only when the new home lies in a different town from the
                    // stored one. A null old UUID skips the removal and only adds the companion to
                    // the new town.
                    UUID oldTownUuid = companion.getHomeTownUUID();
                    if (!town.uuid.equals(oldTownUuid)) {
                        Town oldTown = oldTownUuid == null ? null : townData.getTownByUUID(oldTownUuid);
                        if (oldTown != null)
                            oldTown.removeResident(companion.m_20148_());
                        town.addResident(companion.m_20148_());
                        companion.setHomeTownUUID(town.uuid);
                        companion.getOwner().m_213846_(Component.m_237113_("Added 1 new resident to town: " + town.getName()));
                    }
                }
            } else if (stack.m_41720_() instanceof HomeFoodLedgerScroll) {
                HomeFoodLedgerScroll scroll = (HomeFoodLedgerScroll) stack.m_41720_();
                CompoundTag tag = stack.m_41783_();
                if (tag == null) {
                    return;
                }
                // Keeps the food list that was just sent, so the water packet carries it instead
                // of the companion's stored food positions. Without it, the second packet would
                // overwrite the new food list.
                List<BlockPos> sentFoodPositions = null;
                // Read FoodContainers
                if (tag.m_128425_("FoodContainers", 9)) { // 9 = tag type for ListTag
                    ListTag foodListTag = tag.m_128437_("FoodContainers", 4); // 4 = TAG_LongTag
                    List<BlockPos> foodPositions = new ArrayList<>();
                    // Only LongTag entries are decoded, each into a BlockPos; any other entry is
                    // skipped.
                    for (Tag element : foodListTag) {
                        if (element instanceof LongTag) {
                            LongTag longTag = (LongTag) element;
                            foodPositions.add(BlockPos.m_122022_(longTag.m_7046_()));
                        }
                    }
                    // An empty food list sends nothing. When a packet is sent, its water positions
                    // come from the companion.
                    if (!foodPositions.isEmpty()) {
                        sentFoodPositions = foodPositions;
                        // Send packet to server to update the companion's food storage positions
                        ModNetworking.CHANNEL.sendToServer(
                                new SetStoragePacket(companion.m_19879_(), foodPositions, companion.getHomeWaterStoragePositions()));
                    }
                }

                // Read WaterContainers
                if (tag.m_128425_("WaterContainers", 9)) {
                    ListTag waterListTag = tag.m_128437_("WaterContainers", 4);
                    List<BlockPos> waterPositions = new ArrayList<>();
                    for (Tag element : waterListTag) {
                        if (element instanceof LongTag) {
                            LongTag longTag = (LongTag) element;
                            waterPositions.add(BlockPos.m_122022_(longTag.m_7046_()));
                        }
                    }
                    // When both lists are present, two packets are sent, and the second one
                    // carries both new lists.
                    if (!waterPositions.isEmpty()) {
                        // Send packet to server to update the companion's water storage positions
                        ModNetworking.CHANNEL.sendToServer(
                                new SetStoragePacket(companion.m_19879_(), sentFoodPositions != null ? sentFoodPositions : companion.getHomeFoodStoragePositions(), waterPositions));
                    }
                }
            } else if (stack.m_41720_() instanceof DeliveryOrderScroll scrollItem) {

                List<String> entries = DeliveryOrderScroll.getEntriesFromStack(stack);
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
                    System.out.println("[DEBUG] No delivery data found in scroll");
                }
            } else if (stack.m_41720_() instanceof PatrolScroll) {
                // Patrol spots are replaced in scroll order, the same way as hangout spots.
                List<BlockPos> spots = PatrolScroll.getPatrolPositions(stack);
                companion.clearPatrolSpots();
                for (BlockPos spot : spots) {
                    companion.addPatrolSpot(spot);
                }
                System.out.println("New list of patrol spots for companion: " + companion.getPatrolSpots());
            } else if (stack.m_41720_() instanceof FoodOrderScroll foodOrderScroll) {
                // Food orders apply only when the companion's job is a Paege. Otherwise the scroll
                // sits in the slot with no effect and no message.
                if (companion.getJob() instanceof Paege paegeJob) {
                    paegeJob.setOrdersFromScroll(stack, companion);
                    System.out.println("New chef order list for companion: " + foodOrderScroll.getOrdersAsString(stack));
                    companion.getOwner().m_5661_(Component.m_237113_("Wait until tomorrow for new recipes to load"), true);
                }
            } else if (stack.m_41720_() instanceof SaplingOrderScroll) {
                if (companion.getJob() instanceof LumberjackJob lumberjackJob) {
                    CompoundTag nbt = stack.m_41783_();
                    // A missing "saplingZones" key and an empty zone list each get their own
                    // message, and both return before the job is touched.
                    if (nbt == null || !nbt.m_128441_("saplingZones")) {
                        companion.getOwner().m_213846_(Component.m_237113_("§eNo sapling plantation zones defined yet on this scroll!"));
                        return;
                    }
                    ArrayList<SaplingZone> saplingZones = SaplingOrderScroll.readZones(nbt);
                    if (saplingZones.isEmpty()) {
                        companion.getOwner().m_213846_(Component.m_237113_("§eNo sapling plantation defined yet on this scroll!"));
                        return;
                    }
                    lumberjackJob.setSaplingZones(saplingZones);
                    // Add chat feedback
                    if (!companion.getOwner().m_9236_().f_46443_) {  // Server-side only
                        companion.getOwner().m_213846_(Component.m_237113_(
                                "§aSuccess! " + saplingZones.size() + " zone(s) assigned to " +
                                        companion.m_7755_().getString() + "."
                        ));
                    }
                }
            } else if (stack.m_41720_() instanceof SeedOrderScroll) {
                // Follows the same flow as the sapling branch, reading CropTemplate zones for a
                // CropfarmerJob.
                if (companion.getJob() instanceof CropfarmerJob cropfarmerJob) {
                    CompoundTag nbt = stack.m_41783_();
                    if (nbt == null || !nbt.m_128441_("seedZones")) {
                        companion.getOwner().m_213846_(Component.m_237113_("§eNo seed plantation zones defined yet on this scroll!"));
                        return;
                    }
                    ArrayList<CropTemplate> seedZones = SeedOrderScroll.readZones(nbt);
                    if (seedZones.isEmpty()) {
                        companion.getOwner().m_213846_(Component.m_237113_("§eNo seed plantation defined yet on this scroll!"));
                        return;
                    }
                    cropfarmerJob.setSeedZones(seedZones);
                    // Add chat feedback
                    if (!companion.getOwner().m_9236_().f_46443_) {  // Server-side only
                        companion.getOwner().m_213846_(Component.m_237113_(
                                "§aSuccess! " + seedZones.size() + " zone(s) assigned to " +
                                        companion.m_7755_().getString() + "."
                        ));
                    }
                }
            } else if (stack.m_41720_() instanceof PortfolioItem portfolioItem) {
                // An empty portfolio leaves the architect's current portfolio and work untouched.
                // A non-empty one replaces it and clears the active house, plot and working area
                // so that auto assignment starts over.
                if (companion.getJob() instanceof ArchitectJob architectJob) {
                    List<PortfolioEntry> entries = PortfolioItem.getEntries(stack);
                    if (!entries.isEmpty()) {
                        architectJob.setPortfolio(entries);
                        architectJob.completedLastAutoJob = true;
                        architectJob.activeHouse = null;
                        architectJob.activePlot = null;
                        architectJob.autoAssignJobs = true;
                        companion.setWorkingArea(null, null);
                        System.out.println("[DEBUG] Assigned portfolio (" + entries.size() + " houses) to architect");
                    } else {
                        System.out.println("[DEBUG] Portfolio item was empty, nothing assigned");
                    }
                }
            }
        }
    }
}
