/*
 * Lets a companion eat or drink one item per run when hunger or thirst is below 6. shouldStart
 * needs that need plus a usable item in the food or water inventory; tick then eats the first
 * edible stack, or else drinks the first water potion and returns a glass bottle, and sets isDone
 * so shouldContinue ends the run. Food is checked first, so a companion that finds an edible stack
 * does not also drink in that run.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;

public class EatOrDrinkWaterAction extends PrioritizedGoal {
	/**
	 * Set only by tick to end the run; start and stop both reset it to false.
	 */
	private boolean isDone = false;
	
	private static final boolean DEBUG = false;
	private static void log(String fmt, Object... args) { }

	public EatOrDrinkWaterAction(int priority) {
		super(priority);
	}

    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return false;
		// The threshold 6 is repeated in tick, and both must match or the goal could start and
		// then consume nothing.
		boolean isHungry = companion.getHunger() < 6;
		boolean isThirsty = companion.getThirst() < 6;

		boolean hasFood = false;
		boolean hasWater = false;

		if (isHungry) {
			for (int i = 0; i < companion.getFoodInventory().m_6643_(); i++) {
				ItemStack stack = companion.getFoodInventory().m_8020_(i);
				if (!stack.m_41619_() && stack.m_41720_().m_41472_()) {
					hasFood = true;
					break;
				}
			}
		}

		if (isThirsty) {
			for (int i = 0; i < companion.getWaterInventory().m_6643_(); i++) {
				ItemStack stack = companion.getWaterInventory().m_8020_(i);
				if (!stack.m_41619_() && isDrinkable(stack)) {
					hasWater = true;
					log("hasWater: " + hasWater);
					break;
				}
			}
		}

		return (isHungry && hasFood) || (isThirsty && hasWater);
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		return !isDone;
	}

	@Override
	public void start(Mob mob) {
		isDone = false;
	}

	@Override
	public void stop(Mob mob) {
		isDone = false;
	}

	@Override
	public void tick(Mob mob) {
		if (!(mob instanceof CompanionPlayer companion)) return;
		
		if (companion.getHunger() < 6) {
		    for (int i = 0; i < companion.getFoodInventory().m_6643_(); i++) {
		        var stack = companion.getFoodInventory().m_8020_(i);
		        if (!stack.m_41619_() && stack.m_41720_().m_41472_()) {
		            FoodProperties foodProps = stack.getFoodProperties(null);
		            if (foodProps != null) {
		                // Hunger gained comes from the stack's FoodProperties, so it varies by
		                // food.
		                int hungerPerItem = foodProps.m_38744_();
		                // Without hands the method returns before isDone is set, so the goal stays
		                // active and retries next tick.
		                if (!requestUseHands(companion)) {
							return;
		                }
		                log("hunger before eating: " + companion.getHunger());
		                companion.increaseHunger(hungerPerItem);
		                log("hunger after eating: " + companion.getHunger());
		                stack.m_41774_(1);
		            }
		            // Also reached when the stack has no food properties, which ends the run
		            // without eating.
		            isDone = true;
		            return;
		        }
		    }
		}

		if (companion.getThirst() < 6) {
			for (int i = 0; i < companion.getWaterInventory().m_6643_(); i++) {
				var stack = companion.getWaterInventory().m_8020_(i);
				if (!stack.m_41619_() && isDrinkable(stack)) {
					if (!requestUseHands(companion)) {
						return;
					}
					stack.m_41774_(1);
					// The empty bottle goes into the water inventory only when drinking left it
					// empty; otherwise it is passed to the companion.
					if (companion.getWaterInventory().m_7983_()) {
						companion.getWaterInventory().m_19173_(new ItemStack(Items.f_42590_));
					} else {
						companion.m_19983_(new ItemStack(Items.f_42590_));
					}
					log("thirst before drinking: " + companion.getThirst());
					// Each drink adds a fixed 20 thirst, whatever the stack.
					companion.increaseThirst(20);
					log("thirst after drinking: " + companion.getThirst());
					isDone = true;
					return;
				}
			}
		}

		// Reached when no usable item remains, so the run still ends.
		isDone = true;
	}

	private boolean isDrinkable(ItemStack stack) {
		// Only a water potion counts; other potions are never drunk here.
		return stack.m_41720_() == Items.f_42589_ && PotionUtils.m_43579_(stack) == Potions.f_43599_;
	}
}
