/*
 * Persists one boolean under the key "Enabled". get hands load and the no-argument constructor to
 * m_164861_ under ID. setEnabled calls m_77762_ only when the value actually changes, and m_7176_
 * writes the value back into the given tag.
 */
package com.ixmevex.ccm.music;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level toggle for whether custom music (uploaded tracks) may be played
 * at all. Stored in the overworld's SavedData. Defaults to enabled.
 */
public class CustomMusicSettings extends SavedData {
    public static final String ID = "ccm_custom_music_settings";
    private boolean enabled = true;

    public static CustomMusicSettings get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                CustomMusicSettings::load,
                CustomMusicSettings::new,
                ID);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        if (this.enabled != value) {
            this.enabled = value;
            m_77762_(); // mark dirty
        }
    }

    public static CustomMusicSettings load(CompoundTag tag) {
        CustomMusicSettings settings = new CustomMusicSettings();
        // If m_128441_ reports false for "Enabled", the setting stays true; otherwise it takes the
        // value from m_128471_.
        settings.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        return settings;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        return tag;
    }
}
