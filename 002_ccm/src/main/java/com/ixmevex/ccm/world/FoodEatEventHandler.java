package com.ixmevex.ccm.world;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class FoodEatEventHandler {

    @SubscribeEvent
    public void onFoodEaten(LivingEntityUseItemEvent.Finish event) {
        // Check if the item being used is food and finished eating
        if (!event.getItem().m_41614_()) {
            return;
        }

        // Get the food item that was eaten
        ItemStack eatenStack = event.getItem();

        // Check if the item has potion effects
        List<MobEffectInstance> effects = PotionUtils.m_43571_(eatenStack);

        // Apply effects to the entity that ate the food
        if (!effects.isEmpty()) {
            for (MobEffectInstance effect : effects) {
                // Apply the effect directly to the eating entity
                event.getEntity().m_7292_(new MobEffectInstance(effect));
            }
        }
    }
}
