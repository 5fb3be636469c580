/*
 * Backs a container menu for planning a tournament on a scroll item, tied to one player and
 * holding the scroll's item stack. The schedule lives in the stack's tag as a "Schedule" list of
 * compound entries, each with a "Day" number and a "Type" game-type name. A static helper appends
 * the next day's entry to the stack in a server player's main hand, while an instance method
 * overwrites one day's entry in the menu's own stack.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.jousting.Tournament;
import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class TournamentPlanningMenu extends AbstractContainerMenu {
    public static MenuType<TournamentPlanningMenu> TYPE = null;
    private final Player player;
    private final ItemStack scrollStack;
    public TournamentPlanningMenu(int id, Inventory inv, ItemStack scrollStack) {
        super(MenuRegistry.TOURNAMENT_MENU.get(), id);
        this.player = inv.f_35978_;
        this.scrollStack = scrollStack.m_41777_();
    }
    /**
     * Builds the menu from a stack read out of the buffer and hands it to the other constructor.
     */
    public TournamentPlanningMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.m_130267_());
    }

    @Override
    public ItemStack m_7648_(@NotNull Player player, int index) {
        return null;
    }

    @Override
    public boolean m_6875_(@NotNull Player playerToTry) {
        // This is an identity comparison, so the menu stays valid only for the exact player object
        // it was opened with.
        return playerToTry == player;
    }

    public ItemStack getScrollStack() {
        return scrollStack;
    }

    public static void appendPlannedGameTypeToStack(ServerPlayer sender, int gametypeOrdinal) {
        // The scroll being planned is the item in the sender's main hand
        ItemStack stack = sender.m_21205_();
        if (stack == null || stack.m_41619_()) {
            return; // No valid stack
        }
        Tournament.TourneyGameTypes[] gameTypes = Tournament.TourneyGameTypes.values();
        // Ordinals outside the enum's range are silently ignored and leave the tag unchanged;
        // with, say, four game types, only 0 to 3 are accepted.
        if (gametypeOrdinal < 0 || gametypeOrdinal >= gameTypes.length) {
            return; // Unknown game type
        }
        CompoundTag tag = stack.m_41784_();
        // 9 = list tag, 10 = compound tag
        ListTag schedule = tag.m_128425_("Schedule", 9) ? tag.m_128437_("Schedule", 10) : new ListTag();
        CompoundTag entry = new CompoundTag();
        // Days are numbered from 1 by list position, so a schedule already holding two entries
        // gets Day 3.
        entry.m_128405_("Day", schedule.size() + 1);
        entry.m_128359_("Type", gameTypes[gametypeOrdinal].name());
        schedule.add(entry);
        tag.m_128365_("Schedule", schedule);
        stack.m_41751_(tag);
    }
    /**
     * Pads the list to seven empty compounds, then replaces position day - 1. The day must be at
     * least 1 and no larger than the list's size, or set throws IndexOutOfBoundsException. For day
     * 3, index 2 is overwritten.
     */
    public void setScheduleEntry(int day, Tournament.TourneyGameTypes type) {
        CompoundTag tag = scrollStack.m_41784_();
        ListTag scheduleList = tag.m_128437_("Schedule", 10);

        // Ensure the schedule list has enough entries for the days
        while (scheduleList.size() < 7) {
            scheduleList.add(new CompoundTag());
        }

        // Set the day and type in the schedule
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("Day", day);
        entry.m_128359_("Type", type.name());

        // Set the entry at the position corresponding to the selected day (day-1 since the list is 0-indexed)
        scheduleList.set(day - 1, entry);
        // The padded and updated list is stored back under "Schedule".
        tag.m_128365_("Schedule", scheduleList);
    }
}
