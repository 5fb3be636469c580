/*
 * Supplies movement input by polling six key bindings straight from the game window, not through
 * the mappings' own pressed state. The town screen installs it during setup and restores the
 * player's earlier input on close. The first two flags drive one axis and the next two drive the
 * other, while the sixth scales both.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.Input;

public class FreeMoveInput extends Input {
    private final Options options;

    public FreeMoveInput(Options options) {
        this.options = options;
    }

    @Override
    public void m_214106_(boolean isSneaking, float sneakingSpeed) {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();

        this.f_108568_ = rawDown(this.options.f_92085_, window);
        this.f_108569_ = rawDown(this.options.f_92087_, window);
        this.f_108570_ = rawDown(this.options.f_92086_, window);
        this.f_108571_ = rawDown(this.options.f_92088_, window);
        this.f_108572_ = rawDown(this.options.f_92089_, window);
        this.f_108573_ = rawDown(this.options.f_92090_, window);

        // Both axes restart from zero on each call, so opposite keys cancel: first and second held
        // gives 1 - 1 = 0, and first plus sixth gives 1 × 0.3 = 0.3. The method's parameters are
        // not read.
        this.f_108567_ = 0.0f;
        this.f_108566_  = 0.0f;

        if (this.f_108568_) this.f_108567_ += 1.0f;
        if (this.f_108569_) this.f_108567_ -= 1.0f;
        if (this.f_108570_) this.f_108566_  += 1.0f;
        if (this.f_108571_) this.f_108566_  -= 1.0f;

        if (this.f_108573_) {
            this.f_108567_ *= 0.3f;
            this.f_108566_ *= 0.3f;
        }
    }

    private static boolean rawDown(KeyMapping mapping, long window) {
        InputConstants.Key key = mapping.getKey();
        // Bindings on mouse buttons or scancodes always report not held.
        if (key.m_84868_() != InputConstants.Type.KEYSYM) return false;
        return InputConstants.m_84830_(window, key.m_84873_());
    }
}
