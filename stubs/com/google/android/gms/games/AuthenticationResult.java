// Stand-in for the Play Games Services v2 SDK (not served here): AuthenticationResult, whether the
// player is authenticated, as GamesSignInClient answers it.
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String toString() {
        return "AuthenticationResult{authenticated=" + authenticated + "}";
    }
}
