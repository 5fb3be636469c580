/*
 * Sweeps a companion mob around a tree position in circles that widen by one block at a time,
 * stopping at each point to move nearby item entities into the companion's SimpleContainer.
 * shouldStart binds the companion and asks for a free slot and at least one item near treePos.
 * start resets the sweep and aims at the first point. Each tick either keeps walking toward
 * currentTarget or, once there, collects items and moves the angle on by a twelfth of a turn. The
 * sweep ends, setting noDropsLeft, when the inventory fills or the radius passes maxRadius.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CollectDropsAction extends PrioritizedGoal {

    private final BlockPos treePos;
    private final int maxRadius = 8;
    private int currentRadius = 1;
    private int stepsInCurrentCircle = 0;
    /**
     * Number of points visited on the current circle; updateStepsPerCircle recomputes it whenever
     * currentRadius changes.
     */
    private int stepsPerCircle;
    private double angle = 0;
    private final double angleStep = Math.PI / 6;
    /**
     * While null, tick returns at once; stop clears it and moveToCurrentTarget sets it.
     */
    private BlockPos currentTarget;
    /**
     * Set only in shouldStart, so shouldContinue and isInventoryFull rely on shouldStart having
     * run first.
     */
    private CompanionPlayer companion;
    private double speed;
    /**
     * Set both when the inventory fills and when every circle is done, so ifFinished does not tell
     * the two apart.
     */
    private boolean noDropsLeft = false;
    private static final boolean DEBUG = false;

    public boolean ifFinished()
    {
        return noDropsLeft;
    }

    private static void log(String fmt, Object... args) {
        if (DEBUG)
            System.out.println("[CollectDrops] " + String.format(fmt, args));
    }

    public CollectDropsAction(int priority, BlockPos treePos, double speed) {
        super(priority);
        this.treePos = treePos;
        this.speed = speed;
        updateStepsPerCircle();
    }

    private void updateStepsPerCircle() {
        // Points sit about 1.5 blocks apart along the circle: radius 1 gives ceil(4.19) = 5,
        // raised to the floor of 6; radius 3 gives ceil(12.57) = 13.
        stepsPerCircle = (int) Math.ceil(2 * Math.PI * currentRadius / 1.5);
        if (stepsPerCircle < 6) stepsPerCircle = 6;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer cp) {
            this.companion = cp;
            // The companion must be assigned before isInventoryFull reads its inventory.
            boolean result = !isInventoryFull() && itemsNearbyExist();
            log("shouldStart: " + result);
            return result;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        boolean result = !isInventoryFull() && itemsNearbyExist();
        log("shouldContinue: " + result);
        return result;
    }

    @Override
    public void start(Mob mob) {
        log("start()");
        angle = 0;
        currentRadius = 1;
        stepsInCurrentCircle = 0;
        noDropsLeft = false;
        updateStepsPerCircle();
        // If requestMove refuses, no new target is set here.
        if (!requestMove(this.companion))
        {
            return;
        }
        moveToCurrentTarget();
    }

    @Override
    public void tick(Mob mob) {
        if (currentTarget == null || companion == null) return;

        Level level = companion.m_9236_();
        double distSqr = companion.m_20182_().m_82557_(Vec3.m_82512_(currentTarget));
        log("Tick: Distance to target: " + distSqr);

        // Far from the target, the move is re-issued only when companion.m_21573_().m_26571_() is
        // true, and collection waits until distSqr drops to 4.0 or below.
        if (distSqr > 4.0) {
            if (!requestMove(this.companion))
            {
                return;
            }
            if (companion.m_21573_().m_26571_()) {
                log("Moving toward target: " + currentTarget);
                companion.m_21573_().m_26519_(
                        currentTarget.m_123341_(),
                        currentTarget.m_123342_(),
                        currentTarget.m_123343_(),
                        speed
                );
            }
        }

        if (distSqr > 4.0) return;

        // Only items in a box around the current point, grown by 1.5, are collected, not the whole
        // search area.
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(currentTarget).m_82400_(1.5));
        boolean tookAny = false;

        log("Found " + items.size() + " item(s) at target.");

        for (ItemEntity itemEntity : items) {
            if (!itemEntity.m_6084_()) continue;
            ItemStack stack = itemEntity.m_32055_();
            if (stack.m_41619_()) continue;

            log("Trying to pick up: " + stack.m_41611_().getString() + " x" + stack.m_41613_());
            companion.m_6674_(InteractionHand.MAIN_HAND);


            // addToInventory changes the stack in place; a partly stored stack shrinks but its
            // entity stays in the world.
            if (addToInventory(stack)) {
                log("Item added to inventory and entity discarded.");
                itemEntity.m_146870_();
                tookAny = true;
                if (isInventoryFull()) break;
            } else {
                log("Could not add to inventory.");
            }
        }

        if (isInventoryFull())
        {
            log("Inventory full. Stopping.");
            noDropsLeft = true;
            stop(mob);
            return;
        }

        // Every arrival counts as one step, whether or not anything was picked up.
        stepsInCurrentCircle++;

        angle += angleStep;
        // Since angle restarts at 0 on each circle and steps are 30 degrees, larger circles wrap
        // past a full turn: radius 8 has 34 steps, nearly three turns.
        if (stepsInCurrentCircle >= stepsPerCircle) {
            currentRadius++;
            if (currentRadius > maxRadius) {
                log("Finished all circles. Stopping.");
                noDropsLeft = true;
                stop(mob);
                return;
            }
            stepsInCurrentCircle = 0;
            updateStepsPerCircle();
            angle = 0;
        }
        if (!requestMove(this.companion))
        {
            return;
        }
        moveToCurrentTarget();
    }
    @Override
    public void stop(Mob mob) {
        log("stop()");
        if (companion != null) {
            companion.m_21573_().m_26573_();
        }
        currentTarget = null;
    }

    // Next point on the current circle around the tree
    private void moveToCurrentTarget() {
        // With the tree at (10, 64, 10), radius 2 and angle π/6: x = 11.73 rounds to 12 and z =
        // 11, so the target is (12, 64, 11).
        double x = treePos.m_123341_() + currentRadius * Math.cos(angle);
        double z = treePos.m_123343_() + currentRadius * Math.sin(angle);
        int y = treePos.m_123342_();
        currentTarget = new BlockPos((int) Math.round(x), y, (int) Math.round(z));

        log("Moving to: " + currentTarget);

        companion.m_21573_().m_26519_(
                currentTarget.m_123341_(),
                currentTarget.m_123342_(),
                currentTarget.m_123343_(),
                speed
        );
    }

    private boolean itemsNearbyExist() {
        if (companion == null) return false;
        Level level = companion.m_9236_();
        // The box grown by 8.0 matches maxRadius, and any item entity in it keeps the goal
        // running, whether or not a point of the sweep reaches it.
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(treePos).m_82400_(8.0));
        log("Checking itemsNearbyExist(): found " + items.size() + " item(s)");
        return !items.isEmpty();
    }

    private boolean isInventoryFull() {
        SimpleContainer inv = companion.getInventory();
        // Full means no empty slot, even if a partial stack could still take more items.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    private boolean addToInventory(ItemStack stack) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack invStack = inv.m_8020_(i);
            // Slots are scanned in order, so an earlier empty slot takes a copy of the whole stack
            // before any later matching stack is topped up.
            if (invStack.m_41619_()) {
                inv.m_6836_(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            } else if (ItemStack.m_41656_(invStack, stack) && ItemStack.m_150942_(invStack, stack)) {
                // Example: invStack holds 60 of a 64 maximum and stack holds 10, so space is 4;
                // invStack grows to 64, stack drops to 6, and the scan goes on.
                int space = invStack.m_41741_() - invStack.m_41613_();
                if (space >= stack.m_41613_()) {
                    invStack.m_41769_(stack.m_41613_());
                    stack.m_41764_(0);
                    return true;
                } else if (space > 0) {
                    invStack.m_41769_(space);
                    stack.m_41774_(space);
                }
            }
        }
        // True only once the whole stack has been stored; a leftover stays in stack.
        return stack.m_41619_();
    }
}
