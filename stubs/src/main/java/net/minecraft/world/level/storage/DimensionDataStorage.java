// Stand-in for Minecraft's DimensionDataStorage (the host): only the members this mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A level's saved data, one instance per name, written to its folder as name.dat on save. A start is a new
 * world each time: no file is there to read, so new data comes from the factory.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new TreeMap<>();
    private final Supplier<File> folder;

    public DimensionDataStorage(Supplier<File> folder) {
        this.folder = folder;
    }

    /** computeIfAbsent(loader, factory, name) */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> factory.get());
    }

    /** save(): each changed one is written; returns the names written (none where the level has no folder). */
    public List<String> m_78151_() {
        List<String> written = new ArrayList<>();
        File dir = folder.get();
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) return written;
        cache.forEach((name, data) -> {
            if (data.m_77757_(new File(dir, name + ".dat"))) written.add(name);
        });
        return written;
    }
}
