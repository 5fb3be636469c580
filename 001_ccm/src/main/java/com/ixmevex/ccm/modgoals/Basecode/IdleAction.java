/*
 * A tick goal that also reports through getFinished whether it is done.
 */
package com.ixmevex.ccm.modgoals.Basecode;

public interface IdleAction extends ITickGoal {

    boolean getFinished();
}
