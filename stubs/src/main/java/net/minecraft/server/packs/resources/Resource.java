// Stand-in for Minecraft's Resource (the host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A file of a resource or data pack (here: of the classpath). */
public class Resource {
    private final URL url;

    public Resource(URL url) { this.url = url; }

    /** open() */
    public InputStream m_215507_() throws IOException { return url.openStream(); }
}
