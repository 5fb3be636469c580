/*
 * Fells a tree for a companion one log at a time. start flood-fills the connected log blocks from
 * the base position into logsToChop. Each tick picks the nearest remaining log, paths toward it,
 * and makes sure an axe is in the main hand. After CHOP_DURATION ticks it breaks the log on the
 * server, wears the axe, may raise the lumberjack skill, and pulls nearby items into the
 * inventory. The goal runs while logsToChop has entries, and stop empties the set and sets the
 * flags that the public getters report. CHOP_DURATION is static, so a duration computed by one
 * instance applies to all instances.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ChopTreeAction extends PrioritizedGoal
{
    private final double speed;
    private final BlockPos baseLogPos;

    // --- State fields ---
    private final Set<BlockPos> logsToChop = new HashSet<>();
    /**
     * Null means tick chooses a new target; it is cleared after each broken log.
     */
    private BlockPos currentTarget = null;

    private boolean choppingStarted = false;
    /**
     * Once set, this stays true across logs, so equipAxe and computeChopDuration do not run again
     * until start or stop resets it.
     */
    private boolean activeChopping  = false;
    private boolean doneChopping    = false;

    private int chopTicks = 0;
    /**
     * Every instance shares this value, and computeChopDuration overwrites it.
     */
    private static int CHOP_DURATION = 400; // how many
                                            // ticks
                                            // to spend
                                            // breaking
                                            // one log

    private CompanionPlayer companion;
    private static final double CHOP_REACH_SQ = 64.0 * 64.0;
    

    private SmartNavigator navigator;

    // --- Publicly accessible state info ---
    public boolean getIfChopping()
    {
        return activeChopping;
    }

    public boolean hasStarted()
    {
        return choppingStarted;
    }

    public boolean isDoneChopping()
    {
        return doneChopping;
    }

    // Master flag for chop-tree logging
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args)
    {
        if (DEBUG) System.out.printf("[ChopTree] " + fmt + "%n", args);
    }

    public ChopTreeAction(int priority, BlockPos treeBasePos, double speed)
    {
        super(priority);
        this.baseLogPos = treeBasePos;
        this.speed      = speed;
        // companion is still null here, so this call returns without changing anything. The
        // duration is computed again when chopping starts.
        computeChopDuration();
    }

    /**
     * Runs only with a companion holding an AxeItem. It first scales a 200-tick base down by
     * lumberjack skill, then divides by the axe's speed on the default state of Blocks.f_49999_
     * and by the level of Enchantments.f_44984_. Example: skill 5 gives 200 - 0.5 * 190 = 105;
     * speed 4.0 with enchantment level 2 gives 105 / (4.0 * 1.2) = 21.875, which is clamped to
     * 10..200 and truncated to 21. Skill 10 or more already reaches the 10-tick floor.
     */
    private void computeChopDuration()
    {
        if (companion == null) return;

        ItemStack axe = companion.m_21205_();
        if (!(axe.m_41720_() instanceof AxeItem)) return;

        final int BASE_DURATION = 200;
        final int MIN_DURATION  = 10;
        BlockState logBlockState = Blocks.f_49999_.m_49966_();

        if (!axe.m_41619_())
        {
            int skillLevel = companion.getSkillLumberjack();
            double fraction = skillLevel / 10.0;
            double baseDuration = BASE_DURATION - fraction * (BASE_DURATION - MIN_DURATION);
            float axeSpeed = Math.max(axe.m_41720_().m_8102_(axe, logBlockState), 1.0F);
            int efficiencyLevel = EnchantmentHelper.m_44843_(Enchantments.f_44984_, axe);
            double adjustedDuration = baseDuration / (axeSpeed * (1.0 + 0.1 * efficiencyLevel));
            CHOP_DURATION = (int)Math.max(MIN_DURATION, Math.min(BASE_DURATION, adjustedDuration));
        }
        else
        {
            CHOP_DURATION = BASE_DURATION;
        }
    }


    @Override
    public boolean shouldStart(Mob mob) {
        // Stores the companion for later ticks and starts only if the base position holds a block
        // in the BlockTags.f_13106_ tag.
        if (mob instanceof CompanionPlayer cp) {
            this.companion = cp;
            log("shouldStart: Checking baseLogPos=%s", baseLogPos);
            return isLogBlock(cp.m_9236_().m_8055_(baseLogPos));
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        log("shouldContinue: logsToChop=%d", logsToChop.size());
        return !logsToChop.isEmpty();
    }

    @Override
    public void start(Mob mob) {
        if (!(mob instanceof CompanionPlayer cp)) return;
        this.companion = cp;
        logsToChop.clear();
        // The set is rebuilt from the world on every start, so blocks already broken are not
        // collected again.
        Set<BlockPos> found = collectLogs(companion.m_9236_(), baseLogPos);
        logsToChop.addAll(found);
        log("start: Found %d logs to chop: %s", found.size(), found);
        currentTarget = null;
        activeChopping = false;
        choppingStarted = false;
        chopTicks = 0;
        navigator = companion.getSmartNavigator();
        if (navigator == null) return;

        // Clear leftover path data
        navigator.clearOldCommands();
    }

    @Override
    public void stop(Mob mob)
    {
        log("stop: Stopping and clearing state.");
        if (this.companion != null)
        {
            companion.m_21573_().m_26573_();
        }
        logsToChop.clear();
        currentTarget  = null;
        activeChopping = false;
        // Clearing logsToChop is what makes shouldContinue false. The flags only feed the public
        // getters.
        doneChopping   = true;
        choppingStarted= true;
        chopTicks      = 0;
    }

    
    @Override
    public void tick(Mob mob)
    {
        //If there is a more important job, stand down.
        if(!requestMove(companion))
            return;

        if (companion == null || logsToChop.isEmpty())
        {
            log("tick: No logs or companion. Skipping.");
            stop(companion);
            return;
        }

        Level level = companion.m_9236_();

        // 1. Pick target
        if (currentTarget == null)
        {
            // Among the positions that still hold a log, this picks the one closest to the
            // companion. If none are left, the next check ends the goal.
            currentTarget = logsToChop.stream()
                .filter(pos -> isLogBlock(level.m_8055_(pos)))
                .min(Comparator.comparingDouble(pos -> pos.m_203193_(companion.m_20182_())))
                .orElse(null);

            log("tick: New currentTarget=%s", currentTarget);
            if (currentTarget == null)
                log("tick: No valid target found, stopping.");
        }
        if (currentTarget == null)
        {
            
            stop(companion);
            return;
        }
                // 2) Check distance
        double distanceToTarget = companion.m_20182_().m_82531_(currentTarget.m_123341_() + 0.5, currentTarget.m_123342_() + 0.5, currentTarget.m_123343_() + 0.5);
        // distanceToTarget is a squared distance to the log's centre. Above 4.0 (2 blocks), a path
        // with range 1 is requested every tick, and chopping still proceeds up to the 64-block
        // limit below.
        double calculatedDistance = 4.0;
        if (distanceToTarget > calculatedDistance)
        {
            navigator.travelTo(companion, currentTarget.m_252807_(), 1);
            log("tick: Navigating to log at %s", currentTarget);
        }

        // Beyond 64 blocks the tick returns before chopping, so chopTicks does not advance.
        if(distanceToTarget > 64.0*64.0)
        {
            log("Too far away to chop tree. distsq: " + distanceToTarget +" and required distance: "+ CHOP_REACH_SQ);
            activeChopping  = false;
            choppingStarted = true;
            return;
        }


        // 3) Start chopping
        if (!activeChopping)
        {
            // equipAxe may swap an axe from the inventory into the main hand. If there is none,
            // the goal stops.
            if (!equipAxe())
            {
                log("tick: No axe found, aborting.");
                stop(companion);
                return;
            }
            activeChopping = true;
            choppingStarted= true;
            chopTicks      = 0;
            // The duration is recomputed here because the companion is now known and the axe may
            // have just been equipped.
            computeChopDuration();
            log("tick: Starting to chop %s", currentTarget);
        }

        // 5) Chop delay
        chopTicks++;
        // Example: with CHOP_DURATION at 21, the log breaks on the 21st chopping tick, and
        // chopTicks restarts from 0 for the next log.
        if (chopTicks < CHOP_DURATION)
        {
            log("chopTicks too short. chopTicks: " + chopTicks + " required duration: " + CHOP_DURATION);
            return;
        }
        chopTicks = 0;

        // 6) Actual block destruction on server
        if (!level.f_46443_)
        {
            BlockState state = level.m_8055_(currentTarget);
            log("tick: Destroying block at %s with state %s", currentTarget, state);
            // Breaks the block with drops enabled, crediting the companion, then swings and wears
            // the main-hand item by one point.
            level.m_46953_(currentTarget, true, companion);
            companion.m_6674_(InteractionHand.MAIN_HAND);
            //Damage the axe
            ItemStack mainHandAxeItem = companion.m_21205_();
            mainHandAxeItem.m_41622_(1, companion, entity -> entity.m_21190_(InteractionHand.MAIN_HAND));
            
            // Skill-up chance
            double chance = Math.random();
            if (chance < 0.01) // 1% chance to increase skill
            {
                companion.setSkillLumberjack(companion.getSkillLumberjack() + 1);
                log("Lumberjack skill increased by 1!");
            }

            // Re-path to dropped items
            List<ItemEntity> drops = level.m_6443_(
                ItemEntity.class,
                new AABB(currentTarget).m_82400_(3.0),
                item -> item.m_6084_() && item.m_32055_().m_150930_(state.m_60734_().m_5456_())
            );

            // Only items matching the broken block's item, within 3 blocks of it, count. Finding
            // any sends the companion back toward the log.
            if (!drops.isEmpty())
            {
                log("tick: Found %d drops near %s", drops.size(), currentTarget);
                navigator.clearOldCommands();
                navigator.travelTo(companion, currentTarget.m_252807_(), 1);
            }
        }
        

        // 7) Move to the next target
        logsToChop.remove(currentTarget);
        log("tick: Removed %s from logsToChop. Remaining: %d", currentTarget, logsToChop.size());
        currentTarget = null;

        // 8) Auto-pickup any nearby drops
        if (!level.f_46443_)
        {
            // Every live item within 6 blocks is offered to the inventory, not only logs. A fully
            // absorbed stack removes the item entity, and a partial one leaves the remainder in
            // it.
            List<ItemEntity> nearbyItems = level.m_6443_(
                ItemEntity.class,
                new AABB(companion.m_20183_()).m_82400_(6.0),
                item -> item.m_6084_()
            );
            for (ItemEntity itemEntity : nearbyItems)
            {
                ItemStack stack = itemEntity.m_32055_();
                if (!stack.m_41619_())
                {
                    ItemStack remainder = companion.getInventory().m_19173_(stack);
                    if (remainder.m_41619_())
                    {
                        itemEntity.m_146870_();
                        log("tick: Auto-picked up: %s", stack);
                    }
                    else
                    {
                        itemEntity.m_32045_(remainder);
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isLogBlock(BlockState state)
    {
        return state.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Keeps an axe already in the main hand. Otherwise it swaps the first inventory axe with the
     * main-hand stack, so the old item takes the axe's slot. Returns false when no slot holds an
     * axe.
     */
    private boolean equipAxe() {
        ItemStack main = companion.m_21205_();
        if (main.m_41720_() instanceof AxeItem) {
            return true;
        }
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (stack.m_41720_() instanceof AxeItem) {
                companion.getInventory().m_6836_(i, main);
                companion.m_21008_(InteractionHand.MAIN_HAND, stack);
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first flood fill over the six face neighbours that expands only from log blocks, with
     * visited preventing repeats. The size check runs before adding, so at most 129 logs are
     * collected: at 128 one more is added and every later pop is skipped. A non-log start yields
     * an empty set.
     */
    private Set<BlockPos> collectLogs(Level level, BlockPos start) {
        Set<BlockPos> logs = new HashSet<>();
        Deque<BlockPos> stack = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();

        stack.push(start);
        while (!stack.isEmpty()) {
            BlockPos pos = stack.pop();
            if (visited.contains(pos) || logs.size() > 128)
                continue;
            visited.add(pos);

            if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                logs.add(pos);
                for (Direction dir : Direction.values()) {
                    stack.push(pos.m_121945_(dir));
                }
            }
        }
        log("collectLogs: Returning %d logs.", logs.size());
        return logs;
    }
}
