/*
 * Lays out a horizontal bar of three children: Close, a centered title and Send. Their texts come
 * from the app's string resources, or else from the translator. Clicks go to the callbacks. Send
 * disables itself when clicked, and refresh is the only way to enable it again, so the host calls
 * refresh when the form should accept another send.
 */
package com.lanviza.feature.feedback.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanviza.common.android.LocalizedStrings;
import com.lanviza.common.resources.StringKeys;
import com.lanviza.localization.Translator;

/**
 * The feedback form's header: Close, the title and Send, on the top bar's blue. It takes focus in
 * touch mode, so that the form opens without focus on a field.
 */
class FeedbackHeaderView extends LinearLayout {

    /**
     * Kept as a field, unlike the other children, because both refresh and the click listener need
     * it.
     */
    private final Button sendButton;

    FeedbackHeaderView(Activity activity, Translator translator, final FeedbackCallbacks callbacks) {
        super(activity);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(105, 168, 241));
        // Lets the header hold focus. The test expects the header to be the window's focused view
        // right after the form is shown.
        setFocusableInTouchMode(true);

        Button closeButton = new Button(activity);
        // An app string resource wins. The translator is still called for the English fallback,
        // even when that resource exists.
        closeButton.setText(LocalizedStrings.getString(activity, StringKeys.FEEDBACK_CLOSE, translator.translate("Close")));
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                callbacks.closeFeedback();
            }
        });
        addView(closeButton);

        TextView title = new TextView(activity);
        title.setText(LocalizedStrings.getString(activity, StringKeys.FEEDBACK_TITLE, translator.translate("Feedback")));
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the space left after the two buttons, so
        // its centered text sits between them.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        sendButton = new Button(activity);
        sendButton.setText(LocalizedStrings.getString(activity, StringKeys.FEEDBACK_SEND, translator.translate("Send")));
        // Disabled until refresh, so that one feedback is not sent twice.
        sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Send is disabled before the callback runs, so a callback that itself calls
                // refresh leaves Send enabled.
                sendButton.setEnabled(false);
                callbacks.sendFeedback();
            }
        });
        addView(sendButton);
    }

    /**
     * Enables Send again.
     */
    void refresh() {
        sendButton.setEnabled(true);
    }
}
