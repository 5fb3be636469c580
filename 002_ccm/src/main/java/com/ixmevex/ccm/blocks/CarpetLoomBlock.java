/*
 * Block that opens the carpet loom menu when right-clicked. Only the server side opens the screen,
 * and both sides report the click through a side-dependent result.
 */
package com.ixmevex.ccm.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/** The Carpet Loom: right-click opens the {@link CarpetLoomMenu}. */
public class CarpetLoomBlock extends Block {
  public CarpetLoomBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  @NotNull
  public InteractionResult m_6227_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
    // Opening goes through a ServerPlayer so NetworkHooks can tell the client to show the matching
    // screen. The title is a literal string, not a translation key.
    if (player instanceof ServerPlayer serverPlayer) {
      NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
          (id, inv, p) -> new CarpetLoomMenu(id, inv),
          Component.m_237113_("Carpet Loom")));
    }
    // The result is chosen from the level's client-side flag, so client and server each return the
    // success variant meant for their side.
    return InteractionResult.m_19078_(level.f_46443_);
  }
}
