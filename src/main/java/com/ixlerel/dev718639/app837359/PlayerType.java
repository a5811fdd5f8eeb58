/*
 * Reordering the constants changes the ordinals and so the values sent.
 */
package com.ixlerel.dev718639.app837359;

/**
 * How the player plays: streaming (ordinal 0, the PLAYER_TYPE value the screens send) or as a
 * podcast. PodcastPreferences holds the choice.
 */
public enum PlayerType {
    STREAM,
    PODCAST
}
