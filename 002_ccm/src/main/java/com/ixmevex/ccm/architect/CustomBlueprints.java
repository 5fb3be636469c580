package com.ixmevex.ccm.architect;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.nbt.NbtIo;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Custom (player-made) blueprints: the {@code .nbt} files in {@code <config>/ccm/blueprints/},
 * the folder whose export/ and import/ subfolders PortfolioItem writes to and reads from.
 * Checked when the server starts, so broken files show up in the log.
 */
public final class CustomBlueprints {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final Path BLUEPRINT_DIR = FMLPaths.CONFIGDIR.get().resolve("ccm").resolve("blueprints");

  private CustomBlueprints() { }

  /** Re-scans the blueprint folder (creating it if missing) and logs what it holds. */
  public static void reload() {
    int loaded = 0;
    try {
      Files.createDirectories(BLUEPRINT_DIR);
      try (Stream<Path> files = Files.list(BLUEPRINT_DIR)) {
        for (Path path : files.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".nbt")).sorted().toList()) {
          try {
            if (PortfolioEntry.fromTag(NbtIo.m_128937_(path.toFile())).isPresent()) {
              loaded++;
            } else {
              LOGGER.warn("Failed to parse custom blueprint {}", path);
            }
          } catch (IOException e) {
            LOGGER.warn("Could not read custom blueprint {}: {}", path, e.getMessage());
          }
        }
      }
    } catch (IOException e) {
      LOGGER.warn("Could not scan custom blueprint folder {}: {}", BLUEPRINT_DIR, e.getMessage());
    }
    LOGGER.info("Loaded {} custom blueprint(s) from {}", loaded, BLUEPRINT_DIR);
  }
}
