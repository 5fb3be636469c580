// Stand-in for Minecraft's MultiPackResourceManager (the host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Resources under "assets/" (client) or "data/" (server) on the classpath: ROOT/namespace/path. */
public class MultiPackResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public MultiPackResourceManager(String root) {
        this.root = root;
        this.loader = MultiPackResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = loader.getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        // Entries are ordered by their "namespace:path" text here; the game's TreeMap uses
        // ResourceLocation's natural order, which compares path first.
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(root + "/") && !name.endsWith("/")) add(found, name.substring(root.length() + 1), path, filter);
                    }
                } else if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile)
                                .forEach(f -> add(found, dir.relativize(f).toString().replace('\\', '/'), path, filter));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** relative is "namespace/some/path". */
    private void add(Map<ResourceLocation, Resource> found, String relative, String path, Predicate<ResourceLocation> filter) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        String file = relative.substring(slash + 1);
        // A path ending in "/" is not rejected here, only looked for with a doubled slash; the
        // game throws IllegalArgumentException for it.
        if (!file.startsWith(path + "/")) return;
        ResourceLocation location = new ResourceLocation(relative.substring(0, slash), file);
        if (filter.test(location)) m_213713_(location).ifPresent(r -> found.put(location, r));
    }
}
