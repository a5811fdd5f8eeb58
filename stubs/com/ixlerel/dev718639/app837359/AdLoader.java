package com.ixlerel.dev718639.app837359;

/**
 * Stand-in for the ad service, which is not rebuilt: the screens call it where ads would load into
 * their contentAdLayout, and it loads nothing, so the layout stays empty.
 */
public class AdLoader {

    public static void loadAds() {
    }

    public static void refreshAds() {
    }
}
