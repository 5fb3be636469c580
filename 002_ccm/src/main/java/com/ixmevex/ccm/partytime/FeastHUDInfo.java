/*
 * Immutable pair holding a zero-based feast day index and days remaining.
 */
package com.ixmevex.ccm.partytime;

public record FeastHUDInfo(int dayNumber, int daysLeft) {

}
