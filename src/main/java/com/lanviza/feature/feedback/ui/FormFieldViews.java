/*
 * A mutable holder for two text views, filled through the setters and read through the getters.
 */
package com.lanviza.feature.feedback.ui;

import android.widget.TextView;

/**
 * The text views that FeedbackView reads the user id and the message from. Either may be null.
 */
class FormFieldViews {

    TextView userIdField;
    private TextView messageField;

    TextView getUserIdField() {
        return userIdField;
    }

    void setUserIdField(TextView userIdField) {
        this.userIdField = userIdField;
    }

    TextView getMessageField() {
        return messageField;
    }

    void setMessageField(TextView messageField) {
        this.messageField = messageField;
    }
}
