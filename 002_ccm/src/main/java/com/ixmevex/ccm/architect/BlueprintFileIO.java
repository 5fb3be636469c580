package com.ixmevex.ccm.architect;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

/**
 * Reads blueprint files: compressed NBT, one {@link PortfolioEntry} each, in the same
 * format that PortfolioItem exports.
 */
public final class BlueprintFileIO {
  private static final Logger LOGGER = LogUtils.getLogger();

  private BlueprintFileIO() { }

  /** Empty if the resource is missing, unreadable or not a blueprint. */
  public static Optional<PortfolioEntry> loadFromResource(ResourceManager manager, ResourceLocation location) {
    Optional<Resource> resource = manager.m_213713_(location);
    if (resource.isEmpty()) return Optional.empty();
    try (InputStream in = resource.get().m_215507_()) {
      return PortfolioEntry.fromTag(NbtIo.m_128939_(in));
    } catch (IOException e) {
      LOGGER.warn("Could not read blueprint {}: {}", location, e.getMessage());
      return Optional.empty();
    }
  }
}
