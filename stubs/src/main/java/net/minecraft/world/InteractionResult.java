// Stand-in for Minecraft's InteractionResult (the host): only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** consumesAction() */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }

    /** sidedSuccess(isClientSide): SUCCESS on the client, CONSUME on the server */
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
