/*
 * Drives the example activity end to end under Robolectric. It builds and sets up the activity,
 * finds the message field by its hint, types a message and clicks Send. The click reaches the
 * activity's sendFeedback, which logs the user id, the message and the custom values.
 */
package com.lanviza.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * Plays the host app and a user once: opens the example, types a message and sends it, with the
 * log on standard output. Not part of the test suite; run it with
 * mvn -B test -Dtest=FeedbackExample
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackExample {

    @Test
    public void typeAndSend() {
        // Sends Robolectric's log output to standard output, so the logged feedback can be read
        // after the run.
        ShadowLog.stream = System.out;
        FeedbackExampleActivity activity = Robolectric.buildActivity(FeedbackExampleActivity.class).setup().get();

        // The search walks the whole view tree because the message field sits inside the form's
        // scroll view, not directly in the FeedbackView.
        findByHint(activity.feedbackView, "Your message").setText("The app is slow to start");
        ArrayList<View> send = new ArrayList<View>();
        // Collects the views matching Send and takes the first one as the button. An empty list
        // would make get(0) throw.
        activity.feedbackView.findViewsWithText(send, "Send", View.FIND_VIEWS_WITH_TEXT);
        send.get(0).performClick();
    }

    private static EditText findByHint(ViewGroup group, String hint) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText && hint.equals(((EditText) child).getHint().toString())) {
                return (EditText) child;
            }
            // Depth-first: each child group is searched fully before the next sibling, and the
            // first match found is returned.
            EditText found = child instanceof ViewGroup ? findByHint((ViewGroup) child, hint) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
