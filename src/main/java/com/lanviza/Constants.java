/*
 * Shared constants of the SDK, such as the tag under which it logs.
 */
package com.lanviza;

public final class Constants {

    /**
     * Tag of the SDK's log messages.
     */
    public static final String LOG_TAG = "Lanviza";

    private Constants() {
    }
}
