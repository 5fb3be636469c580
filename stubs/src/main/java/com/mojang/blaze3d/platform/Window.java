// Stand-in for Mojang's Window (the host): only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;

/**
 * The game's window: a real GLFW window, made on GLFW's null platform (no client API, hidden), 854x480 at GUI
 * scale 2. The null platform takes no input from a device, so the window keeps what the keyboard holds down.
 */
public class Window {
    private static final Map<Long, Window> OPEN = new HashMap<>();

    public int width = 854;
    public int height = 480;
    public int guiScale = 2;

    private final long handle;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window(String title) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: " + glfwError());
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW made no window: " + glfwError());
        OPEN.put(handle, this);
    }

    private static String glfwError() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer description = stack.mallocPointer(1);
            int code = GLFW.glfwGetError(description);
            return code == GLFW.GLFW_NO_ERROR ? "no error reported" : code + " " + description.getStringUTF8(0);
        }
    }

    /** getWindow(): the GLFW handle. */
    public long m_85439_() { return handle; }

    /** getGuiScaledWidth() */
    public int m_85445_() { return width / guiScale; }

    /** getGuiScaledHeight() */
    public int m_85446_() { return height / guiScale; }

    public int getGuiScaledWidth() { return m_85445_(); }

    /** The keyboard's report, before its key callback runs: key (a GLFW key code) pressed or released. */
    public void keyboard(int key, int action) {
        if (action == GLFW.GLFW_RELEASE) keysDown.remove(key);
        else keysDown.add(key);
    }

    /** Whether the keyboard holds key down in the window with that handle (false for any other handle). */
    static boolean isKeyDown(long handle, int key) {
        Window window = OPEN.get(handle);
        return window != null && window.keysDown.contains(key);
    }
}
