/*
 * Drives a companion to its lord's hall, waits there for its owner and delivers a written
 * complaint. shouldStart checks the companion's petition cooldown and that a hall position is
 * assigned. start resets that cooldown and clears the per-petition flags. Each tick moves the
 * companion toward the block above the hall until it is within 3 blocks, then holds it there and
 * looks for the owner within 5 blocks. When the owner is found, the companion speaks the complaint
 * once and, on a server level, drops one book built by createComplaintBook; stop clears both
 * flags.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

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

public class GoPetitionLordAction extends PrioritizedGoal {

    /**
     * The companion passed at construction; shouldStart, shouldContinue and stop read the hall
     * position or navigation from this field, not from the mob argument.
     */
    private final CompanionPlayer companion;
    private final String complaintReason;
    private static final double STAY_RADIUS = 3;
    private static final double PLAYER_REQ_PRESENCE_RADIUS = 5.0;
    private final double speed;

    /**
     * Set once the owner has been found at the hall; while true, later ticks at the hall return
     * early so the complaint is not repeated.
     */
    private boolean arrivedAndHasComplained = false;
    /**
     * Prevents a second book within one petition; start and stop both reset it.
     */
    private boolean createdBookOnce = false;

    private SmartNavigator navigator;

    private static final boolean DEBUG = false; // toggle if needed
    private static final int CHARS_PER_PAGE = 230; // split complaint text across pages of this size

    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf(fmt + "%n", args);
    }

    public GoPetitionLordAction(int priority, CompanionPlayer companion, double speed, String complaintReason) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
        this.complaintReason = complaintReason;

        this.navigator = companion.getSmartNavigator();
        this.navigator.clearOldCommands();
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if(!(mob instanceof CompanionPlayer comp))
            return false;
        // A cooldown below zero refuses to start; start overwrites it with MIN_PETITION_COOLDOWN
        // as soon as the goal begins.
        if(comp.getPetitionLordCooldown() < 0){log("ShouldStart called. Petition cooldown not ready, it is currently: " + comp.getPetitionLordCooldown()); return false;}
        BlockPos hallPos = companion.getLordHallPos();
        if (hallPos == null) return false;
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if(!(mob instanceof CompanionPlayer))
            return false;
        // The goal keeps running as long as a hall position exists, even after the complaint is
        // delivered; nothing here ends it on arrival.
        BlockPos hallPos = companion.getLordHallPos();
        if (hallPos == null) return false;
        return true;
    }

    @Override
    public void start(Mob mob) {
        if(mob instanceof CompanionPlayer comp) {
            // Start cooldown the moment the goal starts
            comp.setPetitionLordCooldown(comp.MIN_PETITION_COOLDOWN);

            BlockPos hallPos = comp.getLordHallPos();
            if (hallPos == null) { System.err.println("No lord hall pos for: " + comp); log("Start denied. No HallPos assigned."); stop(mob); }

            createdBookOnce = false;
            arrivedAndHasComplained = false; // reset for new petition

            if(navigator == null){
                log("no navigator");
                return;
            }
            log("Start accepted");
        }else return;
    }

    @Override
    public void tick(Mob mob) {
        if(mob instanceof CompanionPlayer comp) {
            // Only companions whose job is an ArchitectJob act on this goal; for any other job
            // each tick does nothing, though the goal stays active.
            if(!(comp.getJob() instanceof ArchitectJob)) return;

            BlockPos hallPos = comp.getLordHallPos();
            if (hallPos == null){log("Tick denied. No HallPos"); return;}
            if(navigator == null) return;

            // requestMove must grant movement before the travel flags are changed or a path is
            // set; when it is refused the tick ends without moving.
            if (!requestMove(comp)) { log("Tick denied. Was not allowed requestMove"); return; } // Not allowed to navigate
            navigator.disallowAdvancedTravel(false);
            navigator.disallowRoadTravel(false);

            // Targets the block one above the hall, e.g. a hall at (10, 64, -5) gives (10, 65,
            // -5).
            BlockPos targetPos = new BlockPos(hallPos.m_123341_(), hallPos.m_123342_() + 1, hallPos.m_123343_());
            double distSqr = comp.m_20238_(Vec3.m_82512_(targetPos));
            // Compares against 9, the square of 3 blocks: a squared distance of 10 keeps
            // travelling, while 9 or less counts as arrived.
            if(distSqr > 3.0 * 3.0) {
                // Not close enough; move toward Lord hall
                log("Moving to Lords hall. Current pos: " + comp.m_20097_() + " distance to hall (distSqr): " + distSqr);
                navigator.travelTo(companion, targetPos.m_252807_(), 0.0);
            } else {
                // Within the radius, the same call that stop() uses is made every tick, so the
                // companion stays at the hall.
                comp.m_21573_().m_26573_();

                // Already delivered complaint; stay idle
                if (arrivedAndHasComplained) {
                    log("Has already delivered complaint. Staying put until it's resolved");
                    return; // do NOT stop or cooldown again
                }

                log("Already at Lords hall. Stopping all other navigation beneath priority 1");

                // Check player presence
                List<Player> players = comp.m_9236_().m_45976_(Player.class, comp.m_20191_().m_82400_(5.0));
                for (Player player : players) {
                    if (player.m_20148_().equals(comp.getOwnerUuid())) {
                        // Owner is within radius
                        comp.m_213846_(Component.m_237113_("My lord, I have a complaint: " + complaintReason));

                        // The book is only spawned on a server-side level; on any other level the
                        // flag below is still set, so no book appears for this petition.
                        if (!comp.m_9236_().f_46443_ && comp.m_9236_() instanceof ServerLevel serverLevel) {
                            if(createdBookOnce){
                                break;
                            }

                            // Create the complaint book
                            ItemStack book = createComplaintBook(comp.m_7755_().getString(), complaintReason);

                            // Spawn book at comp's position
                            comp.m_19983_(book);

                            createdBookOnce = true;

                            log("Spawned a petition book at lord's position");
                        }

                        // Set whether or not a book was spawned, which stops further searching and
                        // speaking until stop resets it.
                        arrivedAndHasComplained = true;
                        log("arrivedAndHasComplained updated: true");
                        break;
                    }
                }
            }
        }else return;
    }

    @Override
    public void stop(Mob mob) {
        createdBookOnce = false;
        arrivedAndHasComplained = false;

        this.companion.m_21573_().m_26573_();
        log("Stop called");
    }

    /**
     * Builds a book whose tag holds the author, the title and one JSON text component per page; an
     * empty complaint yields only the closing instructions page.
     */
    private ItemStack createComplaintBook(String author, String complaint) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = new CompoundTag();

        // Book metadata
        tag.m_128359_("author", author);
        tag.m_128359_("title", "Petition to the Lord");


        ListTag pages = new ListTag();

        // Split complaint text across pages
        int index = 0;

        // Example: for a 500-character complaint, end starts at 230; if the last space at or
        // before 230 is at 225, page one is characters 0 to 225, trimmed, and the next page starts
        // at 226 after the space is skipped.
        while (index < complaint.length()) {
            int end = Math.min(index + CHARS_PER_PAGE, complaint.length());

            // Avoid breaking words in the middle
            if (end < complaint.length()) {
                int lastSpace = complaint.lastIndexOf(' ', end);
                // The space must lie after the page start; otherwise a run of 230 or more
                // non-space characters is cut at exactly 230.
                if (lastSpace > index) {
                    end = lastSpace;
                }
            }

            String pageText = complaint.substring(index, end).trim();
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(pageText))));
            index = end;

            // Skip leading whitespace for next page
            while (index < complaint.length() && Character.isWhitespace(complaint.charAt(index))) {
                index++;
            }
        }

        // Closing instructions page
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237113_("To send companion back (mark issue as solved), make them follow and then unfollow you. For instance with the scepter.")
        )));

        tag.m_128365_("pages", pages);
        book.m_41751_(tag);

        return book;
    }

    public String getComplaintReason() {
        return complaintReason;
    }

}
