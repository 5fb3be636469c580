// Stand-in for Minecraft's BlockStateProperties (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** AGE_7 */
    public static final IntegerProperty f_61409_ = new IntegerProperty("age", 0, 7);
    /** OPEN */
    public static final BooleanProperty f_61446_ = new BooleanProperty("open");
}
