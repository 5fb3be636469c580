/*
 * Keeps the list of standard blueprints that ship as .nbt files under blueprints/ in the ccm
 * namespace, and rebuilds it on every resource reload. The reload listener first collects and
 * parses the files, then publishes them as one immutable list that all() hands out. Until the
 * first reload finishes, all() returns an empty list.
 */
package com.ixmevex.ccm.architect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

public final class StandardBlueprints {

  /**
   * Volatile because the reload listener swaps in a new list while other code may be reading it,
   * so readers see either the old list or the new one whole.
   */
  private static volatile List<PortfolioEntry> all = Collections.emptyList();

  private StandardBlueprints() { }

  public static List<PortfolioEntry> all() { return all; }

  public static final SimplePreparableReloadListener<List<PortfolioEntry>> RELOAD_LISTENER =
      new SimplePreparableReloadListener<>() {

        // Preparation step of the reload, which may run off the main thread, so it builds only a
        // local list and touches no shared state; files that fail to parse are logged and skipped.
        @Override
        @NotNull
        protected List<PortfolioEntry> m_5944_(ResourceManager manager, @NotNull ProfilerFiller profiler) {
          List<PortfolioEntry> loaded = new ArrayList<>();
          Map<ResourceLocation, Resource> resources = manager.m_214159_(
              "blueprints", loc -> loc.m_135815_().endsWith(".nbt"));
          for (ResourceLocation location : resources.keySet()) {
            // Only blueprints shipped in this mod's own namespace count as standard ones
            if (!location.m_135827_().equals("ccm")) continue;
            BlueprintFileIO.loadFromResource(manager, location).ifPresentOrElse(
                loaded::add,
                () -> LoggerFactory.getLogger("ccm")
                    .warn("Failed to load standard blueprint: {}", location));
          }
          return loaded;
        }

        @Override
        protected void m_5787_(List<PortfolioEntry> loaded, ResourceManager manager, ProfilerFiller profiler) {
          // Copying makes the published list unmodifiable, so callers of all() cannot change the
          // shared snapshot.
          all = List.copyOf(loaded);
          LoggerFactory.getLogger("ccm")
              .info("Loaded {} standard blueprint(s)", all.size());
        }
      };
}
