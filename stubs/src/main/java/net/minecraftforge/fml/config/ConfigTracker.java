// Stand-in for Forge's ConfigTracker (the host): the registered configs, loaded from their files (no line of the mod names it).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.loading.FMLPaths;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The mods' registered configs, by file name; each type is loaded from its folder when Forge loads it. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    /** A mod constructed again in the same process (the tests) registers its file again: the last one is kept. */
    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    public void trackConfig(ModConfig config) {
        configs.put(config.getFileName(), config);
    }

    /**
     * Reads each config of the type from its TOML file in the folder, copied first from the game's
     * {@code defaultconfigs/} where the folder has none (else made empty); the spec's values answer what is valid
     * in it and their defaults the rest, and the file is written back corrected, with the comments.
     */
    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : configs.values()) {
            if (config.getType() != type) continue;
            Path defaults = FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve(config.getFileName());
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            try (CommentedFileConfig file = CommentedFileConfig.builder(folder.resolve(config.getFileName()), TomlFormat.instance())
                    .onFileNotFound(Files.exists(defaults) ? FileNotFoundAction.copyData(defaults) : FileNotFoundAction.CREATE_EMPTY)
                    .preserveInsertionOrder().sync().build()) {
                file.load();
                config.getSpec().acceptConfig(file);
                file.save();
            }
        }
    }
}
