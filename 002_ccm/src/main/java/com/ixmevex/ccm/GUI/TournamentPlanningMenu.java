/*
 * Provides a container menu for one player around a scroll ItemStack, whose tag holds a "Schedule"
 * list of entries. Each entry has a Day number and a Type holding a TourneyGameTypes name.
 * appendPlannedGameTypeToStack adds the next day to the stack the sender holds, taken through
 * m_21205_. setScheduleEntry overwrites one day in the menu's own scrollStack instead.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.partytime.Tournament;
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


    /**
     * The given stack is stored through m_41777_, and later setScheduleEntry calls edit the stored
     * stack.
     */
    public TournamentPlanningMenu(int containerId, Inventory playerInventory, ItemStack scrollStack) {
        super(MenuRegistry.TOURNAMENT_MENU.get(), containerId);
        this.player = playerInventory.f_35978_;
        this.scrollStack = scrollStack.m_41777_();
    }

    /**
     * Builds the menu from a network buffer by reading the scroll stack from it.
     */
    public TournamentPlanningMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.m_130267_());
    }

    public ItemStack m_7648_(@NotNull Player player, int index) {
        return null;
    }

    /**
     * This uses reference equality, so only the same Player object that opened the menu passes.
     */
    public boolean m_6875_(@NotNull Player playerToTry) {
        return playerToTry == this.player;
    }

    public ItemStack getScrollStack() {
        return scrollStack;
    }

    public static void appendPlannedGameTypeToStack(ServerPlayer sender, int gametypeOrdinal) {
        Tournament.TourneyGameTypes[] gameTypes = Tournament.TourneyGameTypes.values();
        // An out-of-range ordinal, or a null or m_41619_ stack, returns without touching any tag.
        if (gametypeOrdinal < 0 || gametypeOrdinal >= gameTypes.length) return;
        ItemStack stack = sender.m_21205_();
        if (stack == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        ListTag list;
        if (tag.m_128425_("Schedule", 9)) {
            list = tag.m_128437_("Schedule", 10);
        } else {
            list = new ListTag();
        }
        CompoundTag entry = new CompoundTag();
        // Days are numbered from 1 in the order they are appended, so with two entries already
        // present the new one gets Day 3.
        entry.m_128405_("Day", list.size() + 1);
        entry.m_128359_("Type", gameTypes[gametypeOrdinal].name());
        list.add(entry);
        tag.m_128365_("Schedule", list);
        stack.m_41751_(tag);
    }
    public void setScheduleEntry(int day, Tournament.TourneyGameTypes type) {
        CompoundTag tag = scrollStack.m_41784_();
        net.minecraft.nbt.ListTag sched = tag.m_128437_("Schedule", 10);
        // The list is padded with empty compounds up to seven entries, so day must be between 1
        // and the list size, and padding entries have no Day or Type. For example, setting day 3
        // on an empty schedule leaves entries 1, 2 and 4 to 7 empty.
        while (sched.size() < 7) {
            CompoundTag e = new CompoundTag();
            sched.add(e);
        }
        net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
        entry.m_128405_("Day", day);
        entry.m_128359_("Type", type.name());
        sched.set(day - 1, entry);
        tag.m_128365_("Schedule", sched);
    }

}
