/*
 * Collects a one-letter group name from chat for a player whose item stack is waiting for one.
 * awaitGroup registers the stack under the player's UUID, onChat consumes that player's messages
 * until one is a single letter, and cancelPending drops the wait; chat from players with no
 * pending entry passes untouched.
 */
package com.ixmevex.ccm.walls;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class WallScrollGroupListener {

    /** player UUID → stack waiting for a group letter */
    private static final Map<UUID, ItemStack> PENDING = new HashMap<>();

    public static void awaitGroup(ServerPlayer player, ItemStack stack) {
        PENDING.put(player.m_20148_(), stack);
    }

    public static void cancelPending(ServerPlayer player) {
        PENDING.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        ItemStack stack = PENDING.get(player.m_20148_());
        if (stack == null) return;

        String msg = event.getMessage().getString().trim();
        if (msg.length() == 1 && Character.isLetter(msg.charAt(0))) {
            char letter = Character.toUpperCase(msg.charAt(0));
            // The letter is uppercased before being written, matching WallGroup's uppercase
            // letters.
            WallPositionData.withGroup(letter).toStack(stack);
            PENDING.remove(player.m_20148_());
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "§aGroup §b" + letter + " §aassigned! Right-click to start adding positions."));
        } else {
            // The entry stays pending and this message is hidden too, so each later chat line is
            // intercepted until a valid letter arrives or cancelPending runs.
            player.m_213846_(Component.m_237113_("§cInvalid — type a single letter A-Z."));
            event.setCanceled(true);
        }
    }
}
