/*
 * Measures the window's top decorations in pixels, the status bar and the action bar. Each method
 * returns 0 when its value cannot be found.
 */
package com.lanviza.common.android;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Window;

public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * The platform's status bar height in pixels, or 0 when the platform names none.
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looked up by name in the android package. An id of 0 means the platform has no resource
        // of that name.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(id);
    }

    /**
     * The theme's action bar size in pixels when the window has an action bar, else 0.
     */
    public static int getActionBarHeight(Window window) {
        TypedValue value = new TypedValue();
        // Two cases give 0: a window without the action bar feature, and a theme that does not
        // resolve actionBarSize. The feature is checked first, so the theme is only consulted for
        // windows that have an action bar.
        if (!window.hasFeature(Window.FEATURE_ACTION_BAR)
                || !window.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return 0;
        }
        // The attribute holds a complex dimension. It is converted with the window's display
        // metrics, so, for example, 48dp at density 2 gives 96 pixels.
        return TypedValue.complexToDimensionPixelSize(value.data, window.getContext().getResources().getDisplayMetrics());
    }
}
