/*
 * STAND-IN for the flinc ride-sharing SDK's user ratings (org.flinc.base.data), which no registry
 * serves.
 */
package org.flinc.base.data;

public class FlincUserStatistics {

    private int numRatingsPositive;
    private int numRatingsNegative;

    public int getNumRatingsPositive() {
        return numRatingsPositive;
    }

    public int getNumRatingsNegative() {
        return numRatingsNegative;
    }
}
