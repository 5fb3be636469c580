/*
 * Applies gate packets on the client. A hit either shows the gate's health in the action bar or,
 * if the gate was destroyed, removes its blocks and announces it; a clear packet only removes
 * blocks. Nothing happens without a loaded client level.
 */
package com.ixmevex.ccm.gates;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;

/**
 * Client-side handling of the gate packets: health display on hits, block removal when a gate is gone.
 */
public class ClientGateHandler {

    public static void onGateHit(GateHitPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        if (msg.destroyed) {
            clearBlocks(mc, msg.positions);
            mc.f_91074_.m_5661_(Component.m_237113_("§cGate destroyed!"), true);
            return;
        }

        // The percentage picks the colour: 45 of 100 gives 45, which is yellow. Above 60 is green,
        // 30 or less is red, and a max health of zero counts as 0%.
        int pct = msg.maxHealth > 0 ? (int) (msg.health / msg.maxHealth * 100) : 0;
        String color = pct > 60 ? "§a" : pct > 30 ? "§e" : "§c";
        mc.f_91074_.m_5661_(Component.m_237113_("Gate  " + color + (int) msg.health + " §7/ §f" + (int) msg.maxHealth), true);
    }

    public static void onGateClear(GateClearPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        clearBlocks(mc, msg.positions);
    }

    private static void clearBlocks(Minecraft mc, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            // Changes only the client's copy of each block to air.
            mc.f_91073_.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private ClientGateHandler() {}
}
