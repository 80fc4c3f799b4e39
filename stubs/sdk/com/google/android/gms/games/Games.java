/*
 * Stand-in for Google Play Games services (not rebuilt): the player's achievements and scores are
 * kept here in memory, and the screens are asked for with their intents.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final class Achievements {
        private static final Map<String, Integer> sSteps = new HashMap<String, Integer>();
        private static final Set<String> sUnlocked = new HashSet<String>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            Integer steps = sSteps.get(id);
            sSteps.put(id, (steps == null ? 0 : steps) + numSteps);
        }

        public static synchronized void unlock(GoogleApiClient client, String id) {
            sUnlocked.add(id);
        }

        /** For tests: the steps an incremental achievement has. */
        public static synchronized int getSteps(String id) {
            Integer steps = sSteps.get(id);
            return steps == null ? 0 : steps;
        }

        /** For tests: whether a standard achievement is unlocked. */
        public static synchronized boolean isUnlocked(String id) {
            return sUnlocked.contains(id);
        }
    }

    public static final class Leaderboards {
        private static final Map<String, Long> sBest = new HashMap<String, Long>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        /** Keeps the player's best score. */
        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = sBest.get(leaderboardId);
            if (best == null || score > best) {
                sBest.put(leaderboardId, score);
            }
        }

        /** For tests: the player's best score, or null. */
        public static synchronized Long getBestScore(String leaderboardId) {
            return sBest.get(leaderboardId);
        }
    }
}
