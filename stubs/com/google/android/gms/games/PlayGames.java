// Stand-in for the Play Games Services v2 SDK (not served here): PlayGames, the client factory. The
// clients share one in-memory player (sign-in, sessions, achievements, leaderboard scores); getting a
// client before PlayGamesSdk.initialize throws, as the SDK requires initialize first.
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        checkInitialized();
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        checkInitialized();
        return new LeaderboardsClient();
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity) {
        checkInitialized();
        return new PlayerStatsClient();
    }

    /** Test hook: forgets the player (signed out, no sessions or achievements) and the SDK start. */
    public static void reset() {
        GamesSignInClient.clear();
        AchievementsClient.clear();
        PlayGamesSdk.clear();
        Log.i(PlayGamesSdk.TAG, "reset");
    }

    /** A failed Task carrying a real ApiException with the status code; logged. */
    static <T> Task<T> failure(int statusCode, String message) {
        Log.w(PlayGamesSdk.TAG, "failure " + CommonStatusCodes.getStatusCodeString(statusCode) + ": " + message);
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    /** The failure every player call answers before sign-in. */
    static <T> Task<T> signInRequired(String call) {
        return failure(CommonStatusCodes.SIGN_IN_REQUIRED, call + ": the player is not signed in");
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.isInitialized()) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }
}
