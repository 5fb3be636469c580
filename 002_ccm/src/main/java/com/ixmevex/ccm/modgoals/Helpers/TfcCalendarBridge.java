package com.ixmevex.ccm.modgoals.Helpers;

import java.lang.reflect.Method;

import net.minecraft.world.level.Level;

/**
 * Bridge between CCM's ModGoal / debug-GUI systems and TerraFirmaCraft's
 * {@link net.dries007.tfc.util.calendar.Calendar}.
 *
 * <h2>Reflection boundary</h2>
 * TFC classes are never imported, referenced, or linked at the bytecode level
 * by CCM. Every call goes through {@link Class#forName} + {@link java.lang.reflect}.
 * If TFC is absent, {@link #isTfcAvailable()} returns false and every public
 * method fails safely — no {@link NoClassDefFoundError} ever propagates.
 *
 * <h2>Vanilla fallback</h2>
 * If {@link #isTfcAvailable()} returns false, callers should fall back to
 * vanilla Minecraft {@code level.setDayTime()} / {@code getDayTime()}.
 *
 * <h2>TFC Calendar API used</h2>
 * <pre>
 * Calendars.get(Level)                       → Calendar
 * Calendar.getCalendarMonthOfYear()          → Month (enum)
 * Calendar.getCalendarTicks()                → long
 * Calendar.getCalendarTicksInYear()          → long
 * Calendar.getCalendarTicksInMonth()         → long
 * Calendar.getTotalCalendarYears()           → long
 * Calendar.setTimeFromCalendarTime(long)     → void
 * </pre>
 */
public final class TfcCalendarBridge {

    private TfcCalendarBridge() {}

    private static final boolean DEBUG = true;
    private static final long TICKS_IN_DAY = 24000L;

    // ── Availability probe ────────────────────────────────────────────────

    private static Boolean tfcAvailable = null;

    public static boolean isTfcAvailable() {
        if (tfcAvailable == null) {
            try {
                Class.forName("net.dries007.tfc.util.calendar.Calendars");
                tfcAvailable = true;
                System.out.println("[TfcCalendarBridge] TFC detected — calendar bridge active.");
            } catch (ClassNotFoundException e) {
                tfcAvailable = false;
                System.out.println("[TfcCalendarBridge] TFC not installed — calendar bridge disabled.");
            }
        }
        return tfcAvailable;
    }

    // ── Seasons ───────────────────────────────────────────────────────────

    /**
     * Snapshot of the current season at a given level.
     *
     * @param monthName  The TFC {@code Month} enum name, e.g. {@code "APRIL"}.
     * @param monthIndex 0-based ordinal of the TFC month enum.
     * @param season     Coarse season bucket: {@code "Spring"}, {@code "Summer"},
     *                   {@code "Fall"}, {@code "Winter"} or {@code "Unknown"}.
     */
    public record SeasonInfo(String monthName, int monthIndex, String season) {}

    /**
     * Returns the current season/month at {@code level}, or {@code null} if TFC is absent
     * or the calendar lookup fails.
     *
     * <p>The {@code season} bucket is derived from the month name via {@link #monthToSeason}.
     */
    public static SeasonInfo getCurrentSeason(Level level) {
        if (!isTfcAvailable()) return null;
        try {
            Object calendar = getCalendarInstance(level);
            Object month = invoke(calendar, "getCalendarMonthOfYear");

            // Month is an enum — call .name() and .ordinal() dynamically.
            String monthName = ((Enum<?>) month).name();
            int monthIndex   = ((Enum<?>) month).ordinal();

            return new SeasonInfo(monthName, monthIndex, monthToSeason(monthName));
        } catch (Throwable t) {
            logFail("getCurrentSeason", t);
            return null;
        }
    }

    /**
     * Advances the calendar at {@code level} by {@code months} months.
     *
     * @return true on success.
     */
    public static boolean addMonths(Level level, int months) {
        try {
            Object calendar = getCalendarInstance(level);
            long current          = (long) invoke(calendar, "getCalendarTicks");
            long ticksPerMonth    = (long) invoke(calendar, "getCalendarTicksInMonth");
            long newCalendarTicks = current + (long) months * ticksPerMonth;
            invoke(calendar, "setTimeFromCalendarTime",
                    new Class<?>[]{long.class}, newCalendarTicks);
            return true;
        } catch (Throwable t) {
            logFail("addMonths", t);
            return false;
        }
    }

    /**
     * Advances the calendar by exactly {@code weeks × 7} in-game days.
     *
     * @return true on success.
     */
    public static boolean addWeeks(Level level, int weeks) {
        try {
            Object calendar = getCalendarInstance(level);
            long current          = (long) invoke(calendar, "getCalendarTicks");
            long ticksPerDay      = TICKS_IN_DAY;
            long newCalendarTicks = current + (long) weeks * 7L * ticksPerDay;
            invoke(calendar, "setTimeFromCalendarTime",
                    new Class<?>[]{long.class}, newCalendarTicks);
            return true;
        } catch (Throwable t) {
            logFail("addWeeks", t);
            return false;
        }
    }

