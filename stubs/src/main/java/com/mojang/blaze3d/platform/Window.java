// Stand-in for Mojang's Window (the host): only the members this mod calls.
package com.mojang.blaze3d.platform;

/** No real window: an 854x480 frame at GUI scale 2. */
public class Window {
    public int width = 854;
    public int height = 480;
    public int guiScale = 2;

    /** getWindow(): the GLFW handle (none here). */
    public long m_85439_() { return 0L; }

    /** getGuiScaledWidth() */
    public int m_85445_() { return width / guiScale; }

    /** getGuiScaledHeight() */
    public int m_85446_() { return height / guiScale; }

    public int getGuiScaledWidth() { return m_85445_(); }
}
