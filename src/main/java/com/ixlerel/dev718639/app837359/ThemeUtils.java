/*
 * Looks up theme attributes for the screens. resolveColor and resolveThemeResId read an attribute
 * from a context's theme, and getThemedContext lays a toolbar theme over a context. The colour
 * helpers call resolveColor on such a themed context, so the controls match the toolbar they sit
 * on.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Colours and styles that the screens take from their theme and from the toolbar theme.
 */
public class ThemeUtils {

    /**
     * The colour that a theme attribute names, or -1 (no colour) when the theme has none.
     */
    public static int resolveColor(Context context, int attrResId) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attrResId});
        try {
            return values.getColor(0, -1);
        }
        finally {
            // A TypedArray must be recycled after use, and finally does this even when getColor
            // throws.
            values.recycle();
        }
    }

    /**
     * The resource, such as a style, that a theme attribute points at, or 0 when it points at none.
     */
    public static int resolveThemeResId(Context context, int attrResId) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, a chain of attribute references is followed to its final
        // value; resourceId stays 0 when that value is not a resource.
        if (context.getTheme().resolveAttribute(attrResId, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The context as the views of a toolbar see it: the given theme laid over the context's own.
     */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * The primary text colour of the context's theme, the colour its controls are drawn in.
     */
    public static int getThemeColor(Context themedContext) {
        return resolveColor(themedContext, android.R.attr.textColorPrimary);
    }

    /**
     * The colour half way between the given one and the theme's primary colour, on which the player
     * controls lie: the dimmed look of a control that is off.
     */
    public static int blendColors(Context themedContext, int color) {
        int background = resolveColor(themedContext, R.attr.colorPrimary);
        // Each channel is the integer mean of the two: white 0xFFFFFFFF over a black primary
        // 0xFF000000 gives alpha 255 and red, green and blue (255 + 0) / 2 = 127, which is
        // 0xFF7F7F7F.
        return Color.argb(
                (Color.alpha(color) + Color.alpha(background)) / 2,
                (Color.red(color) + Color.red(background)) / 2,
                (Color.green(color) + Color.green(background)) / 2,
                (Color.blue(color) + Color.blue(background)) / 2);
    }
}
