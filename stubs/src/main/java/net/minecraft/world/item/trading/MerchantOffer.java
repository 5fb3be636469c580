// Stand-in for Minecraft's MerchantOffer (the host): only the members this mod calls.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
