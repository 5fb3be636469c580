// Stand-in for Minecraft's NbtUtils (the host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockPos(BlockPos): {X, Y, Z} */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    /** readBlockPos(CompoundTag) */
    public static BlockPos m_129239_(CompoundTag t) {
        return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }

    /** createUUID(UUID) */
    public static IntArrayTag m_129226_(UUID id) { return new IntArrayTag(UUIDUtil.m_235881_(id)); }

    /** loadUUID(Tag): throws unless the tag is four ints */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.data.length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of length 4, but found " + tag);
        return UUIDUtil.m_235885_(a.data);
    }

    /** writeBlockState(BlockState): {Name, Properties} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        ResourceLocation name = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        t.m_128359_("Name", name == null ? "minecraft:air" : name.toString());
        if (!state.m_61147_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Property<?> p : state.m_61147_()) props.m_128359_(p.m_61708_(), valueName(state.m_61143_(p)));
            t.m_128365_("Properties", props);
        }
        return t;
    }

    /** readBlockState(HolderGetter, CompoundTag): the named block's default state with the stored property values; null for an unknown block */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        ResourceLocation name = ResourceLocation.m_135820_(t.m_128461_("Name"));
        Block block = name != null && blocks instanceof Registry<Block> r ? r.m_7745_(name) : null;
        // Minecraft returns air's default state when the name is missing or unknown. This stub
        // returns null, and it finds blocks only through a getter that is a Registry.
        if (block == null) return null;
        BlockState state = block.m_49966_();
        CompoundTag props = t.m_128469_("Properties");
        for (Property p : state.m_61147_()) {
            if (!props.m_128425_(p.m_61708_(), Tag.TAG_STRING)) continue;
            String stored = props.m_128461_(p.m_61708_());
            for (Object v : p.getPossibleValues())
                if (valueName((Comparable<?>) v).equals(stored)) state = state.m_61124_(p, (Comparable) v);
        }
        return state;
    }

    private static String valueName(Comparable<?> v) {
        // Minecraft names a value with Property.getName, which for enum properties is the
        // serialized name. The lower-cased toString used here can differ from it.
        return v instanceof Enum<?> e ? e.toString().toLowerCase(java.util.Locale.ROOT) : String.valueOf(v);
    }
}
