/*
 * The host's handlers for the form's controls. The form calls each one from a click listener, as
 * the header does for Send and Close.
 */
package com.lanviza.feature.feedback.ui;

import android.view.View;

/**
 * What the feedback form asks of the host app: the header's Send and Close, and the screenshot
 * and screen-recording controls.
 */
public interface FeedbackCallbacks {

    void takeScreenshot();

    void startScreenRecording();

    /**
     * Called with the clicked thumbnail or hint.
     */
    void editScreenshot(View view);

    void onScreenshotRemoved();

    void sendFeedback();

    void closeFeedback();
}
