// Stand-in for the Play Games Services v2 SDK (not served here): GamesSignInClient. No Google account:
// the player is authenticated only after signIn(); isAuthenticated answers false until then. Each
// answer that finds the player connected starts a play session (PlayerStatsClient reads them).
// Answers are completed Tasks (play-services-tasks); logged under tag "PlayGames".
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GamesSignInClient {
    private static boolean signedIn;
    private static final List<Long> sessionStarts = new ArrayList<>();

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        boolean authenticated;
        synchronized (GamesSignInClient.class) {
            authenticated = signedIn;
            if (authenticated) {
                sessionStarts.add(System.currentTimeMillis());
            }
        }
        Log.i(PlayGamesSdk.TAG, "isAuthenticated: " + authenticated);
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (GamesSignInClient.class) {
            // Always succeeds at once with no account or sign-in screen, unlike the SDK, where
            // sign-in shows a screen and can fail or be cancelled.
            signedIn = true;
            sessionStarts.add(System.currentTimeMillis());
        }
        Log.i(PlayGamesSdk.TAG, "signIn: signed in");
        return Tasks.forResult(new AuthenticationResult(true));
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    /** Start times of the player's sessions, oldest first. */
    static synchronized List<Long> sessionStarts() {
        return new ArrayList<>(sessionStarts);
    }

    static synchronized void clear() {
        signedIn = false;
        sessionStarts.clear();
    }
}
