/*
 * Reads the player type setting and falls back to streaming.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the app's default shared preferences.
 */
public class PodcastPreferences {

    static final String PLAYER_TYPE = "player_type";

    /**
     * The stored PlayerType name, STREAM when none is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException when the stored string is not the name of a
        // PlayerType constant.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
