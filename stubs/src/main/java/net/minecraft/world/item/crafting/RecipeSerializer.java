// Stand-in for Minecraft's RecipeSerializer (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Reads a recipe from its data-pack json and moves it over the network. */
public interface RecipeSerializer<T extends Recipe<?>> {
    /** fromJson(id, json) */
    T m_6729_(ResourceLocation id, JsonObject json);

    /** fromNetwork(id, buf) */
    T m_8005_(ResourceLocation id, FriendlyByteBuf buf);

    /** toNetwork(buf, recipe) */
    void m_6178_(FriendlyByteBuf buf, T recipe);
}
