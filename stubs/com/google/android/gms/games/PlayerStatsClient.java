// Stand-in for the Play Games Services v2 SDK (not served here): PlayerStatsClient. The stats are
// computed from the sessions GamesSignInClient kept: the number of sessions, and the whole days since
// the session before the current one (-1 when there was none). Before sign-in it fails with a real
// ApiException (SIGN_IN_REQUIRED). Logged under tag "PlayGames".
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayerStatsClient {
    PlayerStatsClient() {
    }

    /**
     * forceReload is ignored and the numbers come from sessions kept in this process, not from the
     * service.
     */
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        if (!GamesSignInClient.isSignedIn()) {
            return PlayGames.signInRequired("loadPlayerStats");
        }
        List<Long> sessions = GamesSignInClient.sessionStarts();
        int days = PlayerStats.UNSET_VALUE;
        if (sessions.size() >= 2) {
            long previous = sessions.get(sessions.size() - 2);
            days = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - previous);
        }
        PlayerStats stats = new PlayerStats(days, sessions.size());
        Log.i(PlayGamesSdk.TAG, "loadPlayerStats(forceReload=" + forceReload + "): " + stats);
        return Tasks.forResult(new AnnotatedData<>(stats, false));
    }
}
