// Stand-in for the Play Games Services v2 SDK (not served here): PlayerStats, the player's play
// statistics as PlayerStatsClient computes them from the kept sessions (UNSET_VALUE when unknown).
package com.google.android.gms.games.stats;

/**
 * A concrete class with two values here; the SDK's PlayerStats is an interface with many more
 * statistics.
 */
public class PlayerStats {
    public static final int UNSET_VALUE = -1;

    private final int daysSinceLastPlayed;
    private final int numberOfSessions;

    public PlayerStats(int daysSinceLastPlayed, int numberOfSessions) {
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.numberOfSessions = numberOfSessions;
    }

    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    @Override
    public String toString() {
        return "PlayerStats{daysSinceLastPlayed=" + daysSinceLastPlayed + ", numberOfSessions=" + numberOfSessions + "}";
    }
}
