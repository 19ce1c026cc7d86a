// Stand-in for the Play Games Services v2 SDK (not served here): LeaderboardsClient. Scores are kept
// in memory, the player's best (highest) per leaderboard; a score submitted before sign-in is dropped.
// The leaderboard screen is a real Intent. Logged under tag "PlayGames".
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** Action of the Intent that shows one leaderboard. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** Intent extras: the leaderboard id, and the player's best score there (absent without one). */
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_BEST_SCORE = "bestScore";

    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    private static synchronized Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    public void submitScore(String leaderboardId, long score) {
        if (!GamesSignInClient.isSignedIn() || TextUtils.isEmpty(leaderboardId)) {
            Log.w(PlayGamesSdk.TAG, "submitScore dropped (not signed in or no id): " + leaderboardId + " " + score);
            return;
        }
        Long best;
        synchronized (LeaderboardsClient.class) {
            best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                best = score;
                bestScores.put(leaderboardId, score);
            }
        }
        Log.i(PlayGamesSdk.TAG, "submitScore: " + leaderboardId + " " + score + " (best " + best + ")");
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!GamesSignInClient.isSignedIn()) {
            return PlayGames.signInRequired("getLeaderboardIntent");
        }
        if (TextUtils.isEmpty(leaderboardId)) {
            return PlayGames.failure(CommonStatusCodes.DEVELOPER_ERROR, "getLeaderboardIntent: no leaderboard id");
        }
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Long best = getBestScore(leaderboardId);
        if (best != null) {
            intent.putExtra(EXTRA_BEST_SCORE, best.longValue());
        }
        Log.i(PlayGamesSdk.TAG, "getLeaderboardIntent: " + leaderboardId + " best " + best);
        return Tasks.forResult(intent);
    }

    static synchronized void clear() {
        bestScores.clear();
    }
}
