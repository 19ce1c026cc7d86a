// Stand-in for the Play Games Services v2 SDK (not served here): AchievementsClient. Achievements are
// kept in memory: unlock marks one unlocked; increment adds steps and unlocks it once the total steps
// a test defined (setTotalSteps) are reached. Calls before sign-in fail with a real ApiException
// (SIGN_IN_REQUIRED); the achievements screen is a real Intent. Logged under tag "PlayGames".
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    /** Action of the Intent that shows the achievements screen. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Intent extra: the ids of the unlocked achievements. */
    public static final String EXTRA_UNLOCKED_IDS = "unlockedIds";

    private static final Map<String, Integer> totalSteps = new HashMap<>();
    private static final Map<String, Integer> currentSteps = new HashMap<>();
    private static final Map<String, Boolean> unlocked = new HashMap<>();

    AchievementsClient() {
    }

    /** Test hook: makes the achievement incremental, unlocking once its steps reach totalSteps. */
    public static synchronized void setTotalSteps(String achievementId, int steps) {
        totalSteps.put(achievementId, steps);
    }

    private static synchronized boolean isUnlocked(String achievementId) {
        return Boolean.TRUE.equals(unlocked.get(achievementId));
    }

    private static synchronized int getCurrentSteps(String achievementId) {
        Integer steps = currentSteps.get(achievementId);
        return steps == null ? 0 : steps;
    }

    public Task<Intent> getAchievementsIntent() {
        if (!GamesSignInClient.isSignedIn()) {
            return PlayGames.signInRequired("getAchievementsIntent");
        }
        ArrayList<String> ids = new ArrayList<>();
        synchronized (AchievementsClient.class) {
            for (Map.Entry<String, Boolean> entry : unlocked.entrySet()) {
                if (entry.getValue()) {
                    ids.add(entry.getKey());
                }
            }
        }
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putStringArrayListExtra(EXTRA_UNLOCKED_IDS, ids);
        Log.i(PlayGamesSdk.TAG, "getAchievementsIntent: unlocked " + ids);
        return Tasks.forResult(intent);
    }

    public Task<Void> unlockImmediate(String achievementId) {
        if (!GamesSignInClient.isSignedIn()) {
            return PlayGames.signInRequired("unlockImmediate");
        }
        if (TextUtils.isEmpty(achievementId)) {
            return PlayGames.failure(CommonStatusCodes.DEVELOPER_ERROR, "unlockImmediate: no achievement id");
        }
        synchronized (AchievementsClient.class) {
            // Kept only in static in-process maps shared by every client and lost when the process
            // ends, unlike Play Games, which keeps achievements per player on its servers.
            unlocked.put(achievementId, true);
        }
        Log.i(PlayGamesSdk.TAG, "unlockImmediate: " + achievementId + " unlocked");
        return Tasks.forResult(null);
    }

    /** Answers whether the achievement is unlocked after this increment. */
    public Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        if (!GamesSignInClient.isSignedIn()) {
            return PlayGames.signInRequired("incrementImmediate");
        }
        if (TextUtils.isEmpty(achievementId) || numSteps <= 0) {
            return PlayGames.failure(CommonStatusCodes.DEVELOPER_ERROR,
                    "incrementImmediate: bad achievement id or steps (" + achievementId + ", " + numSteps + ")");
        }
        boolean nowUnlocked;
        int steps;
        synchronized (AchievementsClient.class) {
            steps = getCurrentSteps(achievementId) + numSteps;
            Integer total = totalSteps.get(achievementId);
            // Any non-empty id is accepted here: an id never given setTotalSteps just gathers
            // steps and never unlocks, whereas the service rejects ids it does not know and
            // increments on achievements that are not incremental.
            if (total != null && steps >= total) {
                steps = total;
                unlocked.put(achievementId, true);
            }
            currentSteps.put(achievementId, steps);
            nowUnlocked = isUnlocked(achievementId);
        }
        Log.i(PlayGamesSdk.TAG, "incrementImmediate: " + achievementId + " +" + numSteps + " = " + steps
                + (nowUnlocked ? " (unlocked)" : ""));
        return Tasks.forResult(nowUnlocked);
    }

    static synchronized void clear() {
        totalSteps.clear();
        currentSteps.clear();
        unlocked.clear();
    }
}