    /**
     * Sets the calendar either to a raw calendar tick value or to the start of the
     * named TFC Month in the current year. Month names are accepted in any case
     * (e.g. "APRIL" or "April").
     *
     * @return true on success.
     */
    public static boolean setSeason(Level level, String value) {
        try {
            Object calendar = getCalendarInstance(level);
            // Try parsing as a raw tick value first, fall back to month-name.
            try {
                long rawTicks = Long.parseLong(value);
                invoke(calendar, "setTimeFromCalendarTime",
                        new Class<?>[]{long.class}, rawTicks);
                return true;
            } catch (NumberFormatException ignored) {
                // fall through to month-name handling
            }

            Class<?> monthClass = Class.forName("net.dries007.tfc.util.calendar.Month");
            Object targetMonth;
            try {
                @SuppressWarnings({"unchecked", "rawtypes"})
                Object m = Enum.valueOf((Class<Enum>) monthClass, value.toUpperCase());
                targetMonth = m;
            } catch (IllegalArgumentException ignored) {
                System.out.println("[TfcCalendarBridge] Unknown month name: " + value);
                return false;
            }

            int targetMonthIndex  = ((Enum<?>) targetMonth).ordinal();
            long ticksPerYear     = (long) invoke(calendar, "getCalendarTicksInYear");
            long ticksPerMonth    = (long) invoke(calendar, "getCalendarTicksInMonth");
            long currentYears     = (long) invoke(calendar, "getTotalCalendarYears");
            long newCalendarTicks = currentYears * ticksPerYear + targetMonthIndex * ticksPerMonth;
            invoke(calendar, "setTimeFromCalendarTime",
                    new Class<?>[]{long.class}, newCalendarTicks);
            return true;
        } catch (Throwable t) {
            logFail("setSeason", t);
            return false;
        }
    }

    // ── Internal: calendar instance ───────────────────────────────────────

    /**
     * Obtains the {@code Calendar} for {@code level} via a one-argument
     * {@code Calendars.get(...)} whose parameter type accepts the level's class.
     */
    public static Object getCalendarInstance(Level level) throws Exception {
        Class<?> calendarsClass = Class.forName("net.dries007.tfc.util.calendar.Calendars");

        // Search for any public method named "get" taking a single parameter that accepts our level type.
        Method getMethod = null;
        for (Method m : calendarsClass.getMethods()) {
            if (m.getName().equals("get") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(level.getClass())) {
                getMethod = m;
                break;
            }
        }
        if (getMethod == null) {
            throw new NoSuchMethodException(
                    "No matching Calendars.get(...) found");
        }
        return getMethod.invoke(null, level);
    }

    // ── Invoke helpers ────────────────────────────────────────────────────

    /** Invokes {@code methodName()} on {@code target} with no arguments. */
    private static Object invoke(Object target, String methodName) throws Exception {
        return invoke(target, methodName, new Class<?>[0]);
    }

    /** Invokes {@code methodName(paramTypes)} on {@code target} with {@code args}. */
    private static Object invoke(Object target, String methodName,
                                  Class<?>[] paramTypes, Object... args) throws Exception {
        Method m = findMethod(target.getClass(), methodName, paramTypes);
        return m.invoke(target, args);
    }

    /**
     * Finds a public method by name + parameter types, falling back to
     * walking the class hierarchy for declared (non-public) methods.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes)
            throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            // Walk hierarchy with getDeclaredMethod (catches package-private / protected).
            Class<?> c = clazz;
            while (c != null) {
                try {
                    Method m = c.getDeclaredMethod(name, paramTypes);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                    c = c.getSuperclass();
                }
            }
            throw e;
        }
    }

    // ── Month → season mapping ────────────────────────────────────────────

    /**
     * Maps a TFC {@code Month} enum name to a coarse season bucket:
     * <ul>
     *   <li>Spring — March, April, May</li>
     *   <li>Summer — June, July, August</li>
     *   <li>Fall   — September, October, November</li>
     *   <li>Winter — December, January, February</li>
     * </ul>
     */
    private static String monthToSeason(String monthName) {
        switch (monthName) {
            case "MARCH":
            case "APRIL":
            case "MAY":
                return "Spring";
            case "JUNE":
            case "JULY":
            case "AUGUST":
                return "Summer";
            case "SEPTEMBER":
            case "OCTOBER":
            case "NOVEMBER":
                return "Fall";
            case "DECEMBER":
            case "JANUARY":
            case "FEBRUARY":
                return "Winter";
            default:
                return "Unknown";
        }
    }

    // ── Logging ───────────────────────────────────────────────────────────

    private static void logFail(String op, Throwable t) {
            System.out.println("[TfcCalendarBridge] " + op + " failed: " + t);
            t.printStackTrace();
    }
}
