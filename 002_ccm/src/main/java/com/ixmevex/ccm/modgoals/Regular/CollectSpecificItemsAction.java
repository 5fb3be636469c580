package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

public class CollectSpecificItemsAction extends PrioritizedGoal
{

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
    }

    private CompanionPlayer companion;

    private SmartNavigator navigator;

    private Queue<BlockPos> collectionChests = new LinkedList<>();
    private List<ItemRequest> itemRequests = new ArrayList<>();
    private List<ItemRequest> allRequests;
    private boolean finishedCollection = false;

    public boolean hasFinishedCollection() {
        return finishedCollection;
    }
    private BlockPos frontChestPos = null;
    private int waitTimeThisChest = 0;
    private int travelTimeThisChest = 0;



    private int totalChests;

    public CollectSpecificItemsAction(int priority, List<ItemRequest> requests)
    {
        super(priority);
        this.itemRequests = new ArrayList<>(requests);
        this.allRequests  = new ArrayList<>(requests);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            companion = comp;
            if (companion.getCollectionContainerPositions().isEmpty()) {
                log("shouldStart: no collection chests found");
                this.finishedCollection = true;
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return true;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            navigator = comp.getSmartNavigator();
            if (navigator == null) {
                return;
            }

            navigator.clearOldCommands();
            this.collectionChests = new LinkedList<>(comp.getCollectionContainerPositions());

            this.totalChests = collectionChests.size();

        }
    }

    @Override
    public void stop(Mob mob) {
        log("stop: stopping collection action");
        companion.m_21573_().m_26573_();
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {

            // Nothing to do without chests, requests or permission to move
            if (collectionChests.isEmpty()) { return; }
            if (itemRequests == null) { return; }
            if (itemRequests.isEmpty()){ return; }
            if (!requestMove(companion)) { return; }
            companion = comp;

            // Remove any requests that are already satisfied (e.g. from previous chests)
            try {
                itemRequests.removeIf(req -> req.isSatisfied(companion));
            } catch (Exception e) {
                System.out.println("[DEBUG] isSatisfied crashed: " + e);
                e.printStackTrace();
            }

            if (itemRequests.isEmpty()) {
                finishedCollection = true;
                stop(companion);
                return;
            }

            // No chests left to visit but requests remain
            if (collectionChests.isEmpty()) {
                this.finishedCollection = true;
                stop(companion);
                return;
            }


            // If we're no longer at the current chest, navigate/re-navigate to it
            BlockPos activeChest = collectionChests.element();
            double distanceSqr = companion.m_20182_()
                    .m_82557_(net.minecraft.world.phys.Vec3.m_82512_(activeChest));

            if (distanceSqr > 4.0) {

                // A chest not reached in 2400 ticks (over 800 blocks of walking) can't be reached: move to the next
                if (++travelTimeThisChest > 2400) {
                    collectionChests.remove();
                    frontChestPos = null;
                    travelTimeThisChest = 0;
                    if (collectionChests.isEmpty()) {
                        itemRequests.clear();
                        equipFromInventory();
                        this.finishedCollection = true;
                        stop(companion);
                    }
                    return;
                }

                // Re-find the open side if we drifted too far away
                if (frontChestPos == null) {
                    frontChestPos = findStandingPosNearChest(activeChest);
                }

                BlockPos target = frontChestPos != null ? frontChestPos : activeChest;
                navigator.travelTo(companion, target.m_252807_(), 0.0);
                return;
            }

            Vec3 chestCenter = activeChest.m_252807_();
            Vec3 npcPos      = companion.m_20182_();

            double dx = npcPos.f_82479_ - chestCenter.f_82479_;
            double dz = npcPos.f_82481_ - chestCenter.f_82481_;
            double xzDistSqr = dx * dx + dz * dz;        // horizontal distance²
            double yDist     = Math.abs(npcPos.f_82480_ - chestCenter.f_82480_);

            // Only work the chest when close enough horizontally and vertically
            if (xzDistSqr > 16.0 || yDist > 10.0) {
                return;
            }
            frontChestPos = null; // clear after arrival
            travelTimeThisChest = 0;

            // Stop hard so travelTo's independent navigation state can't interfere
            companion.m_21573_().m_26573_();
            navigator.clearOldCommands();

            Container container;
            try {
                Level level = companion.m_9236_();
                BlockState chestState = level.m_8055_(activeChest);
                BlockEntity blockEntity = level.m_7702_(activeChest);

                if (!(blockEntity instanceof ChestBlockEntity chestBE)) {
                    log("Not a chest at %s, skipping", activeChest);
                    collectionChests.remove();
                    return;
                }

                ChestType type = chestState.m_61143_(ChestBlock.f_51479_);
                if (type == ChestType.SINGLE) {
                    container = chestBE;
                } else {
                    Direction dir = ChestBlock.m_51584_(chestState);
                    BlockPos otherPos = activeChest.m_121945_(dir);
                    BlockEntity otherBlockEntity = level.m_7702_(otherPos);

                    if (otherBlockEntity instanceof ChestBlockEntity otherChestBE) {
                        boolean thisIsTop = activeChest.compareTo(otherPos) < 0;
                        container = thisIsTop
                                ? new DoubleChestContainer(chestBE, otherChestBE)   // DoubleChestContainer extends Container
                                : new DoubleChestContainer(otherChestBE, chestBE);
                    } else {
                        container = chestBE; // fall back to just one half
                    }
                }

            } catch (Exception e) {
                log("Exception resolving chest at %s: %s", activeChest, e);
                e.printStackTrace();
                collectionChests.remove();
                return;
            }

            boolean anyProgress = false;

            for (ItemRequest request : itemRequests) {
                if (request.isSatisfied(companion)) continue;

                int stacksPickedUpThisRequest = 0;
                // 1. Keep scanning as long as we don't run out of slots or items
                for (int i = 0; i < container.m_6643_() && !request.isSatisfied(companion) && stacksPickedUpThisRequest < request.maxStacks; i++) {
                    if (isInventoryFull(companion)) {
                        anyProgress = false;
                        collectionChests.clear();
                        break;
                    }
                    ItemStack chestStack = container.m_8020_(i);

                    if (chestStack.m_41619_() || !request.matcher.test(chestStack)) continue;

                    // 2. FIND THE ACTUAL AMOUNT STILL NEEDED
                    // If targetValue is -1, we just take the whole stack.
                    // Otherwise, we only take what we are currently missing.
                    int valueStillNeeded = (request.targetValue == -1)
                            ? Integer.MAX_VALUE
                            : request.targetValue - request.currentValue(companion);

                    // Safety: if somehow we don't need any more, stop taking this request
                    if (valueStillNeeded <= 0) break;

                    // 3. SURGICAL EXTRACTION
                    // Take the stack OR the needed amount, whichever is smaller.
                    int takeCount = (request.targetValue == -1) ? chestStack.m_41613_() : Math.min(chestStack.m_41613_(), valueStillNeeded);
                    ItemStack taken = chestStack.m_255036_(takeCount);

                    // 4. SHRINK THE CHEST STACK
                    // Instead of ItemStack.EMPTY immediately, we check if there's still item left.
                    if (takeCount < chestStack.m_41613_()) {
                        chestStack.m_41774_(takeCount); // Shrink the item in the chest
                    } else {
                        container.m_6836_(i, ItemStack.f_41583_); // Stack is totally gone
                    }

                    container.m_6596_();

                    // 5. DELIVER TO COMPANION
                    placeIntoCompanion(companion, request, taken);
                    stacksPickedUpThisRequest++;
                    anyProgress = true;

                    log("Took %dx %s from chest %s for request (value now %d/%d)",
                            taken.m_41613_(), taken.m_41720_(), activeChest, request.currentValue(companion), request.targetValue);
                }
            }

            // Remove completed requests immediately
            itemRequests.removeIf(req -> req.isSatisfied(companion));

            if (itemRequests.isEmpty()) {
                equipFromInventory();
                this.finishedCollection = true;
                stop(companion);
                return;
            }

// No progress at this chest — move on
            if (!anyProgress) {
                collectionChests.poll();
                waitTimeThisChest = 0;

                if (collectionChests.isEmpty()) {
                    log("All %d chests searched, dropping %d unachievable requests and equipping what was found", totalChests, itemRequests.size());
                    itemRequests.clear();
                    equipFromInventory();
                    this.finishedCollection = true;
                    stop(companion);
                    return;
                }
            }

            waitTimeThisChest++;
            if (waitTimeThisChest > 60) {
                log("Timed out at chest, moving to next");
                collectionChests.remove();
                waitTimeThisChest = 0;

                if (collectionChests.isEmpty()) {
                    log("Timed out on last chest, equipping what was found");
                    itemRequests.clear();
                    equipFromInventory();
                    this.finishedCollection = true;
                    stop(companion);
                }
            }
        }
    }

    private void placeIntoCompanion(CompanionPlayer companion, ItemRequest request, ItemStack stack)
    {
        if (request.equipTo != null) {
            ItemStack previous = companion.m_6844_(request.equipTo);
            if (!previous.m_41619_()) {
                ItemStack rest = companion.getInventory().m_19173_(previous);
                if (!rest.m_41619_()) {
                    companion.m_19983_(rest);
                }
            }
            companion.m_8061_(request.equipTo, stack);
        } else {
            SimpleContainer inv = companion.getInventory();
            ItemStack leftover = inv.m_19173_(stack); // merges into existing stacks, places in empty slots
            if (!leftover.m_41619_()) {
            }
        }
    }

    private boolean isInventoryFull(CompanionPlayer companion) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) return false; // found an empty slot, not full
        }
        return true; // no empty slots found
    }

    private int getRequiredDwellTicks() {
        int level = companion.getSkillDelivery();
        level = Math.max(0, Math.min(10, level)); // clamp 0..10
        return 200 - 19 * level; // 200,181,...,10
    }
    private BlockPos findStandingPosNearChest(BlockPos chestPos) {
        Level level = companion.m_9236_();
        BlockState chestState = level.m_8055_(chestPos);

        Direction facing = null;
        if (chestState.m_61138_(BlockStateProperties.f_61374_)) {
            facing = chestState.m_61143_(BlockStateProperties.f_61374_);
        }

        // Build a list of candidates prioritizing the Open Side
        List<Direction> candidates = new ArrayList<>();
        if (facing != null) {
            candidates.add(facing);                   // 1. The opening
            candidates.add(facing.m_122427_());       // 2. Side A (CW)
            candidates.add(facing.m_122428_());       // 3. Side B (CCW)
            candidates.add(facing.m_122424_());       // 4. Behind
        } else {
            candidates.addAll(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
        }

        for (Direction dir : candidates) {
            BlockPos candidate = chestPos.m_121945_(dir);

            // Solid floor, and feet and head must be air
            if (isValidStandingPos(level, candidate)) {
                return candidate;
            }
        }
        return null; // Could not find a valid standing spot
    }

    private boolean isValidStandingPos(Level level, BlockPos feet) {
        // 1. Floor must be solid (Target by value and pass level + position)
        BlockPos floor = feet.m_7495_();
        boolean floorSolid = level.m_8055_(floor).m_60804_(level, floor);

        // 2. Gap must be air ONLY
        boolean feetClear = level.m_8055_(feet).m_60795_();
        boolean headClear = level.m_8055_(feet.m_7494_()).m_60795_();

        return floorSolid && feetClear && headClear;
    }
    /// Picks items from CompanionPlayer's inventory and equips them for each request
    /// This is run after all the collecting is finished.
    private void equipFromInventory() {
        for (ItemRequest request : allRequests) {
            if (request.equipTo == null) continue; // not an equip request

            // Check if already equipped
            ItemStack current = companion.m_6844_(request.equipTo);
            if (!current.m_41619_() && request.matcher.test(current)) continue;

            // Search companion's inventory for a matching item
            SimpleContainer inv = companion.getInventory();
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack stack = inv.m_8020_(i);
                if (!stack.m_41619_() && request.matcher.test(stack)) {
                    companion.m_8061_(request.equipTo, stack.m_41777_());
                    inv.m_6836_(i, current);
                    inv.m_6596_();
                    log("Equipped %s to slot %s", stack.m_41720_(), request.equipTo);
                    break;
                }
            }
        }
    }
}
