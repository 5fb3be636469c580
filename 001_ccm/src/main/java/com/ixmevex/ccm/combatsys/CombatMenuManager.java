/*
 * Holds global combat-menu state: the open Category and the chosen UnitType, both static and
 * shared by all callers, starting at MAIN and INFANTRY.
 */
package com.ixmevex.ccm.combatsys;

public class CombatMenuManager {

    public enum Category {
        MAIN, POSITION, FORMATION, FIRE, TACTICAL, MOUNT, ATTACK_MODE
    }

    public enum UnitType {
        INFANTRY, ARCHERS, CAVALRY, HORSE_ARCHERS, ALL
    }

    private static Category state = Category.MAIN;
    private static UnitType unitType = UnitType.INFANTRY;

    public static Category getCategory() { return state; }
    public static UnitType getUnitType() { return unitType; }

    public static void enterCategory(Category c) {
        state = c;
    }

    public static void backToMain() {
        state = Category.MAIN;
    }

    public static void setUnitType(UnitType u) {
        unitType = u;
    }
}
