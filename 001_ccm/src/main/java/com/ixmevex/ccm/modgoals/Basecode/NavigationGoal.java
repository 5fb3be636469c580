package com.ixmevex.ccm.modgoals.Basecode;

/**
 * Marker interface for any goal that *drives* navigation/movement.
 *
 * Purely for tagging and bookkeeping.
 */
public interface NavigationGoal {
}
