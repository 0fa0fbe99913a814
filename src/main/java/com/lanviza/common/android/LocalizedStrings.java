/*
 * Looks up a string resource by its name at run time and falls back to a given text.
 */
package com.lanviza.common.android;

import android.content.Context;

public final class LocalizedStrings {

    private LocalizedStrings() {
    }

    /**
     * Returns the app's string resource named key, so that an app can override a text of the SDK,
     * or fallback when the app defines no such string.
     */
    public static String getString(Context context, String key, String fallback) {
        // getIdentifier returns 0 when the app has no string of that name, and that is the only
        // case in which the fallback is returned.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return fallback;
        }
        return context.getString(id);
    }
}
