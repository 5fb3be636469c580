// Stand-in for Minecraft's SaplingBlock (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SaplingBlock extends Block {
    public SaplingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
