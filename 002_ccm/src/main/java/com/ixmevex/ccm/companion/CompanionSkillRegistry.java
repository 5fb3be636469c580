/*
 * Maps lower-case skill names to getter/setter pairs on CompanionPlayer, filled once by the static
 * block. Callers look a skill up case-insensitively with get, or walk all of them in registration
 * order.
 */
package com.ixmevex.ccm.companion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

/**
 * Name -> getter/setter table of the companion's skills, used by the /companion getSkills and addSkill commands.
 */
public class CompanionSkillRegistry {

    /**
     * Reads and writes one int skill, so a command can act on any skill by its name without
     * branching per skill.
     */
    public record Accessor(ToIntFunction<CompanionPlayer> getter, ObjIntConsumer<CompanionPlayer> setter) {}

    /**
     * A LinkedHashMap keeps insertion order, so all() lists the skills in the order registered
     * below.
     */
    private static final Map<String, Accessor> SKILLS = new LinkedHashMap<>();

    static {
        // Keys must be lower case: get lower-cases its argument before the lookup, so an
        // upper-case key here could never be found.
        register("delivery", CompanionPlayer::getSkillDelivery, CompanionPlayer::setSkillDelivery);
        register("cropfarmer", CompanionPlayer::getSkillCropfarmer, CompanionPlayer::setSkillCropfarmer);
        register("lumberjack", CompanionPlayer::getSkillLumberjack, CompanionPlayer::setSkillLumberjack);
        register("archery", CompanionPlayer::getSkill_archery, CompanionPlayer::setSkill_archery);
        register("crossbow", CompanionPlayer::getSkill_crossbow, CompanionPlayer::setSkill_crossbow);
        register("riding", CompanionPlayer::getSkill_riding, CompanionPlayer::setSkill_riding);
        register("lancing", CompanionPlayer::getSkill_lancing, CompanionPlayer::setSkill_lancing);
        register("bard", CompanionPlayer::getSkill_bard, CompanionPlayer::setSkill_bard);
        register("chef", CompanionPlayer::getSkill_chef, CompanionPlayer::setSkill_chef);
        register("mining", CompanionPlayer::getSkillMining, CompanionPlayer::setSkillMining);
        register("digging", CompanionPlayer::getSkillDigging, CompanionPlayer::setSkillDigging);
        register("repair", CompanionPlayer::getSkillRepair, CompanionPlayer::setSkillRepair);
    }

    private static void register(String name, ToIntFunction<CompanionPlayer> getter, ObjIntConsumer<CompanionPlayer> setter) {
        // Registering a name a second time would replace the earlier accessor.
        SKILLS.put(name, new Accessor(getter, setter));
    }

    public static Map<String, Accessor> all() {
        // Read-only view of the live map, so callers can't add or remove skills.
        return Collections.unmodifiableMap(SKILLS);
    }

    public static Accessor get(String name) {
        // Null for a null name or an unknown skill; for example "Mining" becomes "mining" and
        // finds the mining accessor.
        return name == null ? null : SKILLS.get(name.toLowerCase(Locale.ROOT));
    }

    private CompanionSkillRegistry() {}
}
