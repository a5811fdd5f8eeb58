/*
 * Reads the theme settings from resources: a theme name by its index, and the default index.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;

/**
 * The app's themes as the screens name them: the theme_names array and default_theme_index in
 * res/values.
 */
public class AppResources {

    public static String getThemeName(Context context, int themeIndex) {
        // An index outside theme_names throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.theme_names)[themeIndex];
    }

    public static int getDefaultThemeIndex(Context context) {
        return context.getResources().getInteger(R.integer.default_theme_index);
    }
}
