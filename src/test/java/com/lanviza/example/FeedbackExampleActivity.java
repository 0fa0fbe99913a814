/*
 * Plays the host app. onCreate builds a FeedbackView with an identity translator, a prefilled user
 * id, default options, no screenshot and no unsent feedbacks, and makes that view the content. The
 * view's controls call back into this activity. Sending reads the user id, the message and the
 * custom values from the view and logs them, and Close finishes the activity. The capture
 * callbacks only log that they were asked for.
 */
package com.lanviza.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;
import com.lanviza.FeedbackOptions;
import com.lanviza.feature.feedback.ui.FeedbackCallbacks;
import com.lanviza.feature.feedback.ui.FeedbackView;
import com.lanviza.localization.Translator;

/**
 * What a host app writes to show the feedback form and read the feedback back.
 */
public class FeedbackExampleActivity extends Activity implements FeedbackCallbacks {

    /**
     * Package-visible so that FeedbackExample can reach the view and search its children.
     */
    FeedbackView feedbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Translator translator = new Translator() {
            public String translate(String text) {
                return text;
            }
        };
        // Arguments in order: activity, translator, user id, message, options, screenshot, unsent
        // count, whether to include the screenshot controls, whether to include the recording
        // control, and callbacks.
        feedbackView = new FeedbackView(this, translator, "ann@example.com", null, new FeedbackOptions(), null, 0, true, true, this);
        setContentView(feedbackView);
    }

    public void sendFeedback() {
        // With default options there are no custom fields, so the custom values are an empty map
        // and the logged line ends in {}.
        Log.i(Constants.LOG_TAG, "Feedback from " + feedbackView.getUserId() + ": " + feedbackView.getMessage()
                + " " + feedbackView.getCustomFieldValues());
    }

    public void closeFeedback() {
        finish();
    }

    public void takeScreenshot() {
        Log.i(Constants.LOG_TAG, "Screenshot asked for");
    }

    public void startScreenRecording() {
        Log.i(Constants.LOG_TAG, "Screen recording asked for");
    }

    public void editScreenshot(View view) {
        Log.i(Constants.LOG_TAG, "Screenshot editor asked for");
    }

    public void onScreenshotRemoved() {
        Log.i(Constants.LOG_TAG, "Screenshot removed");
    }
}
