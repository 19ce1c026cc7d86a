// Stand-in for the Play Games Services v2 SDK (not served here): LeaderboardsClient. Scores are
// logged; a score submitted before sign-in is dropped. The leaderboard screen is a real Intent.
// Logged under tag "PlayGames".
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    /** Action of the Intent that shows one leaderboard. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** Intent extra: the leaderboard id. */
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        if (!GamesSignInClient.isSignedIn() || TextUtils.isEmpty(leaderboardId)) {
            Log.w(PlayGamesSdk.TAG, "submitScore dropped (not signed in or no id): " + leaderboardId + " " + score);
            return;
        }
        // The score is only logged and not stored, unlike the service, which records it on the
        // leaderboard.
        Log.i(PlayGamesSdk.TAG, "submitScore: " + leaderboardId + " " + score);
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
        Log.i(PlayGamesSdk.TAG, "getLeaderboardIntent: " + leaderboardId);
        return Tasks.forResult(intent);
    }
}
