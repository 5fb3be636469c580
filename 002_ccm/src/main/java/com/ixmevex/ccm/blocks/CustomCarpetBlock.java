/*
 * A carpet block whose drops are fixed in code rather than taken from a loot table.
 */
package com.ixmevex.ccm.blocks;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.NotNull;

public class CustomCarpetBlock extends CarpetBlock {
  public CustomCarpetBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  @NotNull
  public List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.@NotNull Builder builder) {
    // Creative-mode players get no drop; everyone else gets the block itself
    Entity entity = builder.m_287159_(LootContextParams.f_81455_);
    if (entity instanceof Player player && player.m_7500_()) {
      return Collections.emptyList();
    }
    return Collections.singletonList(new ItemStack(this));
  }
}
