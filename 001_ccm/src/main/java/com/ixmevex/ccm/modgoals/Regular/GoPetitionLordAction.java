/*
 * Walks the companion to its lord's hall and waits there until its owner is close, then says the
 * complaint in chat and produces one written petition book. The goal can start only when the
 * petition cooldown is zero and a hall position is set, and it keeps running for as long as that
 * hall position stays set. start arms the cooldown and clears the two progress flags, tick does
 * the moving and the delivery, and stop clears the flags again and halts navigation. The two flags
 * last across ticks of one run, so the message and the book come once per run.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Continuously tries navigating to the Lord's Hall until it is reached,
 * then spawns a petition Item and conducts a chat message interaction task.
 */
public class GoPetitionLordAction extends PrioritizedGoal {

    /**
     * Fixed at construction; the hall lookups in shouldStart and shouldContinue, navigation and
     * stop use this field rather than the mob passed in.
     */
    private final CompanionPlayer companion;
    /**
     * Text used both in the spoken complaint and on the first page of the book.
     */
    private final String complaintReason;

    private static final double STAY_RADIUS = 3.0;
    /**
     * Amount added on every side of the companion's bounding box when searching for the owner.
     */
    private static final double PLAYER_REQ_PRESENCE_RADIUS = 5.0;

    private final double speed;

    /**
     * Once true, later ticks inside the hall radius return before searching for players, so the
     * complaint is not repeated.
     */
    private boolean arrivedAndHasComplained = false;
    /**
     * Limits the book to one per run; start and stop both clear it.
     */
    private boolean createdBookOnce = false;

    private final CompanionNavigator navigator;


    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {}

    public GoPetitionLordAction(int priority, CompanionPlayer companion, double speed, String complaintReason) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
        this.complaintReason = complaintReason;
        // The navigator is built with the companion's level at construction, so it stays tied to
        // that level.
        this.navigator = new CompanionNavigator(companion.m_9236_(), this.speed);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {

            // Only exactly zero allows a start; any other value, negative included, blocks it.
            int petitionCooldown = comp.getPetitionLordCooldown();
            if (petitionCooldown != 0){
                log("ShouldStart called. Petition cooldown not ready (!=0), it is currently: " + petitionCooldown);
                return false;
            }
            log("ShouldStart accepted");

            BlockPos hallPos = companion.getLordHallPos();
            return hallPos != null;

        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // The cooldown is not checked again here, so the cooldown that start sets does not end a
        // running petition; only a missing hall position does.
        if (!(mob instanceof CompanionPlayer)) return false;


        BlockPos hallPos = companion.getLordHallPos();
        return hallPos != null;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {

            // Dont start again too soon
            comp.setPetitionLordCooldown(comp.MIN_PETITION_COOLDOWN);
            BlockPos hallPos = comp.getLordHallPos();

            if (hallPos == null){
                log("Start denied. No HallPos assigned.");
                stop(mob);
            }

            // Clearing both flags lets each new run deliver the message and the book again.
            this.createdBookOnce = false;
            this.arrivedAndHasComplained = false;
            log("Start accepted");
        }
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer comp)) return;

        BlockPos hallPos = comp.getLordHallPos();
        if (hallPos == null) {
            log("Tick denied. No HallPos");
            return;
        }

        // When movement is denied the whole tick is skipped, and that includes delivery at the
        // hall.
        if (!requestMove(comp)) {
            log("Tick denied. Was not allowed requestMove");
            return;
        }

        // Squared distance is used, so the threshold below is the square of the 3-block radius.
        double distSqr = comp.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(hallPos));

        // if not close, try navigating to the Lord's Hall
        if (distSqr > 9.0) {
            // For example, at 4 blocks distSqr is 16 > 9, so the companion keeps moving; at 2
            // blocks it is 4, so it counts as arrived.
            log("Moving to Lords hall. Current pos: " + comp.m_20097_() + " distance to hall (distSqr): " + distSqr);
            navigator.advancedMoveTo(companion, hallPos);
        } else {
            // Current navigation is stopped on every tick spent at the hall, so the companion
            // stays put.
            comp.m_21573_().m_26573_();

            // If the complaint has already been delivered, stay put
            if (arrivedAndHasComplained) {
                log("Has already delivered complaint. Staying put until it's resolved");
                return;
            }

            // If within range of Lord, then spawn a book with the description and initiate chat message
            // The owner must be within range
            log("Already at Lords hall. Stopping all other navigation beneath priority 1");

            // Searches for players inside the companion's box grown by 5 on each side.
            List<Player> players = comp.m_9236_().m_45976_(Player.class, comp.m_20191_().m_82400_(PLAYER_REQ_PRESENCE_RADIUS));

            for (Player player : players) {
                // Only the owner triggers delivery; if the owner is not found, nothing is set and
                // the search repeats next tick.
                if (player.m_20148_().equals(comp.getOwnerUuid())) {

                    comp.m_213846_(Component.m_237113_("My lord, I have a complaint: " + complaintReason));


                    // The book is created only on a server level; on a client level the complaint
                    // is still marked delivered, but no book is made.
                    if (!comp.m_9236_().f_46443_) {
                        if (comp.m_9236_() instanceof ServerLevel serverLevel) {

                            if (createdBookOnce) {
                                return;
                            }
                            // The companion's display name becomes the book's author.
                            ItemStack book = createComplaintBook(comp.m_7755_().getString(), complaintReason);
                            comp.m_19983_(book);
                            // Set right after the book is produced, so a later tick in the same
                            // run cannot make a second one.
                            createdBookOnce = true;
                            log("Spawned a petition book at lord's position");
                        }
                    }

                    arrivedAndHasComplained = true;
                    log("arrivedAndHasComplained updated: true");
                    return;
                }
            }
        }
    }

    @Override
    public void stop(Mob mob) {
        // Reset states after goal ends
        this.createdBookOnce = false;
        this.arrivedAndHasComplained = false;
        // Uses the companion field, not the mob argument.
        companion.m_21573_().m_26573_();
        log("Stop called");
    }

    private ItemStack createComplaintBook(String author, String complaint) {
        // Builds NBT holding author, title and a pages list, and attaches it to the stack.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = new CompoundTag();

        tag.m_128359_("author", author);
        tag.m_128359_("title", "Petition to the Lord");


        // Each page is a string tag holding a serialized text component: page one is the
        // complaint, page two the instructions for resolving it.
        ListTag pages = new ListTag();

        // First page holds the complaint
        pages.add(net.minecraft.nbt.StringTag.m_129297_(
                Component.Serializer.m_130703_(
                        Component.m_237113_(complaint)
                )
        ));

        // Second page describing the solution
        pages.add(net.minecraft.nbt.StringTag.m_129297_(
                Component.Serializer.m_130703_(
                        Component.m_237113_("To send companion back (mark issue as solved), make them follow and then unfollow you. For instance with the scepter.")
                )
        ));

        tag.m_128365_("pages", pages);
        book.m_41751_(tag);

        return book;
    }

    public String getComplaintReason() {
        return complaintReason;
    }
}
