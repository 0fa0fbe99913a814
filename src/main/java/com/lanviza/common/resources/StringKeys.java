/*
 * Resource names that LocalizedStrings.getString looks up. An app that defines a string under one
 * of these names replaces the translated fallback text for that label.
 */
package com.lanviza.common.resources;

/**
 * Names of the string resources with which an app overrides the feedback form's texts.
 */
public final class StringKeys {

    /**
     * Every name carries the lanviza_ prefix, which keeps them apart from the app's own string
     * names.
     */
    public static final String FEEDBACK_TITLE = "lanviza_feedback_title";
    public static final String FEEDBACK_SEND = "lanviza_feedback_send";
    public static final String FEEDBACK_CLOSE = "lanviza_feedback_close";
    public static final String FEEDBACK_EMAIL_HINT = "lanviza_feedback_email_hint";
    public static final String FEEDBACK_MESSAGE_HINT = "lanviza_feedback_message_hint";
    public static final String SCREENSHOT_THUMBNAIL = "lanviza_screenshot_thumbnail";
    public static final String EDIT_SCREENSHOT = "lanviza_edit_screenshot";
    public static final String REMOVE_SCREENSHOT = "lanviza_remove_screenshot";
    public static final String TAKE_SCREENSHOT = "lanviza_take_screenshot";
    public static final String TAKE_SCREEN_RECORDING = "lanviza_take_screen_recording";
    public static final String VIDEO_RECORDED = "lanviza_video_recorded";

    private StringKeys() {
    }
}
